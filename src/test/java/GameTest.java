import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameTest {
	@Test
	public void menuTabsPagesAndBackToTheGame() throws Exception {
		TestGame.start();
		assertEquals(Game.STATE_MENU, Game.state);
		TestGame.press(Canvas.UP);
		assertEquals(4, ItemMenu.tabIndex);
		TestGame.press(Canvas.DOWN);
		assertEquals(0, ItemMenu.tabIndex);
		TestGame.press(Canvas.DOWN);
		TestGame.press(TestGame.CONFIRM);
		assertEquals(2, ItemMenu.state);
		TestGame.press(TestGame.BACK);
		assertEquals(0, ItemMenu.state);
		TestGame.press(TestGame.BACK);
		assertEquals(4, Game.state);
		TestGame.press(Canvas.UP);
		assertEquals(4, Game.state);
		TestGame.press(TestGame.CONFIRM);
		assertEquals(Game.STATE_MENU, Game.state);
		assertEquals(0, ItemMenu.state);
	}
}
