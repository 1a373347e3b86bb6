/*
 * Stand-in for the shop's web service (test/dev only, not shipped with the app):
 * the content StandInServer hands out for a catalog product, made at run time. Page images,
 * thumbnails, covers and feature images are PNGs of one solid colour; a sound is a short WAV
 * tone; the page list ("comicexport") is written in the text format ShopTools.parseText reads;
 * the old XML page service answers in the element order Connection's DOM code reads by index.
 */
package de.syvelin.standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

final class Media {
	static final int PAGE_W = 320, PAGE_H = 480;

	private Media() {
	}

	static byte[] png(Color c, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** Half a second of a 440 Hz tone, 8 kHz, 8 bit, mono. */
	static byte[] wav() {
		int rate = 8000, n = rate / 2;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.writeBytes("RIFF".getBytes());
		le(o, 36 + n, 4);
		o.writeBytes("WAVEfmt ".getBytes());
		le(o, 16, 4);
		le(o, 1, 2);
		le(o, 1, 2);
		le(o, rate, 4);
		le(o, rate, 4);
		le(o, 1, 2);
		le(o, 8, 2);
		o.writeBytes("data".getBytes());
		le(o, n, 4);
		for (int i = 0; i < n; i++)
			o.write(128 + (int) (60 * Math.sin(2 * Math.PI * 440 * i / rate)));
		return o.toByteArray();
	}

	private static void le(ByteArrayOutputStream o, int v, int bytes) {
		for (int i = 0; i < bytes; i++)
			o.write((v >> (8 * i)) & 0xff);
	}

	/** The product's main colour from its "Color" field (#rrggbb). */
	static Color main(Map<String, Object> p) {
		Object c = p.get("Color");
		return c == null ? new Color(90, 110, 140) : Color.decode(c.toString());
	}

	static Color sub(Map<String, Object> p) {
		return main(p).darker();
	}

	/** Page n's solid colour: the main colour shifted a little per page. */
	static Color page(Map<String, Object> p, int n) {
		Color m = main(p);
		return new Color((m.getRed() + 37 * n) % 256, (m.getGreen() + 23 * n) % 256, (m.getBlue() + 11 * n) % 256);
	}

	private static String awt(Color c) {
		return "java.awt.Color[r=" + c.getRed() + ",g=" + c.getGreen() + ",b=" + c.getBlue() + "]";
	}

	private static String rgb(Color c) {
		return "r=" + c.getRed() + " g=" + c.getGreen() + " b=" + c.getBlue();
	}

	private static String one(Object o) {
		return o == null ? "" : o.toString().replace('\r', ' ').replace('\n', ' ');
	}

	/**
	 * The page list in the format ShopTools.parseText reads: header lines, then per page its
	 * line, image path, title, colour and Free flag, then one line per panel. Every page has two
	 * panels (upper and lower half); the first panel of page 0 carries a sound when the product
	 * has sounds. Trailing blank lines: the app's export download drops the last bytes it does
	 * not flush.
	 */
	static String comicExport(Map<String, Object> p, int pages, String genres) {
		StringBuilder b = new StringBuilder();
		b.append("Pages ").append(pages).append('\n');
		for (String k : new String[] { "Author", "Coloring", "Description", "Drawings", "Inking", "Publisher" })
			b.append(k).append(' ').append(one(p.get(k))).append('\n');
		b.append("Series ").append(one(p.get("Serie"))).append('\n');
		for (String k : new String[] { "Textadaption", "Title", "Translator" })
			b.append(k).append(' ').append(one(p.get(k))).append('\n');
		b.append("Genre ").append(genres).append('\n');
		b.append("Maincolor ").append(awt(main(p))).append('\n');
		b.append("Subcolor ").append(awt(sub(p))).append('\n');
		b.append("Direction ").append(Boolean.parseBoolean(String.valueOf(p.get("Direction")))).append('\n');
		boolean sounds = Boolean.parseBoolean(String.valueOf(p.get("HasSounds")));
		int h = PAGE_H / 2;
		for (int i = 0; i < pages; i++) {
			b.append("Page ").append(i).append(" Panels 2\n");
			b.append("C:\\export\\").append(p.get("ID")).append("\\page-").append(i + 1).append(".png\n");
			b.append("Title Page ").append(i + 1).append('\n');
			b.append("Color ").append(awt(page(p, i))).append('\n');
			b.append("Free ").append(i == 0).append('\n');
			for (int j = 0; j < 2; j++) {
				String box = "0 " + (j * h) + " " + PAGE_W + " " + ((j + 1) * h);
				b.append("Panel ").append(j).append(" Color ").append(awt(page(p, i).brighter())).append(' ')
						.append(box).append(' ').append(box);
				if (sounds && i == 0 && j == 0)
					b.append(" Polygon 4 [0, ").append(PAGE_W).append(", ").append(PAGE_W).append(", 0] [0, 0, ")
							.append(h).append(", ").append(h).append("] Sound 1 false 0 500 false 10 10 50 50 [file]sound_0.wav[/file]");
				b.append('\n');
			}
		}
		return b.append("\n\n\n").toString();
	}

	/** GetBookInfo: children of Book in the order Connection.getBook reads them by index. */
	static String bookXml(Map<String, Object> p, String genres) {
		String[][] f = { { "Age", one(p.get("Age")) }, { "Author", one(p.get("Author")) }, { "Coloring", one(p.get("Coloring")) },
				{ "CoverArtist", one(p.get("CoverArtist")) }, { "Created", "" }, { "CreatedBy", "" }, { "Currency", "EUR" },
				{ "Description", one(p.get("Description")) }, { "Direction", one(p.get("Direction")) },
				{ "Drawings", one(p.get("Drawings")) }, { "Format", "" }, { "Genre", genres }, { "ID", one(p.get("ID")) },
				{ "IsColored", one(p.get("IsColored")) }, { "IsFree", "" }, { "Inking", one(p.get("Inking")) },
				{ "Maincolor", rgb(main(p)) }, { "Modified", "" }, { "ModifiedBy", "" },
				{ "OriginalTitle", one(p.get("OriginalTitle")) }, { "Pages", one(p.get("Pages")) }, { "Price", "" },
				{ "Publisher", one(p.get("Publisher")) }, { "ReleaseDate", one(p.get("ReleaseDate")) },
				{ "Series", one(p.get("Serie")) }, { "Subcolor", rgb(sub(p)) },
				{ "Textadaption", one(p.get("Textadaption")) }, { "Title", one(p.get("Title")) } };
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Book>" + elements(f) + "</Book>";
	}

	/** GetPages: one Page per page, children read by index (1 colour, 3 book, 7 page, 13 title). */
	static String pagesXml(Map<String, Object> p, int pages) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ArrayOfPage>");
		for (int i = 0; i < pages; i++) {
			String[][] f = { { "Brightness", "0" }, { "Color", rgb(page(p, i)) }, { "Created", "" }, { "BookID", one(p.get("ID")) },
					{ "Free", String.valueOf(i == 0) }, { "Height", "" + PAGE_H }, { "Image", "page-" + (i + 1) + ".png" },
					{ "ID", "" + (i + 1) }, { "Modified", "" }, { "Nr", "" + i }, { "Panels", "2" }, { "Thumb", "" },
					{ "Width", "" + PAGE_W }, { "Title", "Page " + (i + 1) } };
			b.append("<Page>").append(elements(f)).append("</Page>");
		}
		return b.append("</ArrayOfPage>").toString();
	}

	/** GetPublisher: the DTD makes Name an ID so that getElementById("Name") finds it; item(4) is the series. */
	static String publisherXml(Map<String, Object> p) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><!DOCTYPE Publisher [<!ATTLIST Name id ID #IMPLIED>]><Publisher>"
				+ "<ID>" + esc(one(p.get("PublisherId"))) + "</ID><Name id=\"Name\">" + esc(one(p.get("Publisher")))
				+ "</Name><Country>DE</Country><Language>" + esc(one(p.get("Language"))) + "</Language><Series>"
				+ esc(one(p.get("Serie"))) + "</Series></Publisher>";
	}

	/** GetHPanel: the two panels of a page; HPanel children read by index (1 id, 2 to 5 left, top, right and bottom, 7 page). */
	static String panelsXml(int pageId) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ArrayOfHPanel>");
		int h = PAGE_H / 2;
		for (int j = 0; j < 2; j++) {
			String[][] f = { { "Color", "" }, { "ID", "" + (j + 1) }, { "Left", "0" }, { "Top", "" + (j * h) }, { "Right", "" + PAGE_W },
					{ "Bottom", "" + ((j + 1) * h) }, { "Nr", "" + j }, { "PageID", "" + pageId } };
			b.append("<HPanel>").append(elements(f)).append("</HPanel>");
		}
		return b.append("</ArrayOfHPanel>").toString();
	}

	/** GetPageImageByPageNr / GetImageMiniByPageNr: item(1) of ArrayOfstring is the Base64 image. */
	static String imageXml(String name, byte[] img) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><ArrayOfstring><string>" + esc(name) + "</string><string>"
				+ Base64.getEncoder().encodeToString(img) + "</string></ArrayOfstring>";
	}

	static String stringXml(String s) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><string>" + esc(s) + "</string>";
	}

	private static String elements(String[][] f) {
		StringBuilder b = new StringBuilder();
		for (String[] e : f)
			b.append('<').append(e[0]).append('>').append(esc(e[1])).append("</").append(e[0]).append('>');
		return b.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
