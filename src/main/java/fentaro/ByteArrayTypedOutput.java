/*
 * Retrofit request body that writes a fixed byte array, labels it as UTF-8 XML, gives no file name
 * and reports the array size as its length.
 */
package fentaro;

import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedOutput;

final class ByteArrayTypedOutput implements TypedOutput
{
	private final byte[] bytes;

	ByteArrayTypedOutput(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public final String fileName()
	{
		return null;
	}

	@Override
	public final String mimeType()
	{
		return "application/xml; charset=UTF-8";
	}

	@Override
	public final long length()
	{
		return (long) this.bytes.length;
	}

	@Override
	public final void writeTo(OutputStream out) throws IOException
	{
		out.write(this.bytes);
	}
}
