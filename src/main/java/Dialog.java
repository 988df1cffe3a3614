/*
 * Shared image and text helpers: a resource image cache, a character-based line wrapper, and
 * drawing of wrapped lines clipped to a height. drawMessage and drawWrappedText both run text
 * through wrap and then drawLines, and UiLayout.drawText uses the same pair.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog {
	/**
	 * Images kept by loadImage, keyed by name without the .png suffix; entries are never removed.
	 */
	private static final Hashtable images = new Hashtable();

	/**
	 * 加载图片 /name.png；keep 为真时留在内存，之后不再重读
	 */
	public static final Image loadImage(String name, boolean keep) {
		Image image = (Image) Dialog.images.get(name);
		if (image == null) {
			try {
				image = Image.createImage(Dialog.class.getResourceAsStream("/" + name + ".png"));
			} catch (IOException e) {
				// Load failures become unchecked, so callers need no throws clause; the message
				// names the file.
				throw new RuntimeException(name + ".png: " + e.getMessage());
			}
			// Without keep, every call reads and decodes the file again.
			if (keep) {
				Dialog.images.put(name, image);
			}
		}
		return image;
	}

	/**
	 * 屏幕中间的消息框，bg 为 -1 时不填充；软键文字画在屏幕底部
	 */
	public static final void drawMessage(Graphics g, String text, String left, String right, int color, int bg) {
		// The box is 200 px wide and centred, with text wrapped 8 px inside each side; e.g. 3
		// lines at font height 18 give h = 70 and y = 125.
		int w = Game.WIDTH - 40;
		String[] lines = Dialog.wrap(g.getFont(), text, w - 16);
		int h = lines.length * g.getFont().getHeight() + 16;
		int x = (Game.WIDTH - w) / 2;
		int y = (Game.HEIGHT - h) / 2;
		if (bg != -1) {
			g.setColor(bg);
			g.fillRect(x, y, w, h);
		}
		g.setColor(color);
		// Width and height minus one make the outline cover exactly the w by h area that fillRect
		// filled.
		g.drawRect(x, y, w - 1, h - 1);
		Dialog.drawLines(g, lines, Game.WIDTH / 2, y + 8, Graphics.TOP | Graphics.HCENTER, h);
		Game.drawSoftKeys(g, null, left, right, color);
	}

	/**
	 * 在宽 w 内换行绘制，只画高 h 内放得下的行
	 */
	public static final void drawWrappedText(Graphics g, String text, int x, int y, int w, int h) {
		if (text == null) {
			return;
		}
		Dialog.drawLines(g, Dialog.wrap(g.getFont(), text, w), x, y, Graphics.TOP | Graphics.LEFT, h);
	}

	/**
	 * Draws only whole lines that fit: with line height 20 and h = 50, two lines are drawn and the
	 * rest dropped.
	 */
	static final void drawLines(Graphics g, String[] lines, int x, int y, int anchor, int h) {
		int lineHeight = g.getFont().getHeight();
		for (int i = 0; i < lines.length && (i + 1) * lineHeight <= h; i++) {
			g.drawString(lines[i], x, y + i * lineHeight, anchor);
		}
	}

	/**
	 * 按字符换行，使每行不超过 width
	 */
	static final String[] wrap(Font font, String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		// Breaks before the character that would push the line past width, and at each newline,
		// which is dropped. The i > start test keeps at least one character per line, so a
		// character wider than width still goes out alone. Empty text gives one empty line, and a
		// trailing newline gives a trailing empty line.
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
			} else if (i > start && font.substringWidth(text, start, i + 1 - start) > width) {
				lines.addElement(text.substring(start, i));
				start = i;
			}
		}
		lines.addElement(text.substring(start));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
