/*
 * Checks frame-latched input, item use and bag copies, and line wrapping against the loaded game
 * data.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RulesTest {
	@Test
	public void inputSeesKeysPressedBeforeTheFrameUntilCleared() throws Exception {
		Game game = HeadlessGame.start();
		Input.nextFrame();
		game.keyPressed(game.getKeyCode(Canvas.FIRE));
		// 327680 is 0x10000 | 0x40000, fire or left soft key; the press stays pending until the
		// next frame.
		assertFalse(Input.isPressed(327680));
		Input.nextFrame();
		assertTrue(Input.isPressed(327680));
		// 655360 is 0x20000 | 0x80000, sharing no bit with fire.
		assertFalse(Input.isPressed(655360));
		Input.clear();
		assertFalse(Input.isPressed(327680));
		Input.nextFrame();
		// A new frame with no presses sees nothing.
		assertFalse(Input.isPressed(327680));
	}

	@Test
	public void itemsRestoreUpToTheMaximumAndBagsKeepTheirOwnCopies() throws Exception {
		HeadlessGame.start();
		Player hero = Game.players[0];
		Item elixir = (Item) hero.itemBag.get("4003");
		hero.stats[4] = hero.stats[5] - 10;
		assertTrue(hero.useItem(elixir));
		assertEquals(hero.stats[5], hero.stats[4]);
		assertEquals(hero.stats[7], hero.stats[6]);
		// The single 4003 held is used up, so its entry is gone.
		assertNull(hero.itemBag.get("4003"));

		hero.stats[6] = hero.stats[7];
		ItemMenu.useFailedMessage = "";
		// With life and mana both full, useItem refuses and sets a message.
		assertFalse(hero.useItem((Item) hero.itemBag.get("4001")));
		assertFalse(ItemMenu.useFailedMessage.length() == 0);
		assertEquals(5, ((Item) hero.itemBag.get("4001")).data[2]);

		Item sold = Item.getShopItems((byte) 0, (byte) 0)[2];
		hero.addItem(sold);
		hero.addItem(sold);
		assertEquals(2, ((Item) hero.itemBag.get("4003")).data[2]);
		// Shop entries are definitions; the bag keeps its own copy, so the shop entry's count
		// stays 1.
		assertEquals(1, sold.data[2]);
	}

	@Test
	public void wrappedLinesFitTheWidthAndKeepEveryCharacter() throws Exception {
		HeadlessGame.start();
		String text = Game.questTexts[1];
		String[] lines = Dialog.wrap(Fonts.normal, text, 100);
		assertTrue(lines.length > 1);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(Fonts.normal.stringWidth(lines[i]) <= 100);
			joined.append(lines[i]);
		}
		// Joining gives back the text only because it holds no newline, which wrap drops.
		assertEquals(text, joined.toString());
	}
}
