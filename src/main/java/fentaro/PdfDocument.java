/*
 * Writes the whole PDF when finish is called: it numbers every registered font, image and page,
 * writes the catalog, page tree and shared resources, then each font, image and page, then a
 * cross-reference table built from the byte offset recorded for each object. position counts every
 * byte written, so all output must go through write. finish must follow all drawing, since the
 * resource dictionary lists alpha states gathered while drawing.
 */
package fentaro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.Deflater;

/**
 * A PDF file being written. Pages, fonts and images register themselves here when they are
 * created; finish writes every object, the cross-reference table and the trailer, then closes the
 * stream.
 */
public final class PdfDocument {
	private OutputStream out;
	/**
	 * Bytes written so far, used as each object's offset and as the startxref value.
	 */
	private long position;
	/**
	 * Offset of object n at index n - 1; numbers not yet written hold 0.
	 */
	private List<Long> offsets = new ArrayList<Long>();
	final List<PdfContent> pages = new ArrayList<PdfContent>();
	final List<PdfFont> fonts = new ArrayList<PdfFont>();
	final List<PdfImage> images = new ArrayList<PdfImage>();
	/** Alpha states by resource name, e.g. "Fa128" is a fill alpha of 128/255. */
	final Map<String, String> alphaStates = new TreeMap<String, String>();

	public PdfDocument(OutputStream out) {
		this.out = out;
	}

	/**
	 * Writes the document and closes the stream. Object 1 is the catalog, 2 the page tree and 3
	 * the resources shared by all pages.
	 */
	public void finish() throws IOException {
		write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
		// Numbers after the three fixed objects go five per font, two per image and two per page;
		// e.g. one font, one image and two pages give the font 4 to 8, the image 9 and 10, and the
		// pages 11 and 13 with contents 12 and 14.
		int next = 4;
		for (PdfFont font : this.fonts) {
			font.objectNumber = next;
			next += 5;
		}
		for (PdfImage image : this.images) {
			image.objectNumber = next;
			next += 2;
		}
		StringBuilder kids = new StringBuilder();
		for (PdfContent page : this.pages) {
			page.objectNumber = next;
			next += 2;
			kids.append(page.objectNumber).append(" 0 R ");
		}

		beginObject(1, "<< /Type /Catalog /Pages 2 0 R >>");
		beginObject(2, "<< /Type /Pages /Kids [" + kids + "] /Count " + this.pages.size() + " >>");
		StringBuilder res = new StringBuilder("<< /ProcSet [/PDF /Text /ImageB /ImageC] /Font <<");
		for (PdfFont font : this.fonts) {
			res.append(" /").append(font.name).append(' ').append(font.objectNumber).append(" 0 R");
		}
		res.append(" >> /XObject <<");
		for (PdfImage image : this.images) {
			res.append(" /").append(image.name).append(' ').append(image.objectNumber).append(" 0 R");
		}
		res.append(" >> /ExtGState <<");
		// The TreeMap keeps ExtGState names sorted, so the same drawing gives the same bytes.
		for (Map.Entry<String, String> e : this.alphaStates.entrySet()) {
			res.append(" /").append(e.getKey()).append(" << ").append(e.getValue()).append(" >>");
		}
		beginObject(3, res.append(" >> >>").toString());

		for (PdfFont font : this.fonts) {
			font.writeTo(this);
		}
		for (PdfImage image : this.images) {
			image.writeTo(this);
		}
		for (PdfContent page : this.pages) {
			page.writeTo(this);
		}

		long xref = this.position;
		// Entry 0 heads the free list; every entry is exactly 20 bytes, offset in ten digits,
		// generation 0, in use.
		StringBuilder table = new StringBuilder("xref\n0 " + (this.offsets.size() + 1) + "\n0000000000 65535 f \n");
		for (Long offset : this.offsets) {
			table.append(String.format("%010d 00000 n \n", offset));
		}
		table.append("trailer\n<< /Size ").append(this.offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
			.append(xref).append("\n%%EOF\n");
		write(table.toString());
		this.out.flush();
		this.out.close();
	}

	/**
	 * Writes a whole dictionary object.
	 */
	void beginObject(int number, String dictionary) throws IOException {
		// Pads the offset list so objects can be written in any number order.
		while (this.offsets.size() < number) {
			this.offsets.add(0L);
		}
		this.offsets.set(number - 1, this.position);
		write(number + " 0 obj\n" + dictionary + "\nendobj\n");
	}

	/**
	 * Writes a stream object, compressed with Flate. The dictionary entries must not name a length
	 * or filter.
	 */
	void writeStream(int number, String entries, byte[] data) throws IOException {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream(data.length / 2 + 64);
		byte[] buf = new byte[8192];
		// Deflates until the compressor reports all input consumed and flushed; Length is the
		// compressed size.
		while (!deflater.finished()) {
			packed.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		while (this.offsets.size() < number) {
			this.offsets.add(0L);
		}
		this.offsets.set(number - 1, this.position);
		write(number + " 0 obj\n<< " + entries + " /Filter /FlateDecode /Length " + packed.size() + " >>\nstream\n");
		write(packed.toByteArray());
		write("\nendstream\nendobj\n");
	}

	private void write(String s) throws IOException {
		// ISO-8859-1 maps each char below 256 to one byte, so position matches the bytes in the
		// stream.
		write(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	private void write(byte[] b) throws IOException {
		this.out.write(b);
		this.position += b.length;
	}

	/**
	 * A number as PDF writes it: at most three decimals, no exponent, "0" for NaN.
	 */
	static String num(double v) {
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			return "0";
		}
		// The value is rounded to thousandths before splitting, e.g. 12.3456 becomes 12346 and
		// prints "12.346"; 0.5 gives a fraction of 500, trimmed to "0.5".
		long r = Math.round(v * 1000.0);
		// The sign is taken after rounding, so -0.0004 rounds to 0 and prints "0", not "-0".
		String sign = r < 0 ? "-" : "";
		r = Math.abs(r);
		long frac = r % 1000;
		if (frac == 0) {
			return sign + (r / 1000);
		}
		String f = String.format("%03d", frac);
		while (f.endsWith("0")) {
			f = f.substring(0, f.length() - 1);
		}
		return sign + (r / 1000) + "." + f;
	}

	/**
	 * A text string in UTF-16BE hex with byte order mark, for any characters.
	 */
	static String hexText(String s) {
		// hex returns "<...>"; dropping its "<" lets the byte order mark lead, e.g. "A" becomes
		// "<FEFF0041>".
		return "<FEFF" + hex(s.getBytes(StandardCharsets.UTF_16BE)).substring(1);
	}

	/**
	 * Bytes as a PDF hex string.
	 */
	static String hex(byte[] bytes) {
		StringBuilder b = new StringBuilder("<");
		for (byte x : bytes) {
			// Masking stops sign extension, e.g. byte -1 prints "FF".
			b.append(String.format("%02X", x & 0xff));
		}
		return b.append('>').toString();
	}
}
