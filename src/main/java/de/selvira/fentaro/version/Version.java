/*
 * Maps a version element read by Simple XML onto a build number, a version text and an optional
 * download address. Because the root is not strict, extra child elements in the input are skipped
 * instead of failing the read.
 */
package de.selvira.fentaro.version;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The published build: its number, version name and download address, read from version.xml.
 */
@Root(name = "version", strict = false)
public class Version {

	@Element(name = "build")
	private int build;

	@Element(name = "version")
	private String version;

	/**
	 * Optional, so this stays null when the input has no downloadURL element; build and version
	 * are required and have no such fallback.
	 */
	@Element(name = "downloadURL", required = false)
	private String downloadURL;

	public int getBuild() {
		return build;
	}

	public String getVersion() {
		return version;
	}

	public String getDownloadURL() {
		return downloadURL;
	}
}
