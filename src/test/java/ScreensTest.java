/*
 * Walks one started headless game through tabs 0 to 4, pressing keys and checking that each pop-up
 * or dialog changes the pixels the menu renders. Each step builds on the state left by the key
 * presses before it.
 */
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ScreensTest {
	/** The screen as the loop paints it in the menu's state. */
	private static int[] render() {
		Image image = Image.createImage(Game.WIDTH, Game.HEIGHT);
		ItemMenu.render(image.getGraphics());
		// getRGB fills this array row by row with scan length WIDTH, so it holds exactly one full
		// frame.
		int[] pixels = new int[Game.WIDTH * Game.HEIGHT];
		image.getRGB(pixels, 0, Game.WIDTH, 0, 0, Game.WIDTH, Game.HEIGHT);
		return pixels;
	}

	/** Renders the page, then again after key, which opens a pop-up or dialog over it. */
	private static void assertOpensOver(int key) {
		int[] page = render();
		HeadlessGame.press(key);
		// Any single differing pixel passes; an identical frame fails, meaning the key drew
		// nothing over the page.
		assertFalse(Arrays.equals(page, render()));
	}

	@Test
	public void rendersEveryPageAndItsDialogs() throws Exception {
		HeadlessGame.start();
		HeadlessGame.openTab(0);
		assertOpensOver(HeadlessGame.BACK);

		HeadlessGame.openTab(1);
		assertOpensOver(HeadlessGame.CONFIRM);
		HeadlessGame.choose(2003);
		assertOpensOver(HeadlessGame.CONFIRM);
		HeadlessGame.press(HeadlessGame.BACK);
		HeadlessGame.press(HeadlessGame.BACK);
		HeadlessGame.press(HeadlessGame.BACK);

		Player hero = Game.players[0];
		// Copies each value from the following index before tab 2 opens.
		hero.stats[4] = hero.stats[5];
		hero.stats[6] = hero.stats[7];
		HeadlessGame.openTab(2);
		assertOpensOver(HeadlessGame.CONFIRM);
		assertOpensOver(HeadlessGame.CONFIRM);
		HeadlessGame.press(HeadlessGame.BACK);
		HeadlessGame.press(Canvas.DOWN);
		assertOpensOver(HeadlessGame.CONFIRM);
		HeadlessGame.press(HeadlessGame.BACK);
		HeadlessGame.press(Canvas.LEFT);
		assertOpensOver(HeadlessGame.CONFIRM);
		HeadlessGame.press(HeadlessGame.BACK);
		HeadlessGame.press(HeadlessGame.BACK);

		HeadlessGame.openTab(3);
		assertOpensOver(HeadlessGame.CONFIRM);
		HeadlessGame.press(HeadlessGame.BACK);
		HeadlessGame.press(HeadlessGame.SHOP);
		assertOpensOver(HeadlessGame.CONFIRM);
		assertOpensOver(HeadlessGame.CONFIRM);
		HeadlessGame.press(HeadlessGame.BACK);
		HeadlessGame.press(HeadlessGame.BACK);

		HeadlessGame.openTab(4);
		// There is no assertion here; the test only requires that rendering tab 4 completes
		// without throwing.
		render();
	}
}
