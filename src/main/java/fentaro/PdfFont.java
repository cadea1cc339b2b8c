/*
 * Loads a TrueType file, parses the tables it needs straight from the bytes, and writes the font
 * as five PDF objects. Drawing goes through fontFor to choose this font or a fallback per code
 * point, glyph for the id, and code, which records each used glyph so writeTo can emit widths and
 * a ToUnicode map for those glyphs only. Fonts loaded from identical bytes share maps and the
 * resource name, so only the first is registered and written. load must run before any measuring
 * or drawing, and all drawing before the document is finished.
 */
package fentaro;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A TrueType font embedded whole (FontFile2) with Identity-H encoding: glyph ids are written as
 * two-byte codes, and a ToUnicode map of the glyphs used keeps the text extractable. Metrics are
 * in text space units for the current size.
 */
public final class PdfFont {
	public float size = 12f;
	/**
	 * Equals getAscent, refreshed by setSize once metrics are loaded.
	 */
	public float firstLineOffset;
	/** Distance of the underline below the baseline, y growing downward. */
	public float underlinePosition;
	/** PDF text rendering mode, 0 fills the glyphs. */
	public int renderingMode = 0;

	private PdfDocument document;
	private InputStream stream;
	private byte[] data;
	/**
	 * Code point to glyph id from the chosen cmap subtable; glyph 0 is never stored.
	 */
	private Map<Integer, Integer> glyphs;
	/**
	 * Advance width per glyph id, in font units.
	 */
	private int[] advances;
	/** Glyphs used, glyph id to the code point drawn with it. Shared by fonts of the same file. */
	private Map<Integer, Integer> used;
	private int unitsPerEm, ascender, descender, capHeight, underline, italicAngle;
	private int[] bbox;
	private String postscriptName;
	/**
	 * Resource name such as F1, shared with any font loaded from the same bytes; objectNumber is
	 * set by PdfDocument.finish.
	 */
	String name;
	int objectNumber;

	public PdfFont(PdfDocument document, InputStream stream) {
		this.document = document;
		this.stream = stream;
	}

	/**
	 * Reads the font file. A file already loaded into the same document is embedded only once.
	 */
	public void load() throws IOException {
		this.data = this.stream.readAllBytes();
		this.stream.close();
		// The match compares whole files byte by byte; because the used map is shared, glyphs
		// drawn through either object end up in the one embedded font.
		for (PdfFont f : this.document.fonts) {
			if (Arrays.equals(f.data, this.data)) {
				this.glyphs = f.glyphs;
				this.advances = f.advances;
				this.used = f.used;
				this.unitsPerEm = f.unitsPerEm;
				this.ascender = f.ascender;
				this.descender = f.descender;
				this.capHeight = f.capHeight;
				this.underline = f.underline;
				this.italicAngle = f.italicAngle;
				this.bbox = f.bbox;
				this.postscriptName = f.postscriptName;
				this.name = f.name;
				// Reapplies this object's own size, now with metrics to scale it.
				setSize(this.size);
				return;
			}
		}
		parse(ByteBuffer.wrap(this.data));
		this.used = new TreeMap<Integer, Integer>();
		// The name counts registered fonts, so F1, F2 follow load order.
		this.name = "F" + (this.document.fonts.size() + 1);
		this.document.fonts.add(this);
		setSize(this.size);
	}

	private void parse(ByteBuffer b) {
		Map<String, Integer> tables = new HashMap<String, Integer>();
		// The table directory holds numTables at byte 4 and 16-byte records from byte 12: tag,
		// checksum, offset, length; only the offset is kept.
		int count = b.getShort(4) & 0xffff;
		for (int i = 0; i < count; i++) {
			int p = 12 + i * 16;
			tables.put(new String(this.data, p, 4, java.nio.charset.StandardCharsets.ISO_8859_1), b.getInt(p + 8));
		}
		int head = tables.get("head");
		// unitsPerEm sits at 18 in head and the font box xMin, yMin, xMax, yMax at 36 to 42.
		this.unitsPerEm = b.getShort(head + 18) & 0xffff;
		this.bbox = new int[] {b.getShort(head + 36), b.getShort(head + 38), b.getShort(head + 40), b.getShort(head + 42)};
		int hhea = tables.get("hhea");
		this.ascender = b.getShort(hhea + 4);
		this.descender = b.getShort(hhea + 6);
		// numberOfHMetrics: hmtx starts with that many four-byte advance and bearing pairs.
		int metrics = b.getShort(hhea + 34) & 0xffff;
		int numGlyphs = b.getShort(tables.get("maxp") + 4) & 0xffff;
		int hmtx = tables.get("hmtx");
		this.advances = new int[numGlyphs];
		for (int g = 0; g < numGlyphs; g++) {
			// Glyphs past the last pair reuse its advance, e.g. with 3 pairs glyph 5 reads pair 2.
			this.advances[g] = b.getShort(hmtx + 4 * Math.min(g, metrics - 1)) & 0xffff;
		}
		Integer post = tables.get("post");
		if (post != null) {
			// italicAngle is 16.16 fixed and only its integer half is read; the underline position
			// is in font units, negative below the baseline.
			this.italicAngle = b.getShort(post + 4);
			this.underline = b.getShort(post + 8);
		}
		Integer os2 = tables.get("OS/2");
		this.capHeight = this.ascender;
		// sCapHeight exists from OS/2 version 2; otherwise the ascender stands in.
		if (os2 != null && (b.getShort(os2) & 0xffff) >= 2) {
			this.capHeight = b.getShort(os2 + 88);
		}
		this.postscriptName = "Font";
		Integer names = tables.get("name");
		if (names != null) {
			int n = b.getShort(names + 2) & 0xffff;
			int strings = names + (b.getShort(names + 4) & 0xffff);
			for (int i = 0; i < n; i++) {
				int r = names + 6 + i * 12;
				// Name ID 6 is the PostScript name; Macintosh records (platform 1) hold
				// single-byte text, the rest UTF-16BE. Characters other than letters, digits,
				// hyphen and underscore are dropped so the name is a valid PDF name.
				if (b.getShort(r + 6) == 6) {
					int len = b.getShort(r + 8) & 0xffff;
					int off = strings + (b.getShort(r + 10) & 0xffff);
					String s = b.getShort(r) == 1 ? new String(this.data, off, len, java.nio.charset.StandardCharsets.ISO_8859_1)
						: new String(this.data, off, len, java.nio.charset.StandardCharsets.UTF_16BE);
					this.postscriptName = s.replaceAll("[^A-Za-z0-9\\-_]", "");
					break;
				}
			}
		}
		this.glyphs = new HashMap<Integer, Integer>();
		int cmap = tables.get("cmap");
		int best = -1;
		int n = b.getShort(cmap + 2) & 0xffff;
		for (int i = 0; i < n; i++) {
			int platform = b.getShort(cmap + 4 + i * 8);
			int encoding = b.getShort(cmap + 6 + i * 8);
			int sub = cmap + b.getInt(cmap + 8 + i * 8);
			int format = b.getShort(sub);
			// Only Unicode subtables count: Windows BMP (3, 1), Windows full (3, 10) or platform
			// 0. A format 12 subtable replaces any earlier pick; a format 4 one is taken only if
			// nothing was picked yet.
			if ((platform == 3 && (encoding == 1 || encoding == 10)) || platform == 0) {
				if (format == 12 || (format == 4 && best < 0)) {
					best = sub;
				}
			}
		}
		if (best >= 0 && b.getShort(best) == 12) {
			// Format 12 groups hold start char, end char and start glyph, each char mapping to
			// start glyph plus its offset, e.g. 0x41 to 0x43 from glyph 36 gives 0x42 glyph 37.
			int groups = b.getInt(best + 12);
			for (int i = 0; i < groups; i++) {
				int p = best + 16 + i * 12;
				int start = b.getInt(p), end = b.getInt(p + 4), glyph = b.getInt(p + 8);
				for (int c = start; c <= end; c++) {
					this.glyphs.put(c, glyph + c - start);
				}
			}
		} else if (best >= 0) {
			// Format 4 stores segCountX2, then end codes from byte 14, a two-byte pad, start
			// codes, deltas and range offsets, two bytes per segment each.
			int segments = (b.getShort(best + 6) & 0xffff) / 2;
			int ends = best + 14, starts = ends + 2 * segments + 2;
			int deltas = starts + 2 * segments, ranges = deltas + 2 * segments;
			for (int i = 0; i < segments; i++) {
				int start = b.getShort(starts + 2 * i) & 0xffff, end = b.getShort(ends + 2 * i) & 0xffff;
				int delta = b.getShort(deltas + 2 * i), range = b.getShort(ranges + 2 * i) & 0xffff;
				// Code 0xFFFF is skipped, so the closing sentinel segment adds nothing.
				for (int c = start; c <= end && c != 0xffff; c++) {
					int g;
					if (range == 0) {
						// With no range offset the glyph is the code plus delta mod 65536, e.g.
						// 0x41 with delta -29 gives 36.
						g = (c + delta) & 0xffff;
					} else {
						// The range offset counts bytes from its own slot, so the glyph index sits
						// at that slot plus the offset plus two bytes per code past the segment
						// start.
						g = b.getShort(ranges + 2 * i + range + 2 * (c - start)) & 0xffff;
						if (g != 0) {
							g = (g + delta) & 0xffff;
						}
					}
					if (g != 0) {
						this.glyphs.put(c, g);
					}
				}
			}
		}
	}

	public void setSize(double size) {
		this.size = (float) size;
		// Before load unitsPerEm is 0, so only the size is kept and the derived values wait for
		// the metrics.
		if (this.unitsPerEm > 0) {
			this.firstLineOffset = getAscent();
			// Negating post's underline makes it grow downward, e.g. -100 units at 1000 per em and
			// size 12 gives 1.2.
			this.underlinePosition = -this.underline * this.size / this.unitsPerEm;
		}
	}

	public float getAscent() {
		// Font units to points, e.g. ascender 800 at 1000 per em and size 12 gives 9.6.
		return this.ascender * this.size / this.unitsPerEm;
	}

	/** The depth below the baseline, a positive number. */
	public float getDescent() {
		return -this.descender * this.size / this.unitsPerEm;
	}

	public float getLineHeight() {
		return getAscent() + getDescent();
	}

	public float stringWidth(String text) {
		return stringWidthWithFallback(null, text);
	}

	/**
	 * The width of the text, with each character the font lacks measured in the fallback font.
	 */
	public float stringWidthWithFallback(PdfFont fallback, String text) {
		float w = 0f;
		for (int i = 0; i < text.length(); ) {
			int c = text.codePointAt(i);
			i += Character.charCount(c);
			PdfFont f = fontFor(fallback, c);
			// A character missing from both fonts is measured with glyph 0 of this font.
			w += f.advances[f.glyph(c)] * f.size / f.unitsPerEm;
		}
		return w;
	}

	PdfFont fontFor(PdfFont fallback, int c) {
		// This font wins unless it lacks the character and the fallback has it; a null fallback
		// always gives this font.
		return (glyph(c) == 0 && fallback != null && fallback.glyph(c) != 0) ? fallback : this;
	}

	int glyph(int c) {
		Integer g = this.glyphs.get(c);
		return g == null ? 0 : g;
	}

	/**
	 * The glyph of a character as a four digit hex code, noting the glyph as used.
	 */
	String code(int c) {
		int g = glyph(c);
		// The first code point drawn with a glyph is kept for text extraction; glyph 0 maps to 0
		// so the ToUnicode map leaves it out.
		if (!this.used.containsKey(g) || this.used.get(g) == 0) {
			this.used.put(g, g == 0 ? 0 : c);
		}
		return String.format("%04X", g);
	}

	/**
	 * Writes the Type0 font, its CID font, descriptor, font file and ToUnicode map as five
	 * objects from objectNumber.
	 */
	void writeTo(PdfDocument pdf) throws IOException {
		int n = this.objectNumber;
		pdf.beginObject(n, "<< /Type /Font /Subtype /Type0 /BaseFont /" + this.postscriptName
			+ " /Encoding /Identity-H /DescendantFonts [" + (n + 1) + " 0 R] /ToUnicode " + (n + 4) + " 0 R >>");
		StringBuilder w = new StringBuilder();
		// Widths are given for used glyphs only, in thousandths of an em, e.g. advance 1229 at
		// 2048 per em gives 600.098.
		for (Integer g : this.used.keySet()) {
			w.append(g).append(" [").append(PdfDocument.num(this.advances[g] * 1000.0 / this.unitsPerEm)).append("] ");
		}
		// DW 0 gives unlisted glyphs zero width; CIDToGIDMap Identity makes each two-byte code the
		// glyph id itself.
		pdf.beginObject(n + 1, "<< /Type /Font /Subtype /CIDFontType2 /BaseFont /" + this.postscriptName
			+ " /CIDSystemInfo << /Registry (Adobe) /Ordering (Identity) /Supplement 0 >> /FontDescriptor " + (n + 2)
			+ " 0 R /DW 0 /W [" + w + "] /CIDToGIDMap /Identity >>");
		// Flags 32 marks the font as non-symbolic.
		pdf.beginObject(n + 2, "<< /Type /FontDescriptor /FontName /" + this.postscriptName + " /Flags 32 /FontBBox ["
			+ scaled(this.bbox[0]) + " " + scaled(this.bbox[1]) + " " + scaled(this.bbox[2]) + " " + scaled(this.bbox[3])
			+ "] /ItalicAngle " + this.italicAngle + " /Ascent " + scaled(this.ascender) + " /Descent " + scaled(this.descender)
			+ " /CapHeight " + scaled(this.capHeight) + " /StemV 80 /FontFile2 " + (n + 3) + " 0 R >>");
		// Length1 is the uncompressed size of the embedded file, which FontFile2 requires.
		pdf.writeStream(n + 3, "/Length1 " + this.data.length, this.data);
		StringBuilder map = new StringBuilder("/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n"
			+ "/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n/CMapName /Adobe-Identity-UCS def\n"
			+ "/CMapType 2 def\n1 begincodespacerange\n<0000> <FFFF>\nendcodespacerange\n");
		int k = 0;
		StringBuilder chunk = new StringBuilder();
		for (Map.Entry<Integer, Integer> e : this.used.entrySet()) {
			if (e.getValue() == 0) {
				continue;
			}
			StringBuilder u = new StringBuilder();
			// Supplementary code points become a surrogate pair, e.g. U+1F600 gives D83DDE00.
			for (char ch : Character.toChars(e.getValue())) {
				u.append(String.format("%04X", (int) ch));
			}
			chunk.append(String.format("<%04X> <", e.getKey())).append(u).append(">\n");
			// Entries go out in blocks of at most 100 per beginbfchar, the most a CMap block
			// allows.
			if (++k == 100) {
				map.append(k).append(" beginbfchar\n").append(chunk).append("endbfchar\n");
				chunk.setLength(0);
				k = 0;
			}
		}
		if (k > 0) {
			map.append(k).append(" beginbfchar\n").append(chunk).append("endbfchar\n");
		}
		map.append("endcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n");
		pdf.writeStream(n + 4, "", map.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
	}

	private String scaled(int units) {
		// E.g. 800 units at 2048 per em gives 390.625.
		return PdfDocument.num(units * 1000.0 / this.unitsPerEm);
	}
}
