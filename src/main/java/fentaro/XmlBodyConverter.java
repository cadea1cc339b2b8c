/*
 * Retrofit converter that reads and writes bodies as XML through a Simple XML Serializer.
 * Responses are decoded with the charset named by their MIME type, and any read failure becomes a
 * ConversionException. Requests are serialized to UTF-8 bytes and wrapped in ByteArrayTypedOutput.
 */
package fentaro;

import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public final class XmlBodyConverter implements Converter
{
	private Serializer serializer;

	public XmlBodyConverter() {
		this.serializer = new Persister();
	}

	private XmlBodyConverter(Serializer serializer) {
		this.serializer = serializer;
	}

	@Override
	public final Object fromBody(TypedInput typedInput, Type type) throws ConversionException
	{
		// Used when the input has no MIME type at all.
		String charset = "UTF-8";

		if (typedInput.mimeType() != null) {
			charset = MimeUtil.parseCharset(typedInput.mimeType());
		}

		try {
			InputStreamReader isr = new InputStreamReader(typedInput.in(), charset);
			// The target type must be a Class; a parameterized type fails the cast, and the catch
			// turns that into a ConversionException.
			return serializer.read((Class<?>) type, isr);
		} catch (Exception e) {
			throw new ConversionException(e);
		}
	}

	@Override
	public final TypedOutput toBody(Object object)
	{
		StringWriter writer = new StringWriter();

		try {
			serializer.write(object, writer);
			return new ByteArrayTypedOutput(writer.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Java platforms are required to support UTF-8, so this branch is not expected to run.
			throw new AssertionError(e);
		} catch (Exception e) {
			e.printStackTrace();
			// Serializer failures are printed and rethrown unchecked, because toBody declares no
			// checked exceptions.
			throw new RuntimeException(e);
		}
	}
}
