/*
 * Plays each menu page through single-frame key presses against a hero reloaded before every test,
 * and checks the resulting stats, bag counts and menu flags. Expected numbers come from the game's
 * data resources.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class PagesTest {
	private Player hero;

	@Before
	public void start() throws Exception {
		HeadlessGame.start();
		hero = Game.players[0];
	}

	/**
	 * Count held of an item id, or 0 when the bag has no entry.
	 */
	private int count(String id) {
		Item item = (Item) hero.itemBag.get(id);
		return item == null ? 0 : item.data[2];
	}

	@Test
	public void spendsAnAttributePoint() {
		HeadlessGame.openTab(0);
		HeadlessGame.press(Canvas.DOWN);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		// After spending on the second row, expects 2 points left and mana at 50 of 100.
		assertEquals(2, hero.stats[14]);
		assertEquals(50, hero.stats[6]);
		assertEquals(100, hero.stats[7]);
	}

	@Test
	public void equipsAPieceAsPreviewedAndRefusesOneTooHigh() {
		HeadlessGame.openTab(1);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		// 2003 needs a higher level than the hero's, so confirming it changes no stat.
		HeadlessGame.choose(2003);
		int[] before = (int[]) hero.stats.clone();
		HeadlessGame.press(HeadlessGame.CONFIRM);
		assertTrue(ItemMenu.cannotEquip);
		assertArrayEquals(before, hero.stats);
		HeadlessGame.press(HeadlessGame.BACK);
		assertFalse(ItemMenu.cannotEquip);

		HeadlessGame.press(Canvas.UP);
		HeadlessGame.press(Canvas.UP);
		HeadlessGame.choose(2002);
		short[] diff = ItemMenu.statDiff;
		// statDiff is indexed like item stats, so diff[k] applies to stats[k + 3]: diff[6] to
		// stats[9], diff[5] to 8, diff[4] to 7 and diff[2] to 5.
		int[] preview = { hero.stats[9] + diff[6], hero.stats[8] + diff[5], hero.stats[7] + diff[4], hero.stats[5] + diff[2] };
		HeadlessGame.press(HeadlessGame.CONFIRM);
		assertArrayEquals(preview, new int[] { hero.stats[9], hero.stats[8], hero.stats[7], hero.stats[5] });
		// Slot 28 is 27 plus the piece's type 1.
		assertEquals(2002, hero.stats[28]);
		assertEquals(24, hero.stats[9]);
	}

	@Test
	public void usesAnItemAndSellsSomeAtHalfPrice() {
		// With 4002 and 4003 gone the item page starts at 4001, held 5 times.
		hero.itemBag.remove("4002");
		hero.itemBag.remove("4003");
		hero.stats[4] = 100;
		HeadlessGame.openTab(2);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		// Life 100 plus the item's restore reaches 160, and one 4001 is used.
		assertEquals(160, hero.stats[4]);
		assertEquals(4, count("4001"));

		HeadlessGame.press(HeadlessGame.CONFIRM);
		HeadlessGame.press(Canvas.DOWN);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		HeadlessGame.press(Canvas.RIGHT);
		HeadlessGame.press(Canvas.RIGHT);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		// After two RIGHT presses the sale takes 3 of the 4 left, leaving 1 and money at 530.
		assertEquals(530, hero.stats[13]);
		assertEquals(1, count("4001"));

		// Materials are priced 0: refused, so the second confirm sells nothing.
		HeadlessGame.press(Canvas.LEFT);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		assertEquals(3, count("4105"));
		assertEquals(530, hero.stats[13]);
	}

	@Test
	public void upgradesTheWeaponAndRefusesWithTooFewMaterials() {
		// Without 4105 the upgrade is refused, and attack and weapon level stay 23 and 5.
		Item materials = (Item) hero.itemBag.remove("4105");
		HeadlessGame.openTab(3);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		assertTrue(ItemMenu.showNotEnough);
		assertEquals(23, hero.stats[8]);
		assertEquals(5, hero.stats[32]);
		HeadlessGame.press(HeadlessGame.BACK);

		hero.itemBag.put("4105", materials);
		// One frame with no keys before confirming again.
		Game.step();
		HeadlessGame.press(HeadlessGame.CONFIRM);
		assertTrue(ItemMenu.showSuccess);
		assertEquals(2, count("4105"));
		// Success uses one material (3 to 2), adds 3 attack and raises the weapon level to 6.
		assertEquals(26, hero.stats[8]);
		assertEquals(6, hero.stats[32]);

		// At the hero's level the weapon is capped, until the hero levels up.
		hero.stats[0] = 6;
		HeadlessGame.press(HeadlessGame.BACK);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		assertTrue(ItemMenu.showLevelCapped);
		HeadlessGame.press(HeadlessGame.BACK);
		HeadlessGame.press(HeadlessGame.BACK);
		// At hero level 7 the cap is lifted and the weapon reaches level 7.
		hero.stats[0] = 7;
		HeadlessGame.openTab(3);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		assertTrue(ItemMenu.showSuccess);
		assertEquals(7, hero.stats[32]);
	}

	@Test
	public void buysInTheShopAndRefusesWithTooLittleMoney() {
		HeadlessGame.openTab(3);
		HeadlessGame.press(HeadlessGame.SHOP);
		// The shop key from the upgrade page opens menu state 11.
		assertEquals(11, ItemMenu.state);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		HeadlessGame.press(Canvas.RIGHT);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		// Two 4001 bought: count 5 to 7, money down to 460.
		assertEquals(460, hero.stats[13]);
		assertEquals(7, count("4001"));
		HeadlessGame.press(HeadlessGame.BACK);

		// Equipment goes to the equipment bag; the second piece costs more than is left.
		HeadlessGame.press(Canvas.RIGHT);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		// The piece costs 300 (460 to 160) and joins the one already held.
		assertEquals(160, hero.stats[13]);
		assertEquals(2, hero.getEquip(2002).data[2]);
		HeadlessGame.press(HeadlessGame.BACK);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		HeadlessGame.press(HeadlessGame.CONFIRM);
		// Money no longer covers it, so money and count stay unchanged.
		assertEquals(160, hero.stats[13]);
		assertEquals(2, hero.getEquip(2002).data[2]);
	}
}
