/*
 * A Sprite of equal-size frames that also carries x and y fields, separate from the Sprite's own
 * position.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 光标：商店图标的帧，放在 x, y
 */
public final class Cursor extends Sprite {
	public int x;

	public int y;

	public Cursor(Image image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
	}
}
