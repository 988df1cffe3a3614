/*
 * Loads a screen layout of frames, images and positioned elements from a text resource, and draws
 * those elements and text in them. Elements live in panels[panel][elem] as ten shorts, and their
 * frame and image fields index the frames and images tables by order in the file. Drawing shifts
 * everything by offsetX and offsetY, lets overrides in slots 8 and 9 replace the normal frame and
 * image, and caches wrapped text under caller keys.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 界面布局。panels[b][i] 为面板 b 的第 i 个元素：x, y, w, h, 边框, 图片, 选中边框, 选中图片,
 * 以及当前替换的边框和图片 (-1 为无)。
 */
public final class UiLayout {
	/**
	 * Subtracted from every element position when drawing, which scrolls the whole layout.
	 */
	public static int offsetX;

	public static int offsetY;

	public static short[][][] panels;

	/** 边框样式：填充色, 线色 (-1 为无) */
	private static int[][] frames;

	private static Image[] images;

	/** drawText 的换行缓存：key -> { 文字, 宽度, 各行 } */
	private static final Hashtable wrapped = new Hashtable();

	/**
	 * 读取布局：f 填充色 线色 / i 图片名 / 面板 元素 x y w h 边框 图片 选中边框 选中图片
	 */
	public static final void load(String name) throws IOException {
		String[] lines = Loader.readLines(name);
		Vector frameList = new Vector();
		Vector imageList = new Vector();
		Vector elements = new Vector();
		int panelCount = 0;
		for (int i = 0; i < lines.length; i++) {
			String[] f = Loader.split(lines[i], ' ');
			if (f[0].equals("f")) {
				// Colours are hex; -1 also parses in base 16 and means no fill or no line.
				frameList.addElement(new int[] { Integer.parseInt(f[1], 16), Integer.parseInt(f[2], 16) });
			} else if (f[0].equals("i")) {
				imageList.addElement(Dialog.loadImage(f[1], true));
			} else {
				// Any other line is an element: ten decimal shorts with the panel and element
				// index first, so its first token must be a number.
				short[] e = new short[10];
				for (int j = 0; j < 10; j++) {
					e[j] = Short.parseShort(f[j]);
				}
				// The panel count is the highest panel index plus one; indices with no line still
				// get slots.
				panelCount = Math.max(panelCount, e[0] + 1);
				elements.addElement(e);
			}
		}
		UiLayout.frames = new int[frameList.size()][];
		frameList.copyInto(UiLayout.frames);
		UiLayout.images = new Image[imageList.size()];
		imageList.copyInto(UiLayout.images);
		int[] sizes = new int[panelCount];
		for (int i = 0; i < elements.size(); i++) {
			short[] e = (short[]) elements.elementAt(i);
			sizes[e[0]] = Math.max(sizes[e[0]], e[1] + 1);
		}
		UiLayout.panels = new short[panelCount][][];
		for (int b = 0; b < panelCount; b++) {
			UiLayout.panels[b] = new short[sizes[b]][];
			for (int i = 0; i < sizes[b]; i++) {
				// Gaps get a zero-size element with every style index -1, which draws nothing.
				UiLayout.panels[b][i] = new short[] { 0, 0, 0, 0, -1, -1, -1, -1, -1, -1 };
			}
		}
		for (int i = 0; i < elements.size(); i++) {
			short[] e = (short[]) elements.elementAt(i);
			// Reorders to x, y, w, h, frame, image, selected frame, selected image, with both
			// overrides cleared; a repeated panel and element pair keeps the later line.
			UiLayout.panels[e[0]][e[1]] = new short[] { e[2], e[3], e[4], e[5], e[6], e[7], e[8], e[9], -1, -1 };
		}
	}

	/**
	 * 元素的矩形，前四项为 x, y, w, h
	 */
	public static final short[] getRect(int panel, int elem) {
		// Returns the stored array itself, so writes to it change the layout.
		return UiLayout.panels[panel][elem];
	}

	public static final void drawElement(Graphics g, int panel, int elem) {
		short[] e = UiLayout.panels[panel][elem];
		// A non-negative override wins over the element's own frame or image.
		UiLayout.draw(g, e, e[8] != -1 ? e[8] : e[4], e[9] != -1 ? e[9] : e[5], 0, 0);
	}

	/**
	 * 以选中样式绘制元素，offset 为 {dx, dy} 或 null
	 */
	public static final void drawHighlight(Graphics g, int panel, int elem, short[] offset) {
		short[] e = UiLayout.panels[panel][elem];
		UiLayout.draw(g, e, e[6], e[7], offset == null ? 0 : offset[0], offset == null ? 0 : offset[1]);
	}

	private static void draw(Graphics g, short[] e, int frame, int image, int dx, int dy) {
		int x = e[0] - UiLayout.offsetX + dx;
		int y = e[1] - UiLayout.offsetY + dy;
		// Frame first, fill then outline (width minus one keeps it inside w by h), then the image
		// centred on the rectangle.
		if (frame >= 0) {
			int[] f = UiLayout.frames[frame];
			if (f[0] != -1) {
				g.setColor(f[0]);
				g.fillRect(x, y, e[2], e[3]);
			}
			if (f[1] != -1) {
				g.setColor(f[1]);
				g.drawRect(x, y, e[2] - 1, e[3] - 1);
			}
		}
		if (image >= 0) {
			g.drawImage(UiLayout.images[image], x + e[2] / 2, y + e[3] / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * 在元素矩形内绘制文字，换行后竖直居中。anchor 0 左对齐，17 居中；bg 为底色 (-1 不填充)；
	 * key 标记这段文字，文字和宽度不变时沿用上次的换行结果。
	 */
	public static final void drawText(Graphics g, String text, int panel, int elem, int anchor, int color, int bg, int key) {
		short[] e = UiLayout.panels[panel][elem];
		int x = e[0] - UiLayout.offsetX;
		int y = e[1] - UiLayout.offsetY;
		if (bg != -1) {
			g.setColor(bg);
			g.fillRect(x, y, e[2], e[3]);
		}
		// Each key holds one entry; different text or a different width under the same key rewraps
		// and replaces it.
		Integer k = new Integer(key);
		Object[] cached = (Object[]) UiLayout.wrapped.get(k);
		if (cached == null || !cached[0].equals(text) || ((Integer) cached[1]).intValue() != e[2]) {
			// Wraps 4 px narrower than the element, leaving the 2 px margin that the left-aligned
			// x + 2 uses on each side.
			cached = new Object[] { text, new Integer(e[2]), Dialog.wrap(g.getFont(), text, e[2] - 4) };
			UiLayout.wrapped.put(k, cached);
		}
		String[] lines = (String[]) cached[2];
		// Centres the block vertically: height 40 with one 18 px line starts 11 px down; text
		// taller than the element starts at the top and drawLines drops lines past e[3].
		int textY = y + Math.max(0, (e[3] - lines.length * g.getFont().getHeight()) / 2);
		g.setColor(color);
		// Only the HCENTER bit matters: 17 is TOP | HCENTER and centres, while 0 draws
		// left-aligned.
		if ((anchor & Graphics.HCENTER) != 0) {
			Dialog.drawLines(g, lines, x + e[2] / 2, textY, Graphics.TOP | Graphics.HCENTER, e[3]);
		} else {
			Dialog.drawLines(g, lines, x + 2, textY, Graphics.TOP | Graphics.LEFT, e[3]);
		}
	}

	public static final short getSelectedFrame(int panel, int elem) {
		return UiLayout.panels[panel][elem][6];
	}

	public static final short getSelectedImage(int panel, int elem) {
		return UiLayout.panels[panel][elem][7];
	}

	/**
	 * Setting -1 brings back the element's own frame in drawElement; drawHighlight ignores both
	 * overrides.
	 */
	public static final void setFrameOverride(int panel, int elem, short frame) {
		UiLayout.panels[panel][elem][8] = frame;
	}

	public static final void setImageOverride(int panel, int elem, short image) {
		UiLayout.panels[panel][elem][9] = image;
	}
}
