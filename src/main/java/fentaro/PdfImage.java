/*
 * Decodes an image once at construction, splits each pixel into RGB bytes and an alpha byte, and
 * registers itself with the document under the next name Im1, Im2 and so on. The alpha bytes are
 * kept only when some pixel is not fully opaque. PdfDocument.finish gives the image two object
 * numbers and calls writeTo; draw asks a page to paint it at the position set before.
 */
package fentaro;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * An image read from PNG, JPEG or another format ImageIO reads, embedded as RGB with its alpha as
 * a soft mask. It is drawn one point per pixel with its top-left corner at the position.
 */
public final class PdfImage {
	int width, height;
	String name;
	int objectNumber;
	private byte[] rgb;
	private byte[] alpha;
	private float x, y;

	public PdfImage(PdfDocument document, InputStream stream) throws IOException {
		BufferedImage image = ImageIO.read(stream);
		stream.close();
		if (image == null) {
			throw new IOException("unknown image format");
		}
		this.width = image.getWidth();
		this.height = image.getHeight();
		ByteArrayOutputStream rgb = new ByteArrayOutputStream(this.width * this.height * 3);
		ByteArrayOutputStream alpha = new ByteArrayOutputStream(this.width * this.height);
		boolean opaque = true;
		for (int j = 0; j < this.height; j++) {
			for (int i = 0; i < this.width; i++) {
				// getRGB gives packed ARGB and write keeps only the low byte, so c >> 16 writes
				// red, c >> 8 green and c blue.
				int c = image.getRGB(i, j);
				rgb.write(c >> 16);
				rgb.write(c >> 8);
				rgb.write(c);
				alpha.write(c >>> 24);
				// One pixel with alpha below 255 is enough to keep the mask.
				opaque &= (c >>> 24) == 255;
			}
		}
		this.rgb = rgb.toByteArray();
		this.alpha = opaque ? null : alpha.toByteArray();
		this.name = "Im" + (document.images.size() + 1);
		document.images.add(this);
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void draw(PdfContent page) {
		page.drawImage(this, this.x, this.y);
	}

	/**
	 * Writes the image and its soft mask as two objects from objectNumber.
	 */
	void writeTo(PdfDocument pdf) throws IOException {
		String size = "/Type /XObject /Subtype /Image /Width " + this.width + " /Height " + this.height + " /BitsPerComponent 8";
		if (this.alpha != null) {
			pdf.writeStream(this.objectNumber + 1, size + " /ColorSpace /DeviceGray", this.alpha);
		} else {
			// An opaque image still fills its second number with a null object so the
			// cross-reference table has no gap.
			pdf.beginObject(this.objectNumber + 1, "null");
		}
		// The SMask link is added only when the mask stream was written.
		pdf.writeStream(this.objectNumber, size + " /ColorSpace /DeviceRGB"
			+ (this.alpha != null ? " /SMask " + (this.objectNumber + 1) + " 0 R" : ""), this.rgb);
	}
}
