/*
 * Holds the single string key SEGMENT_KEY, under which the segment markers are provided.
 */
package fentaro;

/**
 * Data provider key of the segment markers.
 */
public interface Markers
{
	public static final Object SEGMENT_KEY = "Markers.SEGMENT_KEY";
}
