/*
 * Draws a string after setting the colour, which stays set on the Graphics for later drawing.
 */
import javax.microedition.lcdui.Graphics;

public final class TextDraw {
	/**
	 * 绘制文字，anchor 0 即左上
	 */
	public static final void drawString(Graphics g, String text, int x, int y, int anchor, int color) {
		g.setColor(color);
		g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}
}
