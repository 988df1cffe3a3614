/*
 * Drives the item menu with key presses on a headless emulator: the tab index wraps from 0 up to
 * 4, a page opens and closes, backing out leaves the menu, and the left soft key brings it back at
 * its first state.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameTest {
	@Test
	public void menuTabsPagesAndBackToTheGame() throws Exception {
		HeadlessGame.start();
		assertEquals(Game.STATE_MENU, Game.state);
		HeadlessGame.press(Canvas.UP);
		assertEquals(4, ItemMenu.tabIndex);
		HeadlessGame.press(Canvas.DOWN);
		assertEquals(0, ItemMenu.tabIndex);
		HeadlessGame.press(Canvas.DOWN);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		assertEquals(2, ItemMenu.state);
		HeadlessGame.press(HeadlessGame.BACK);
		assertEquals(0, ItemMenu.state);
		HeadlessGame.press(HeadlessGame.BACK);
		assertEquals(4, Game.state);
		HeadlessGame.press(Canvas.UP);
		// Outside the menu, step ignores arrow keys.
		assertEquals(4, Game.state);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		assertEquals(Game.STATE_MENU, Game.state);
		assertEquals(0, ItemMenu.state);
	}
}
