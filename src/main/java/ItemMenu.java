/*
 * Runs the in-game character menu as a small page state machine: a tab screen leads to pages for
 * spending stat points, swapping equipment, using or selling bag items, raising the weapon level,
 * reading the current quest, and a shop. pushState keeps a stack of visited page ids and calls
 * initState to set up each page on entry; update dispatches input on the current state, and render
 * draws the page on top of the stack. Every page keeps its state in static fields shared by its
 * init, update and draw methods, so each draw relies on fields its init and update have already
 * set. Bag contents are flattened by buildItemLists into string rows, and the rest of the code
 * reads those rows by column index.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemMenu {
	/**
	 * Current page id, set by pushState and equal to stateStack[stackTop] after it returns; update
	 * dispatches on this value.
	 */
	public static int state;

	/**
	 * Visited page ids from the bottom up, with room for 15; stackTop of -1 means nothing has been
	 * pushed yet.
	 */
	private static int[] stateStack = new int[15];

	private static int stackTop = -1;

	public static Player player;

	public static Cursor cursor;

	/**
	 * Highlighted entry on the tab screen, kept in 0..4 by wrap-around in updateTabs.
	 */
	public static int tabIndex = 0;

	private static String[] tabNames = { "人物属性", "装备切换", "道具使用", "强化武器", "任务查看" };

	/**
	 * A value of -1 means not yet chosen; updateStats and drawStats both set it to 0 lazily, and
	 * up/down keep it in 0..3.
	 */
	private static int statIndex = -1;

	/**
	 * Bag keys of the three slots shown on the equipment page, copied from stats[28], stats[29]
	 * and stats[31] by initEquipment; a negative value means the slot is empty.
	 */
	private static int[] equippedIds = new int[3];

	/**
	 * Labels for the slot rows; the slot view indexes this only below equippedIds.length.
	 */
	private static final String[] slotNames = { "护甲", "鞋子", "饰品", "戒指", "饰品" };

	/**
	 * One row of seven strings per slot: icon, name, description, info, type, id, price. For an
	 * empty slot only the name, description and info are filled.
	 */
	private static String[][] equippedInfo = new String[3][];

	/**
	 * True while a replacement item is being picked for a slot; it changes what equipIndex refers
	 * to and which rows drawEquipment shows.
	 */
	private static boolean choosing = false;

	/**
	 * Whether the slot being changed held an item when choosing started.
	 */
	private static boolean hasEquipped = true;

	/**
	 * Item type whose candidates are listed while choosing; slot rows 0, 1 and 2 map to types 1, 2
	 * and 4.
	 */
	private static int equipType = 0;

	/**
	 * Bag key of the item in the slot being changed, or -1 for none; it is the old side of the
	 * preview diff.
	 */
	public static int oldEquipId = -1;

	/**
	 * Bag key of the highlighted candidate, or -1 on the exit row.
	 */
	public static int newEquipId = -1;

	/**
	 * Per-stat preview difference, new item minus old item; all zeros means no change is shown.
	 */
	public static short[] statDiff = new short[42];

	/**
	 * Number of rows the equipment cursor can reach: the three slots, or the candidate count plus
	 * one leading exit row while choosing.
	 */
	private static int listSize = equippedIds.length;

	/**
	 * Equipment cursor row and first visible row of a three-row window.
	 */
	private static int equipIndex = 0;

	private static int equipScroll = 0;

	/**
	 * While set, the equipment page ignores everything except the code that dismisses this dialog.
	 */
	public static boolean cannotEquip;

	public static String cannotEquipMessage = "b\u1ea1n kh\u00f4ng th\u1ec3, trang b\u1ecb cho";

	/**
	 * Rows for every equipment bag entry that still has a copy not worn; sell tab 1 lists these.
	 */
	private static String[][] allEquipment;

	/**
	 * Equipment rows grouped by item type 0..4; types outside that range appear only in
	 * allEquipment.
	 */
	private static String[][][] equipByType = new String[5][][];

	/**
	 * Item bag rows grouped by item type 0..4.
	 */
	private static String[][][] itemsByType = new String[5][][];

	/**
	 * Description of the highlighted equipment, rewritten by refreshDescription; a single space
	 * when there is none.
	 */
	public static String description = " ";

	/**
	 * Length of sellList, cached by selectSellList and used to bound the sell cursor.
	 */
	private static int sellCount = 0;

	private static String[][] sellList;

	private static int sellIndex = 0;

	private static int sellScroll = 0;

	/**
	 * Active sell tab; the left/right codes cycle it through 0..2.
	 */
	private static int sellTab = 0;

	/**
	 * Two-option popup for items on tab 0: option 0 uses the item, option 1 opens the quantity
	 * popup.
	 */
	private static boolean sellMenuOpen = false;

	private static int sellOption = 0;

	/**
	 * Quantity popup for selling; sellAmount stays between 1 and the row's count column.
	 */
	private static boolean quantityOpen = false;

	private static int sellAmount = 1;

	private static boolean cannotSell;

	private static String cannotSellMessage = "无法出售！";

	/**
	 * Set when player.useItem refuses an item; the dialog blocks the sell page until dismissed.
	 */
	public static boolean useFailed = false;

	public static String useFailedMessage = "";

	/**
	 * initUpgrade resets the result flags and runs checkUpgrade only when this is non-null.
	 */
	public static Item[] upgradeItems;

	/**
	 * maxLevel, notEnoughItems and levelCapped are computed by checkUpgrade; each show flag means
	 * a dialog is open and blocks other input on the upgrade page.
	 */
	public static boolean upgraded;

	public static boolean maxLevel;

	public static boolean notEnoughItems;

	public static boolean levelCapped;

	public static boolean showLevelCapped;

	public static boolean showSuccess;

	public static String successMessage = "恭喜，强化成功！";

	public static boolean showMaxLevel;

	public static String maxLevelMessage = "C\u00e2\u0301p cao nh\u1ea5t!";

	public static boolean showNotEnough;

	public static String notEnoughMessage = "仙符不够！";

	public static boolean showFailed;

	public static String failedMessage = "强化失败！";

	public static Image upgradeImage;

	/**
	 * Materials held for the current tier as counted by countUpgradeItems, and the tier's cost per
	 * level (1 to 4).
	 */
	public static int itemCount;

	public static int itemsNeeded;

	/**
	 * Rows visible at once in the shop list.
	 */
	private static int shopPageSize = 5;

	/**
	 * Mode 0 is the ordinary shop with buying; in any other mode confirm does nothing and back
	 * goes to page 10.
	 */
	private static byte shopMode = 0;

	private static int shopTab = 0;

	private static int shopIndex = 0;

	private static int shopScroll = 0;

	private static int shopCount = 0;

	/**
	 * Percentage applied to base prices: the mode's rate from Item.getPriceRate, or 80 when
	 * Game.discount is set.
	 */
	private static int priceRate = 100;

	private static String[][] shopList;

	/**
	 * Items behind shopList, index for index, so shopIndex selects both the row and the Item to
	 * add.
	 */
	private static Item[] shopItems;

	private static boolean buying = false;

	/**
	 * Units to buy (at least 1 while the popup is open) and their total after priceRate.
	 */
	private static int buyAmount = 0;

	private static int buyPrice = 0;

	/**
	 * Result dialogs for a purchase; each blocks shop input until dismissed.
	 */
	private static boolean bought = false;

	private static boolean noMoney = false;

	public ItemMenu() {
		// Runs the tab-screen setup, which only binds player, without pushing anything onto the
		// page stack.
		initState(0);
	}

	/**
	 * Frame -1 leaves the cursor sprite where it is.
	 */
	public static final void selectTile(int panel, int elem, int frame) {
		if (frame == -1) {
			return;
		}
		short[] rect = UiLayout.getRect(panel, elem);
		// Centres the cursor on the layout element, in screen space: a rect of {10, 20, 30, 40}
		// with zero offsets puts it at (25, 40).
		int px = (rect[0] + rect[2] / 2) - UiLayout.offsetX;
		int py = (rect[1] + rect[3] / 2) - UiLayout.offsetY;
		// The cursor sprite is loaded on first use and reused after that.
		if (ItemMenu.cursor == null) {
			ItemMenu.cursor = Loader.load(Game.cursorData);
		}
		ItemMenu.cursor.x = px;
		ItemMenu.cursor.y = py;
		ItemMenu.cursor.setFrame(frame);
	}

	/**
	 * 绘制滚动条
	 */
	public static final void drawGauge(Graphics g, int panel, int elem, int itemMax,
			int showNum, int start, int color) {
		short[] rect = UiLayout.getRect(panel, elem);
		int x = rect[0] - UiLayout.offsetX;
		int y = rect[1] - UiLayout.offsetY;
		int w = rect[2];
		int h = rect[3];
		int gaugeHeight = h;
		int gaugeY = y;
		// The thumb height is the visible share of the rect and its offset scales start over
		// itemMax - 1, so start 0 sits at the top and the last index sits at the bottom. Example:
		// h 90, showNum 3, itemMax 6 gives height 45; start 5 gives y + 45 * 5 / 5 = y + 45. When
		// everything fits, the thumb fills the rect and the division is skipped.
		if (itemMax > showNum) {
			gaugeHeight = h * showNum / itemMax;
			gaugeY = (y + (((h - gaugeHeight) * start) / (itemMax - 1)));
		}
		g.setColor(color);
		g.fillRect(x, gaugeY, w, gaugeHeight);
	}

	/**
	 * Compares two equipment bag entries by key, giving new minus old for each stat index. A
	 * negative newId yields 42 zeros; a negative oldId compares against all zeros, so the result
	 * equals the new item's stats. Example: new value 12, old value 8 gives 4 at that index.
	 */
	public static final short[] getStatDiff(int oldId, int newId) {
		if (newId < 0)
			return new short[42];
		Item newItem = (Item) player.equipBag.get(String.valueOf(newId));
		short[] newVals = newItem.getStats();
		short[] oldVals = new short[newVals.length];
		if (oldId >= 0)
			oldVals = ((Item) player.equipBag.get(String.valueOf(oldId))).getStats();
		short[] diff = new short[newVals.length];
		for (int i = 0; i < newVals.length; i++) {
			diff[i] = (short) (newVals[i] - oldVals[i]);
		}
		return diff;
	}

	/**
	 * 进入页面初始化
	 */
	private static void initState(int state) {
		// Runs once per pushState, including when the stack unwinds back to a page, so returning
		// to a page resets it; pages with no case keep whatever the fields already hold. Pages 10
		// and 11 both reset the shop.
		switch (state) {
		default:
			break;
		case 0: // 菜单
			ItemMenu.initPlayer();
			break;
		case 1: // 人物属性
			break;
		case 2: // 装备切换
			ItemMenu.initEquipment();
			break;
		case 3: // 出售
			ItemMenu.initSell();
			break;
		case 4: // 强化
			ItemMenu.initUpgrade();
			break;
		case 5:
			break;
		case 6: // 任务查看
			break;
		case 7:
			break;
		case 10: // 商店
		case 11:
			ItemMenu.resetShop();
			break;
		}
	}

	/**
	 * 更新逻辑
	 */
	private static void updateState(int state) {
		// Pages 5, 7 and 10 have no handler, so input does nothing while they are current.
		switch (state) {
		default:
			break;
		case 0: // 菜单
			ItemMenu.updateTabs();
			break;
		case 1: // 人物属性
			ItemMenu.updateStats();
			break;
		case 2: // 装备切换
			ItemMenu.updateEquipment();
			break;
		case 3: // 出售
			ItemMenu.updateSell();
			break;
		case 4: // 强化
			ItemMenu.updateUpgrade();
			break;
		case 5:
			break;
		case 6: // 任务查看
			ItemMenu.updateBack();
			break;
		case 7:
			break;
		case 10:
			break;
		case 11: // 商店
			ItemMenu.updateShop();
			break;
		}
	}

	/**
	 * 绘制
	 */
	private static void drawState(Graphics g, int state) {
		// Draws only the pages that updateState also handles; pages 5, 7 and 10 draw nothing
		// beyond render's background and frame.
		switch (state) {
		default:
			break;
		case 0: // 菜单
			ItemMenu.drawTabs(g);
			break;
		case 1: // 人物属性
			ItemMenu.drawStats(g);
			break;
		case 2: // 装备切换
			ItemMenu.drawEquipment(g);
			break;
		case 3: // 出售
			ItemMenu.drawSell(g);
			break;
		case 4: // 强化
			ItemMenu.drawUpgrade(g);
			break;
		case 5:
			break;
		case 6: // 任务查看
			ItemMenu.drawTasks(g);
			break;
		case 7:
			break;
		case 10:
			break;
		case 11: // 商店
			ItemMenu.drawShop(g);
			break;
		}
	}

	public static final void update() {
		ItemMenu.updateState(state);
	}

	public static final void render(Graphics g) {
		// The page drawn is the one on top of the stack rather than state; the two agree after
		// every pushState.
		Game.drawBackground(g, 0);
		Game.drawFrame(g);
		g.setFont(Fonts.normal);
		ItemMenu.drawState(g, stateStack[stackTop]);
	}

	/**
	 * 绘制界面面板的所有元素
	 */
	public static final void drawPanel(Graphics g, int panel) {
		// Elements are drawn in index order, so later elements paint over earlier ones.
		for (int i = 0; i < UiLayout.panels[panel].length; i++) {
			UiLayout.drawElement(g, panel, i);
		}
	}

	/**
	 * 切换页面状态，已在栈中则回退到该页面
	 */
	public static final void pushState(int next) {
		// Scans the stack from the bottom; if the page is already on it, the stack is cut back to
		// that entry, dropping every page above. Example: stack [0, 2, 11] and next 2 leaves
		// stackTop 1, i.e. [0, 2]. Otherwise the page is pushed. In both cases the page is
		// initialized again.
		boolean found = false;
		for (int i = 0; i <= stackTop; i++) {
			if (stateStack[i] != next) {
				continue;
			}
			found = true;
			stackTop = i;
			state = stateStack[stackTop];
			break;
		}
		if (!found) {
			state = next;
			stackTop++;
			stateStack[stackTop] = state;
		}
		initState(state);
	}

	/**
	 * 加载主角
	 */
	public static final void initPlayer() {
		player = Game.players[0];
	}

	/**
	 * 菜单选择界面
	 */
	public static final void updateTabs() {
		// The two codes move the highlight with wrap-around: up from 0 goes to 4, down from 4 goes
		// to 0.
		if (Input.isPressed(1)) {
			if (ItemMenu.tabIndex > 0) {
				ItemMenu.tabIndex--;
			} else {
				ItemMenu.tabIndex = 4;
			}
		}
		if (Input.isPressed(2)) {
			if (ItemMenu.tabIndex < 4) {
				ItemMenu.tabIndex++;
			} else {
				ItemMenu.tabIndex = 0;
			}
		}
		if (Input.isPressed(327680)) {
			Input.clear();
			// Tab i opens page i + 1, except the fifth tab (index 4), which opens page 6; e.g. tab
			// 2 opens page 3 and tab 3 opens page 4.
			if ((ItemMenu.tabIndex + 1) == 5) {
				ItemMenu.pushState(6);
			} else {
				ItemMenu.pushState(ItemMenu.tabIndex + 1);
			}
		}
		// This code leaves the menu altogether through Game.setState(4).
		if (Input.isPressed(655360)) {
			Input.clear();
			Game.setState((byte) 4);
		}
	}

	/**
	 * 绘制菜单选择界面
	 */
	public static final void drawTabs(Graphics g) {
		drawPanel(g, 0);
		// All five names are drawn white first, then the selected one is drawn again in red on
		// top.
		for (int i = 0; i < 5; i++) {
			UiLayout.drawText(g, ItemMenu.tabNames[i], 0, 3 + i, 17, 0xffffff, -1, 0);
		}
		UiLayout.drawText(g, ItemMenu.tabNames[ItemMenu.tabIndex], 0, 3 + ItemMenu.tabIndex, 17, 0xff0000, -1, 0);
		Game.drawSoftKeys(g, null, "确定", "Thoa\u0301t", 0xCFFF);
	}

	/**
	 * 属性点分配
	 */
	public static final void updateStats() {
		if (ItemMenu.statIndex == -1) {
			ItemMenu.statIndex = 0;
		}
		if (Input.isPressed(1) && ItemMenu.statIndex > 0) {
			ItemMenu.statIndex--;
		}
		if (Input.isPressed(2) && ItemMenu.statIndex < 3) {
			ItemMenu.statIndex++;
		}
		if (Input.isPressed(655360)) {
			Input.clear();
			ItemMenu.pushState(0);
		}
		// The two confirm checks test opposite conditions on stats[14], so exactly one of them can
		// run for a press: with no points left, confirm returns to the tab screen.
		if (Input.isPressed(327680) && Game.players[0].stats[14] <= 0) {
			Input.clear();
			ItemMenu.pushState(0);
		}
		// Spends one point from stats[14]: row 0 adds 20 to stats[4] and stats[5], row 1 adds 10
		// to stats[6] and stats[7], and rows 2 and 3 add 1 to stats[8] or stats[9].
		if (Input.isPressed(327680) && Game.players[0].stats[14] > 0) {
			Input.clear();
			Game.players[0].stats[14]--;
			switch (ItemMenu.statIndex) {
			case 0:
				Game.players[0].stats[4] += 20;
				Game.players[0].stats[5] += 20;
				break;
			case 1:
				Game.players[0].stats[6] += 10;
				Game.players[0].stats[7] += 10;
				break;
			case 2:
				Game.players[0].stats[8]++;
				break;
			case 3:
				Game.players[0].stats[9]++;
				break;
			}
		}
	}

	/**
	 * 属性信息界面绘制
	 */
	public static final void drawStats(Graphics g) {
		if (ItemMenu.statIndex == -1) {
			ItemMenu.statIndex = 0;
		}
		drawPanel(g, 1);
		// The highlight element is 10 + statIndex, one per row that updateStats can raise.
		UiLayout.drawHighlight(g, 1, 10 + ItemMenu.statIndex, new short[] { 0, 0 });
		g.setColor(0);
		TextDraw.drawString(g, Game.players[0].stats[0] + "", 140, 92, 0, 0);
		TextDraw.drawString(g, Game.players[0].stats[12] + "", 140, 109, 0, 0);
		// Each pair is drawn as first/second; the first values here are the ones the allocation
		// rows raise.
		TextDraw.drawString(g, Game.players[0].stats[4] + "/" + Game.players[0].stats[5], 110, 134, 0, 0);
		TextDraw.drawString(g, Game.players[0].stats[6] + "/" + Game.players[0].stats[7], 110, 151, 0, 0);
		TextDraw.drawString(g, Game.players[0].stats[8] + "", 120, 168, 0, 0);
		TextDraw.drawString(g, Game.players[0].stats[9] + "", 120, 185, 0, 0);
		TextDraw.drawString(g, Game.players[0].stats[13] + "", 120, 201, 0, 0);
		TextDraw.drawString(g, Game.players[0].stats[14] + "", 120, 216, 0, 0xff0000);
	}

	/*
	 * 整理背包列表，按类型分组
	 */
	private static final void buildItemLists() {
		// Every row built here has eleven columns: 0 name, 1 description, 2 info, 3 count shown, 4
		// price, 5 icon, 6 bag key, 7 quality, 8 type, 9 value 2, 10 raw count. The sell and
		// equipment pages read them by these indexes.
		Vector equip0 = new Vector();
		Vector equip1 = new Vector();
		Vector equip2 = new Vector();
		Vector equip3 = new Vector();
		Vector equip4 = new Vector();
		Vector allEquip = new Vector();
		Enumeration keys = player.equipBag.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Item item = (Item) player.equipBag.get(key);
			int count = item.data[2];
			// 已装备的物品不计入数量
			if (Integer.parseInt(key) == player.stats[27] || Integer.parseInt(key) == player.stats[28] || Integer.parseInt(key) == player.stats[29] || Integer.parseInt(key) == player.stats[30] || Integer.parseInt(key) == player.stats[31]) {
				if (--count == 0) {
					continue;
				}
			}
			Vector row = new Vector();
			row.addElement(item.getName());
			row.addElement(item.getDescription());
			row.addElement(item.getInfo());
			row.addElement(String.valueOf(count));
			row.addElement(String.valueOf(item.getPrice()));
			row.addElement(String.valueOf(item.getIcon()));
			row.addElement(key);
			row.addElement(String.valueOf(item.getQuality()));
			row.addElement(String.valueOf(item.getType()));
			row.addElement(String.valueOf(item.getValue(2)));
			row.addElement(String.valueOf(item.data[2]));
			// Rows of a type outside 0..4 land only in the combined list.
			switch (item.getType()) {
			case 0:
				equip0.addElement(row);
				break;
			case 1:
				equip1.addElement(row);
				break;
			case 2:
				equip2.addElement(row);
				break;
			case 3:
				equip3.addElement(row);
				break;
			case 4:
				equip4.addElement(row);
				break;
			}
			allEquip.addElement(row);
		}
		ItemMenu.equipByType[0] = toStringMatrix(equip0);
		ItemMenu.equipByType[1] = toStringMatrix(equip1);
		ItemMenu.equipByType[2] = toStringMatrix(equip2);
		ItemMenu.equipByType[3] = toStringMatrix(equip3);
		ItemMenu.equipByType[4] = toStringMatrix(equip4);
		ItemMenu.allEquipment = toStringMatrix(allEquip);
		Vector allItems = new Vector();
		Vector items0 = new Vector();
		Vector items1 = new Vector();
		Vector items2 = new Vector();
		Vector items3 = new Vector();
		Vector items4 = new Vector();
		// Item bag rows get no deduction, so columns 3 and 10 both hold the bag count.
		Enumeration itemKeys = player.itemBag.keys();
		while (itemKeys.hasMoreElements()) {
			String key = (String) itemKeys.nextElement();
			Item item = (Item) player.itemBag.get(key);
			Vector row = new Vector();
			row.addElement(item.getName());
			row.addElement(item.getDescription());
			row.addElement(item.getInfo());
			row.addElement(String.valueOf(item.data[2]));
			row.addElement(String.valueOf(item.getPrice()));
			row.addElement(String.valueOf(item.getIcon()));
			row.addElement(key);
			row.addElement(String.valueOf(item.getQuality()));
			row.addElement(String.valueOf(item.getType()));
			row.addElement(String.valueOf(item.getValue(2)));
			row.addElement(String.valueOf(item.data[2]));
			switch (item.getType()) {
			case 0:
				items0.addElement(row);
				break;
			case 1:
				items1.addElement(row);
				break;
			case 2:
				items2.addElement(row);
				break;
			case 3:
				items3.addElement(row);
				break;
			case 4:
				items4.addElement(row);
				break;
			}
			allItems.addElement(row);
		}
		ItemMenu.itemsByType[0] = toStringMatrix(items0);
		ItemMenu.itemsByType[1] = toStringMatrix(items1);
		ItemMenu.itemsByType[2] = toStringMatrix(items2);
		ItemMenu.itemsByType[3] = toStringMatrix(items3);
		ItemMenu.itemsByType[4] = toStringMatrix(items4);
		toStringMatrix(allItems);
		// Runs last because the description looks candidates up in the lists just rebuilt.
		ItemMenu.refreshDescription();
	}

	public static final String[] toStringArray(Vector v) {
		String[] temp = new String[v.size()];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = (String) v.elementAt(i);
		}
		return temp;
	}

	/**
	 * 将Vector转换为String【】【】类型
	 */
	public static final String[][] toStringMatrix(Vector v) {
		// Converts each row with toStringArray and then empties the source vector.
		String[][] temp = new String[v.size()][];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = toStringArray((Vector) v.elementAt(i));
		}
		v.removeAllElements();
		return temp;
	}

	/*
	 * 切换状态，初始化
	 */
	private static void initEquipment() {
		// Returns the page to the slot view with the cursor at the top, then rebuilds the lists
		// before reading the slots.
		ItemMenu.listSize = ItemMenu.equippedIds.length;
		ItemMenu.hasEquipped = true;
		ItemMenu.choosing = false;
		ItemMenu.equipScroll = 0;
		ItemMenu.equipIndex = 0;
		ItemMenu.buildItemLists();
		// The three rows show stats[28], stats[29] and stats[31]; refreshDescription uses the same
		// mapping.
		ItemMenu.equippedIds[0] = Game.players[0].stats[28];
		ItemMenu.equippedIds[1] = Game.players[0].stats[29];
		ItemMenu.equippedIds[2] = Game.players[0].stats[31];
		for (int i = 0; i < ItemMenu.equippedIds.length; i++) {
			ItemMenu.equippedInfo[i] = new String[7];
			// Every row is reset to the placeholder name and blank text first, so a slot that was
			// just emptied shows no stale item.
			ItemMenu.equippedInfo[i][1] = "未装备";
			ItemMenu.equippedInfo[i][2] = ItemMenu.equippedInfo[i][3] = "";
			if (ItemMenu.equippedIds[i] >= 0) {
				Item item = Game.players[0].getEquip(ItemMenu.equippedIds[i]);
				ItemMenu.equippedInfo[i][0] = String.valueOf(item.getIcon());
				ItemMenu.equippedInfo[i][1] = item.getName();
				ItemMenu.equippedInfo[i][2] = item.getDescription();
				ItemMenu.equippedInfo[i][3] = item.getInfo();
				ItemMenu.equippedInfo[i][4] = String.valueOf(item.getType());
				ItemMenu.equippedInfo[i][5] = String.valueOf(item.getId());
				ItemMenu.equippedInfo[i][6] = String.valueOf(item.getPrice());
			}
		}
	}

	public static final void updateEquipment() {
		// While the refusal dialog is up, only its dismiss code is handled.
		if (ItemMenu.cannotEquip) {
			if (Input.isPressed(655360)) {
				Input.clear();
				ItemMenu.cannotEquip = false;
			}
			return;
		}
		// Opens the shop in ordinary mode; setMode must come before pushState because page 11's
		// setup loads items for the current mode.
		if (Input.isPressed(32768)) {
			ItemMenu.setMode((byte) 0);
			ItemMenu.pushState(11);
			return;
		}
		if (Input.isPressed(1)) {
			if (ItemMenu.equipIndex > 0) {
				ItemMenu.equipIndex--;
				// The window is three rows: moving up past the first visible row scrolls up, and
				// moving down to three rows below equipScroll scrolls down (scroll 0, index 2 to 3
				// gives scroll 1).
				if (ItemMenu.equipIndex < ItemMenu.equipScroll) {
					ItemMenu.equipScroll--;
				}
				ItemMenu.refreshDescription();
			}
		}
		if (Input.isPressed(2)) {
			if (ItemMenu.equipIndex < (ItemMenu.listSize - 1)) {
				ItemMenu.equipIndex++;
				if ((ItemMenu.equipIndex - ItemMenu.equipScroll) == 3) {
					ItemMenu.equipScroll++;
				}
				ItemMenu.refreshDescription();
			}
		}
		// While choosing, row 0 is the exit row and row k is equipByType[equipType][k - 1]; the
		// preview diff is recomputed every frame from the highlighted row against oldEquipId.
		if (ItemMenu.choosing) {
			if (ItemMenu.hasEquipped) {
				if (ItemMenu.equipIndex > 0) {
					ItemMenu.newEquipId = Integer.parseInt(ItemMenu.equipByType[ItemMenu.equipType][ItemMenu.equipIndex - 1][6]);
				} else {
					ItemMenu.newEquipId = -1;
				}
				ItemMenu.statDiff = ItemMenu.getStatDiff(ItemMenu.oldEquipId, ItemMenu.newEquipId);
			} else {
				if (ItemMenu.listSize > 0 && ItemMenu.equipIndex > 0) {
					ItemMenu.newEquipId = Integer.parseInt(ItemMenu.equipByType[ItemMenu.equipType][ItemMenu.equipIndex - 1][6]);
				} else {
					ItemMenu.newEquipId = -1;
				}
				ItemMenu.statDiff = ItemMenu.getStatDiff(ItemMenu.oldEquipId, ItemMenu.newEquipId);
			}
			// Backing out discards the preview and returns to the slot view.
			if (Input.isPressed(655360)) {
				Input.clear();
				ItemMenu.statDiff = new short[42];
				ItemMenu.initEquipment();
			}
			if (Input.isPressed(327680)) {
				Input.clear();
				// Confirming on the exit row acts like backing out. Otherwise a refused equip
				// raises the dialog and stays in choosing mode so the list stays under it; a
				// successful one rebuilds the lists and returns to the slot view.
				if (ItemMenu.equipIndex == 0) {
					ItemMenu.statDiff = new short[42];
					ItemMenu.initEquipment();
				} else {
					if (ItemMenu.player.equip(ItemMenu.newEquipId)) {
						ItemMenu.oldEquipId = ItemMenu.newEquipId;
					} else {
						ItemMenu.cannotEquip = true;
						return;
					}
				}
				ItemMenu.choosing = false;
				ItemMenu.buildItemLists();
				ItemMenu.statDiff = new short[42];
				ItemMenu.initEquipment();
			}
			return;
		}
		if (Input.isPressed(655360)) {
			Input.clear();
			// Outside choosing, back returns to the tab screen unless Game.lastState is 8 or 9, in
			// which case the game goes to state 8.
			if (Game.lastState != 9 && Game.lastState != 8)
				ItemMenu.pushState(0);
			else
				Game.setState((byte) 8);
		}
		if (Input.isPressed(327680)) {
			Input.clear();
			ItemMenu.choosing = true;
			// Starts choosing for the highlighted slot: slot 0 lists type 1, slot 1 type 2, slot 2
			// type 4. The list size is the candidate count plus the exit row, and oldEquipId comes
			// from column 5 of the slot row when it is filled.
			switch (ItemMenu.equipIndex) {
			case 0: // 护甲
				ItemMenu.equipType = 1;
				break;
			case 1: // 鞋子
				ItemMenu.equipType = 2;
				break;
			case 2:
				ItemMenu.equipType = 4;
				break;
			default:
				break;
			}
			if (ItemMenu.equippedIds[ItemMenu.equipIndex] < 0) {
				ItemMenu.hasEquipped = false;
				ItemMenu.listSize = (ItemMenu.equipByType[ItemMenu.equipType].length + 1);
				ItemMenu.oldEquipId = -1;
			} else {
				ItemMenu.hasEquipped = true;
				ItemMenu.listSize = (ItemMenu.equipByType[ItemMenu.equipType].length + 1);
				ItemMenu.oldEquipId = Integer.parseInt(ItemMenu.equippedInfo[ItemMenu.equipIndex][5]);
			}
			ItemMenu.equipScroll = 0;
			ItemMenu.equipIndex = 0;
		}
	}

	public static final void drawEquipment(Graphics g) {
		drawPanel(g, 2);
		int color2 = 0;
		// Each of the four readouts shows the current stat plus its preview difference: green for
		// a gain, red for a loss, white for none. The pairs are stats[9] with diff 6, stats[8]
		// with diff 5, stats[7] with diff 4 and stats[5] with diff 2. Example: stats[9] 30 and
		// diff -5 shows 25 in red.
		if (ItemMenu.statDiff[6] > 0) {
			color2 = 0xFF00;
		} else if (ItemMenu.statDiff[6] < 0) {
			color2 = 0xFF0000;
		} else {
			color2 = 0xFFFFFF;
		}
		UiLayout.drawText(g, (Game.players[0].stats[9] + ItemMenu.statDiff[6]) + "", 2, 18, 0, color2, -1, 18);
		int color3 = 0;
		if (ItemMenu.statDiff[5] > 0) {
			color3 = 0xFF00;
		} else if (ItemMenu.statDiff[5] < 0) {
			color3 = 0xFF0000;
		} else {
			color3 = 0xFFFFFF;
		}
		UiLayout.drawText(g, (Game.players[0].stats[8] + ItemMenu.statDiff[5]) + "", 2, 19, 0, color3, -1, 19);
		int color4 = 0;
		if (ItemMenu.statDiff[4] > 0) {
			color4 = 0xFF00;
		} else if (ItemMenu.statDiff[4] < 0) {
			color4 = 0xFF0000;
		} else {
			color4 = 0xFFFFFF;
		}
		UiLayout.drawText(g, (Game.players[0].stats[7] + ItemMenu.statDiff[4]) + "", 2, 20, 0, color4, -1, 20);
		int color5 = 0;
		if (ItemMenu.statDiff[2] > 0) {
			color5 = 0xFF00;
		} else if (ItemMenu.statDiff[2] < 0) {
			color5 = 0xFF0000;
		} else {
			color5 = 0xFFFFFF;
		}
		UiLayout.drawText(g, (Game.players[0].stats[5] + ItemMenu.statDiff[2]) + "", 2, 21, 0, color5, -1, 21);
		if (ItemMenu.choosing) {
			// While choosing, each readout also gets a marker for a positive or negative
			// difference; a zero difference draws none.
			if (ItemMenu.statDiff[6] > 0) {
				UiLayout.drawText(g, "T\u0103\u0301t", 2, 38, 0, 0xFF00, -1, 38);
			}
			if (ItemMenu.statDiff[6] < 0) {
				UiLayout.drawText(g, "0ut", 2, 38, 0, 0xFF0000, -1, 38);
			}
			if (ItemMenu.statDiff[5] > 0) {
				UiLayout.drawText(g, "T\u0103\u0301t", 2, 39, 0, 0xFF00, -1, 39);
			}
			if (ItemMenu.statDiff[5] < 0) {
				UiLayout.drawText(g, "0ut", 2, 39, 0, 0xFF0000, -1, 39);
			}
			if (ItemMenu.statDiff[4] > 0) {
				UiLayout.drawText(g, "T\u0103\u0301t", 2, 40, 0, 0xFF00, -1, 40);
			}
			if (ItemMenu.statDiff[4] < 0) {
				UiLayout.drawText(g, "0ut", 2, 40, 0, 0xFF0000, -1, 40);
			}
			if (ItemMenu.statDiff[2] > 0) {
				UiLayout.drawText(g, "T\u0103\u0301t", 2, 41, 0, 0xFF00, -1, 41);
			}
			if (ItemMenu.statDiff[2] < 0) {
				UiLayout.drawText(g, "0ut", 2, 41, 0, 0xFF0000, -1, 41);
			}
			// With no candidates of this type, only the highlighted exit row is drawn.
			if (ItemMenu.equipByType[ItemMenu.equipType].length == 0) {
				UiLayout.drawHighlight(g, 2, 24, new short[] { 0, 0 });
				UiLayout.drawText(g, "Thoa\u0301t", 2, 24, 0, 0xffffff, -1, 24);
				return;
			}
			// Visible row i shows list index i + equipScroll: index 0 is the exit row and index k
			// is candidate k - 1. The loop stops after the last candidate, and the highlight is
			// drawn before that check.
			for (int i = 0; i < 3; i++) {
				if ((i + ItemMenu.equipScroll) == ItemMenu.equipIndex) {
					UiLayout.drawHighlight(g, 2, 24 + i, new short[] { 0, 0 });
				}
				if ((i + ItemMenu.equipScroll) > ItemMenu.equipByType[ItemMenu.equipType].length) {
					break;
				}
				if (ItemMenu.hasEquipped) {
					if ((i + ItemMenu.equipScroll) == 0) {
						UiLayout.drawText(g, "Thoa\u0301t", 2, 24 + i, 0, 0xffffff, -1, 24);
					} else {
						UiLayout.drawText(g, "装备" + ItemMenu.equipByType[ItemMenu.equipType][i + ItemMenu.equipScroll - 1][0], 2, 24 + i, 0, 0xffffff, -1, 24);
					}
				} else {
					if ((i + ItemMenu.equipScroll) == 0) {
						UiLayout.drawText(g, "Thoa\u0301t", 2, 24 + i, 0, 0xffffff, -1, 24);
					} else {
						UiLayout.drawText(g, "装备" + ItemMenu.equipByType[ItemMenu.equipType][i + ItemMenu.equipScroll - 1][0], 2, 24 + i, 0, 0xffffff, -1, 24);
					}
				}
			}
			ItemMenu.drawGauge(g, 2, 36, ItemMenu.listSize, 3, ItemMenu.equipIndex, 0x3C2F20);
			UiLayout.drawText(g, ItemMenu.description, 2, 23, 17, 0, -1, 24 + ItemMenu.equipIndex);
			if (ItemMenu.cannotEquip) {
				Dialog.drawMessage(g, ItemMenu.cannotEquipMessage, null, "取消", 0xffffff, 0x000000);
			}
		} else {
			for (int i = 0; i < 3; i++) {
				// The slot view draws at most the three slot rows, each with its label and
				// equipped name.
				if (!(ItemMenu.equippedIds.length > (ItemMenu.equipScroll + i))) {
					break;
				}
				if ((i + ItemMenu.equipScroll) == ItemMenu.equipIndex) {
					UiLayout.drawHighlight(g, 2, 24 + i, new short[] { 0, 0 });
				}
				UiLayout.drawText(g, ItemMenu.equippedInfo[i + ItemMenu.equipScroll][1], 2, 29 + (i * 3), 0, 0xffffff, -1, 29);
				UiLayout.drawText(g, ItemMenu.slotNames[i + ItemMenu.equipScroll], 2, 27 + (i * 3), 0, 0xffffff, -1, 27);
			}
			// The slot's own description is drawn only for a filled slot.
			if (ItemMenu.equippedIds[ItemMenu.equipIndex] >= 0) {
				UiLayout.drawText(g, ItemMenu.equippedInfo[ItemMenu.equipIndex][2], 2, 23, 0, 0xffffff, -1, ItemMenu.equipIndex);
			}
			UiLayout.drawText(g, ItemMenu.description, 2, 23, 17, 0, -1, 24 + ItemMenu.equipIndex);
			ItemMenu.drawGauge(g, 2, 36, ItemMenu.listSize, 3, ItemMenu.equipIndex, 0x3C2F20);
		}
	}

	/*
	 * 描述信息界面刷新
	 */
	public static final void refreshDescription() {
		ItemMenu.description = " ";
		// While choosing, the candidate at equipIndex - 1 is looked up by its key column; the exit
		// row keeps the blank description.
		if (ItemMenu.choosing) {
			if (ItemMenu.equipIndex > 0) {
				Item item = (Item) Game.players[0].equipBag.get(ItemMenu.equipByType[ItemMenu.equipType][ItemMenu.equipIndex - 1][6] + "");
				if (item != null) {
					ItemMenu.description = item.getDescription();
				}
			}
		} else {
			// In the slot view, row 2 reads stats[31] (28 + 3) and rows 0 and 1 read stats[28] and
			// stats[29], matching initEquipment. A key with no bag entry keeps the blank.
			int i = ItemMenu.equipIndex == 2 ? 3 : ItemMenu.equipIndex;
			Item item = (Item) Game.players[0].equipBag.get(Game.players[0].stats[28 + i] + "");
			if (item != null) {
				ItemMenu.description = item.getDescription();
			}
		}
	}

	/**
	 * 出售道具信息初始化
	 */
	public static final void initSell() {
		// Closes both popups and puts the cursor at the top of tab 0 before rebuilding the lists.
		ItemMenu.quantityOpen = false;
		ItemMenu.sellMenuOpen = false;
		ItemMenu.sellIndex = 0;
		ItemMenu.sellScroll = 0;
		ItemMenu.sellTab = 0;
		ItemMenu.buildItemLists();
		ItemMenu.selectSellList(ItemMenu.sellTab);
	}

	/** 道具出售框架 */
	public static final void updateSell() {
		UiLayout.getRect(3, 22);
		// Each open dialog blocks the rest of the page until its dismiss code arrives.
		if (ItemMenu.cannotSell) {
			if (Input.isPressed(655360)) {
				Input.clear();
				ItemMenu.cannotSell = false;
			}
			return;
		}
		if (ItemMenu.useFailed) {
			if (Input.isPressed(655360)) {
				Input.clear();
				ItemMenu.useFailed = false;
			}
			return;
		}
		if (Input.isPressed(32768)) {
			ItemMenu.setMode((byte) 0);
			ItemMenu.pushState(11);
			return;
		}
		// Pulls the cursor back inside the list in case it shrank since the last frame.
		if (ItemMenu.sellIndex > (ItemMenu.sellCount - 1)) {
			ItemMenu.sellIndex = (ItemMenu.sellCount - 1);
		}
		if (ItemMenu.quantityOpen) {
			// Codes 4 and 8 step the amount with wrap between 1 and the row's count: with a count
			// of 5, stepping down from 1 gives 5, and stepping up from 5 gives 1.
			if (Input.isPressed(4)) {
				if (ItemMenu.sellAmount > 1) {
					ItemMenu.sellAmount--;
				} else {
					ItemMenu.sellAmount = Integer.parseInt(ItemMenu.sellList[ItemMenu.sellIndex][3]);
				}
			}
			if (Input.isPressed(8)) {
				if (ItemMenu.sellAmount < Integer.parseInt(ItemMenu.sellList[ItemMenu.sellIndex][3])) {
					ItemMenu.sellAmount++;
				} else {
					ItemMenu.sellAmount = 1;
				}
			}
			if (Input.isPressed(327680)) {
				Input.clear();
				// Tab 1 sells from the equipment bag and every other tab sells from the item bag,
				// by the key in column 6.
				switch (ItemMenu.sellTab) {
				case 1:
					// 出售
					ItemMenu.player.removeEquip(Integer.parseInt(ItemMenu.sellList[ItemMenu.sellIndex][6]), ItemMenu.sellAmount);
					break;
				default:
					ItemMenu.player.removeItem(Integer.parseInt(ItemMenu.sellList[ItemMenu.sellIndex][6]), ItemMenu.sellAmount);
					break;
				}
				// The payout is read from the old row before the lists are rebuilt, and pays half
				// the price with integer division: 3 at price 25 gives 75 / 2 = 37. selectSellList
				// sets the cursor to 0, so the saved position is restored and then clamped.
				int i = ItemMenu.sellIndex;
				ItemMenu.player.stats[13] += (ItemMenu.sellAmount * Integer.parseInt(ItemMenu.sellList[ItemMenu.sellIndex][4])) / 2;
				ItemMenu.buildItemLists();
				ItemMenu.selectSellList(ItemMenu.sellTab);
				ItemMenu.quantityOpen = false;
				ItemMenu.sellIndex = i;
				if (ItemMenu.sellIndex > (ItemMenu.sellCount - 1)) {
					ItemMenu.sellIndex = (ItemMenu.sellCount - 1);
				}
			}
			if (Input.isPressed(655360)) {
				Input.clear();
				ItemMenu.quantityOpen = false;
			}
			return;
		}
		if (ItemMenu.sellMenuOpen) {
			if (Input.isPressed(1) || Input.isPressed(2)) {
				// The popup has two options, so either vertical code toggles between them.
				ItemMenu.sellOption = ItemMenu.sellOption == 0 ? 1 : 0;
			}
			if (Input.isPressed(327680)) {
				Input.clear();
				switch (ItemMenu.sellOption) {
				case 0:
					// Uses the highlighted item from the item bag; if the use is refused, the
					// failure dialog opens and this popup stays open beneath it.
					int i = ItemMenu.sellIndex;
					int id = Integer.parseInt(ItemMenu.sellList[ItemMenu.sellIndex][6]);
					Item item = (Item) Game.players[0].itemBag.get(String.valueOf(id));
					if (!ItemMenu.player.useItem(item)) {
						ItemMenu.useFailed = true;
						return;
					}
					ItemMenu.buildItemLists();
					ItemMenu.selectSellList(ItemMenu.sellTab);
					ItemMenu.sellMenuOpen = false;
					ItemMenu.sellIndex = i;
					if (ItemMenu.sellIndex > (ItemMenu.sellCount - 1)) {
						ItemMenu.sellIndex = (ItemMenu.sellCount - 1);
					}
					break;
				// Option 1 opens the quantity popup starting at 1.
				case 1:
					ItemMenu.sellMenuOpen = false;
					ItemMenu.quantityOpen = true;
					ItemMenu.sellAmount = 1;
					break;
				}
			}
			if (Input.isPressed(655360)) {
				Input.clear();
				ItemMenu.sellMenuOpen = false;
			}
			return;
		}
		if (Input.isPressed(1)) {
			if (ItemMenu.sellIndex > 0) {
				ItemMenu.sellIndex--;
				// Same scrolling as the equipment list, but with a four-row window.
				if (ItemMenu.sellIndex < ItemMenu.sellScroll) {
					ItemMenu.sellScroll--;
				}
			}
		}
		if (Input.isPressed(2)) {
			if (ItemMenu.sellIndex < (ItemMenu.sellCount - 1)) {
				ItemMenu.sellIndex++;
				if ((ItemMenu.sellIndex - ItemMenu.sellScroll) == 4) {
					ItemMenu.sellScroll++;
				}
			}
		}
		// Codes 4 and 8 cycle the tab through 0..2 with wrap-around, and changing tabs puts the
		// cursor back at the top.
		if (Input.isPressed(4)) {
			if (ItemMenu.sellTab > 0) {
				ItemMenu.sellTab--;
			} else {
				ItemMenu.sellTab = 2;
			}
			ItemMenu.selectSellList(ItemMenu.sellTab);
			ItemMenu.sellScroll = 0;
			ItemMenu.sellIndex = 0;
		}
		if (Input.isPressed(8)) {
			if (ItemMenu.sellTab < 2) {
				ItemMenu.sellTab++;
			} else {
				ItemMenu.sellTab = 0;
			}
			ItemMenu.selectSellList(ItemMenu.sellTab);
			ItemMenu.sellScroll = 0;
			ItemMenu.sellIndex = 0;
		}
		if (Input.isPressed(327680)) {
			Input.clear();
			// Tab 0 opens the use/sell popup. The other tabs go straight to the quantity popup,
			// but only for a price above 0; otherwise the cannot-sell dialog opens.
			if (ItemMenu.sellCount > 0) {
				Item item = null;
				switch (ItemMenu.sellTab) {
				case 0: // 道具
					ItemMenu.sellMenuOpen = true;
					ItemMenu.sellOption = 0;
					break;
				case 1: // 装备
					item = (Item) Game.players[0].equipBag.get(ItemMenu.sellList[ItemMenu.sellIndex][6]);
					if (item.getPrice() > 0)
						ItemMenu.quantityOpen = true;
					else {
						ItemMenu.cannotSell = true;
						return;
					}
					ItemMenu.sellAmount = 1;
					break;
				case 2:
				case 3:
					item = (Item) Game.players[0].itemBag.get(ItemMenu.sellList[ItemMenu.sellIndex][6]);
					if (item.getPrice() > 0)
						ItemMenu.quantityOpen = true;
					else {
						ItemMenu.cannotSell = true;
						return;
					}
					ItemMenu.sellAmount = 1;
					break;
				}
			}
		}
		if (Input.isPressed(655360)) {
			Input.clear();
			ItemMenu.pushState(0);
		}
	}

	/**
	 * 出售界面
	 */
	public static final void drawSell(Graphics g) {
		int tabElement = (4 + ItemMenu.sellTab);
		// The active tab's element is given its selected frame and image just for this draw, and
		// the overrides are set back to -1 so later draws of panel 3 are not affected.
		UiLayout.setFrameOverride(3, tabElement, UiLayout.getSelectedFrame(3, tabElement));
		UiLayout.setImageOverride(3, tabElement, UiLayout.getSelectedImage(3, tabElement));
		drawPanel(g, 3);
		UiLayout.setFrameOverride(3, tabElement, (short) -1);
		UiLayout.setImageOverride(3, tabElement, (short) -1);
		// Up to four rows are drawn from sellScroll, each showing the name and the count column.
		for (int i = 0; i < 4; i++) {
			if (!(ItemMenu.sellCount > (ItemMenu.sellScroll + i))) {
				break;
			}
			if ((i + ItemMenu.sellScroll) == ItemMenu.sellIndex) {
				UiLayout.drawHighlight(g, 3, 22 + i, new short[] { 0, 0 });
			}
			UiLayout.drawText(g, ItemMenu.sellList[i + ItemMenu.sellScroll][0], 3, 27 + (i * 3), 0, 0xffffff, -1, 27);
			UiLayout.drawText(g, ItemMenu.sellList[i + ItemMenu.sellScroll][3], 3, 28 + (i * 3), 0, 0xffffff, -1, 28);
		}
		if (ItemMenu.sellCount > 0) {
			UiLayout.drawText(g, ItemMenu.sellList[ItemMenu.sellIndex][1], 3, 18, 17, 0, -1, ItemMenu.sellIndex);
			ItemMenu.drawGauge(g, 3, 39, ItemMenu.sellCount, 4, ItemMenu.sellIndex, 0x3C2F20);
		}
		if (ItemMenu.sellMenuOpen) {
			UiLayout.setFrameOverride(9, 2 + ItemMenu.sellOption, UiLayout.getSelectedFrame(9, 2 + ItemMenu.sellOption));
			UiLayout.setImageOverride(9, 2 + ItemMenu.sellOption, UiLayout.getSelectedImage(9, 2 + ItemMenu.sellOption));
			drawPanel(g, 9);
			UiLayout.setFrameOverride(9, 2 + ItemMenu.sellOption, (short) -1);
			UiLayout.setImageOverride(9, 2 + ItemMenu.sellOption, (short) -1);
		}
		if (ItemMenu.quantityOpen) {
			drawPanel(g, 12);
			UiLayout.drawText(g, "出售", 12, 6, 17, 0, -1, 6);
			UiLayout.drawText(g, ItemMenu.sellAmount + "", 12, 4, 17, 0, -1, 4);
			// The total is computed as in updateSell, amount times price over 2.
			UiLayout.drawText(g, (ItemMenu.sellAmount * Integer.parseInt(ItemMenu.sellList[ItemMenu.sellIndex][4]) / 2) + "", 12, 5, 17, 0, -1, 5);
		}
		if (ItemMenu.cannotSell) {
			Dialog.drawMessage(g, ItemMenu.cannotSellMessage, null, "Thoa\u0301t", 0xffffff, 0x000000);
		}
		if (ItemMenu.useFailed) {
			Dialog.drawMessage(g, ItemMenu.useFailedMessage, null, "Thoa\u0301t", 0xffffff, 0x000000);
		}
	}

	/*
	 * 出售道具相关
	 */
	public static final void selectSellList(int id) {
		// Tab 0 shows item type 0, tab 1 all equipment, tab 2 item type 4, and id 3 item type 1;
		// any other id keeps the previous list. The cursor is set to 0, so callers that keep their
		// position save it first.
		switch (id) {
		default:
			break;
		case 0:
			ItemMenu.sellList = ItemMenu.itemsByType[0];
			break;
		case 1:
			ItemMenu.sellList = ItemMenu.allEquipment;
			break;
		case 2:
			ItemMenu.sellList = ItemMenu.itemsByType[4];
			break;
		case 3:
			ItemMenu.sellList = ItemMenu.itemsByType[1];
			break;
		}
		ItemMenu.sellCount = ItemMenu.sellList.length;
		ItemMenu.sellIndex = 0;
	}

	/** 强化页面初始化 */
	public static final void initUpgrade() {
		// The image is loaded again on every entry to the page.
		ItemMenu.upgradeImage = Dialog.loadImage("ls", false);
		if (ItemMenu.upgradeItems == null) {
			return;
		}
		ItemMenu.notEnoughItems = false;
		ItemMenu.maxLevel = false;
		ItemMenu.upgraded = false;

		ItemMenu.checkUpgrade();
	}

	public static final void updateUpgrade() {
		// Open dialogs are handled in this order, and each blocks input until dismissed; closing
		// the success or failure dialog runs checkUpgrade again.
		if (ItemMenu.showSuccess) {
			if (Input.isPressed(655360)) {
				Input.clear();
				ItemMenu.checkUpgrade();
				ItemMenu.showSuccess = false;
			}
			return;
		}
		if (ItemMenu.showNotEnough) {
			if (Input.isPressed(655360)) {
				Input.clear();
				ItemMenu.showNotEnough = false;
			}
			return;
		}
		if (ItemMenu.showMaxLevel) {
			if (Input.isPressed(655360)) {
				Input.clear();
				ItemMenu.showMaxLevel = false;
			}
			return;
		}
		if (ItemMenu.showFailed) {
			if (Input.isPressed(655360)) {
				Input.clear();
				ItemMenu.showFailed = false;
				ItemMenu.checkUpgrade();
			}
			return;
		}
		if (ItemMenu.showLevelCapped) {
			if (Input.isPressed(655360)) {
				Input.clear();
				ItemMenu.showLevelCapped = false;
			}
			return;
		}
		// Opens the shop in ordinary mode, as on the other pages.
		if (Input.isPressed(32768)) {
			ItemMenu.setMode((byte) 0);
			ItemMenu.pushState(11);
			return;
		}
		if (Input.isPressed(655360)) {
			Input.clear();
			// Back goes to game state 8 when Game.lastState is 8 or 9; otherwise, if the page was
			// opened directly, it goes to game state 4 and clears that flag; in all other cases it
			// returns to the tab screen.
			if (Game.lastState != 9 && Game.lastState != 8) {
				if (Game.openedDirectly) {
					Game.setState((byte) 4);
					Game.openedDirectly = false;
				} else {
					ItemMenu.pushState(0);
				}
			} else {
				Game.setState((byte) 8);
			}
		}
		if (Input.isPressed(327680)) {
			Input.clear();
			// Confirm is refused by maximum level first, then missing materials, then the level
			// cap, and each refusal opens its dialog.
			if (ItemMenu.maxLevel) {
				ItemMenu.showMaxLevel = true;
				return;
			}
			if (ItemMenu.notEnoughItems) {
				ItemMenu.showNotEnough = true;
				return;
			}
			if (ItemMenu.levelCapped) {
				ItemMenu.showLevelCapped = true;
				return;
			}
			// At levels 9, 19, 29 and 39, the last step of each tier, confirm switches the game to
			// state 58 instead of upgrading here.
			if (Game.players[0].stats[32] == 9 || Game.players[0].stats[32] == 19 || Game.players[0].stats[32] == 29 || Game.players[0].stats[32] == 39) {
				Game.setState((byte) 58);
			} else {
				ItemMenu.upgraded = true;
				ItemMenu.showSuccess = true;
				ItemMenu.showFailed = false;
				// Each tier takes its own material and raises stats[8]: below 10, one of 4105 for
				// +3; below 20, two of 4106 for +4; below 30, three of 4107 for +5; below 40, four
				// of 4108 for +6. The appearance then follows the new level's tier. Example: level
				// 12 uses two of 4106, adds 4, and becomes 13 with appearance tier 1.
				if (Game.players[0].stats[32] <= 39) {
					if (Game.players[0].stats[32] < 10) {
						Game.players[0].removeItem(4105, 1);
						Game.players[0].stats[8] += 3;
					} else if (Game.players[0].stats[32] < 20) {
						Game.players[0].removeItem(4106, 2);
						Game.players[0].stats[8] += 4;
					} else if (Game.players[0].stats[32] < 30) {
						Game.players[0].removeItem(4107, 3);
						Game.players[0].stats[8] += 5;
					} else if (Game.players[0].stats[32] < 40) {
						Game.players[0].removeItem(4108, 4);
						Game.players[0].stats[8] += 6;
					}
					Game.players[0].stats[32]++;
					if (Game.players[0].stats[32] < 10) {
						Game.players[0].setAppearance(2, 0, 0);
					} else if (Game.players[0].stats[32] < 20) {
						Game.players[0].setAppearance(2, 1, 0);
					} else if (Game.players[0].stats[32] < 30) {
						Game.players[0].setAppearance(2, 2, 0);
					} else if (Game.players[0].stats[32] <= 40) {
						Game.players[0].setAppearance(2, 3, 0);
					}
				}
			}
			if (ItemMenu.upgraded) {
				ItemMenu.showSuccess = true;
				return;
			}
			ItemMenu.showFailed = true;
			return;
		}
		// With no confirm press, the flags are recomputed every frame so they follow changes to
		// the bag and to the level.
		ItemMenu.checkUpgrade();
	}

	public static final void drawUpgrade(Graphics g) {
		drawPanel(g, 4);
		String levelText = "";
		// Level 40 is shown with a marker instead of the number.
		if (Game.players[0].stats[32] == 40) {
			levelText = "顶";
		} else {
			levelText = "" + Game.players[0].stats[32];
		}
		TextDraw.drawString(g, "御神剑" + levelText + "0k", 120, 105, 17, 0);
		// The bonus shown is the running total of updateUpgrade's steps: 3 per level up to 30,
		// then 30 + 4 per level above 10, 70 + 5 per level above 20, and 120 + 6 per level above
		// 30. Example: level 23 shows 15 + 70 = 85. At level 40 none of these blocks draws.
		if (Game.players[0].stats[32] < 10) {
			TextDraw.drawString(g, "Nhanh1ti\u00ea\u0301n1c\u00e2\u0301p", 120, 150, 17, 0);
			TextDraw.drawString(g, "现有" + ItemMenu.itemCount + "B\u00e2\u0323t", 120, 170, 17, 0);
			TextDraw.drawString(g, "攻击力+" + (Game.players[0].stats[32] * 3), 120, 210, 17, 0);
			g.drawRegion(ItemMenu.upgradeImage, 46, 0, 21, 21, 0, 119, 86, 3);
		} else if (Game.players[0].stats[32] < 20) {
			TextDraw.drawString(g, "Nhanh2ti\u00ea\u0301n2c\u00e2\u0301p", 120, 150, 17, 0);
			TextDraw.drawString(g, "现有" + ItemMenu.itemCount + "B\u00e2\u0323t", 120, 170, 17, 0);
			TextDraw.drawString(g, "攻击力+" + ((Game.players[0].stats[32] - 10) * 4 + 30), 120, 210, 17, 0);
			g.drawRegion(ItemMenu.upgradeImage, 23, 0, 21, 21, 0, 119, 86, 3);
		} else if (Game.players[0].stats[32] < 30) {
			TextDraw.drawString(g, "Nhanh3ti\u00ea\u0301n3c\u00e2\u0301p", 120, 150, 17, 0);
			TextDraw.drawString(g, "现有" + ItemMenu.itemCount + "B\u00e2\u0323t", 120, 170, 17, 0);
			TextDraw.drawString(g, "攻击力+" + ((Game.players[0].stats[32] - 20) * 5 + 70), 120, 210, 17, 0);
			g.drawRegion(ItemMenu.upgradeImage, 69, 0, 21, 21, 0, 119, 86, 3);
		} else if (Game.players[0].stats[32] < 40) {
			TextDraw.drawString(g, "Nhanh4ti\u00ea\u0301n4c\u00e2\u0301p", 120, 150, 17, 0);
			TextDraw.drawString(g, "现有" + ItemMenu.itemCount + "B\u00e2\u0323t", 120, 170, 17, 0);
			TextDraw.drawString(g, "攻击力+" + ((Game.players[0].stats[32] - 30) * 6 + 120), 120, 210, 17, 0);
			g.drawRegion(ItemMenu.upgradeImage, 92, 0, 21, 21, 0, 119, 86, 3);
		}

		if (ItemMenu.showNotEnough) {
			Dialog.drawMessage(g, ItemMenu.notEnoughMessage, null, "Thoa\u0301t", 0xffffff, 0x000000);
		}
		if (ItemMenu.showSuccess) {
			Dialog.drawMessage(g, ItemMenu.successMessage, null, "Thoa\u0301t", 0xffffff, 0x000000);
		}
		if (ItemMenu.showMaxLevel) {
			Dialog.drawMessage(g, ItemMenu.maxLevelMessage, null, "Thoa\u0301t", 0xffffff, 0x000000);
		}
		if (ItemMenu.showFailed) {
			Dialog.drawMessage(g, ItemMenu.failedMessage, null, "Thoa\u0301t", 0xffffff, 0x000000);
		}
		if (ItemMenu.showLevelCapped) {
			Dialog.drawMessage(g, "\u0110\u1ec3 t\u0103ng c\u01b0\u1eddng\uff01", null, "Thoa\u0301t", 0xffffff, 0x000000);
		}
	}

	/*
	 * 强化判断
	 */
	public static final void checkUpgrade() {
		// 强化等级不能超过人物等级。
		ItemMenu.levelCapped = false;
		// Checked before the maximum-level return, so both flags can be set together.
		if (Game.players[0].stats[32] == Game.players[0].stats[0]) {
			ItemMenu.levelCapped = true;
		}
		// 满级？
		if (Game.players[0].stats[32] == 40) {
			ItemMenu.maxLevel = true;
			return;
		}
		// 等级判断。
		if (Game.players[0].stats[32] < 10) { // 1
			ItemMenu.itemsNeeded = 1;
			ItemMenu.itemCount = Game.players[0].countUpgradeItems(0);
		} else if (Game.players[0].stats[32] < 20) {// 2
			ItemMenu.itemsNeeded = 2;
			ItemMenu.itemCount = Game.players[0].countUpgradeItems(1);
		} else if (Game.players[0].stats[32] < 30) {// 3
			ItemMenu.itemsNeeded = 3;
			ItemMenu.itemCount = Game.players[0].countUpgradeItems(2);
		} else if (Game.players[0].stats[32] < 40) {// 4
			ItemMenu.itemsNeeded = 4;
			ItemMenu.itemCount = Game.players[0].countUpgradeItems(3);
		}
		// 材料不足。
		if (ItemMenu.itemsNeeded > ItemMenu.itemCount) {
			ItemMenu.notEnoughItems = true;
			return;
		}
		ItemMenu.notEnoughItems = false;
	}

	public static final void updateBack() {
		// Same exit rule as the other pages: game state 8 when Game.lastState is 8 or 9, otherwise
		// the tab screen.
		if (Input.isPressed(655360)) {
			Input.clear();
			if (Game.lastState == 9 || Game.lastState == 8) {
				Game.setState((byte) 8);
			} else {
				ItemMenu.pushState(0);
			}
		}
	}

	public static final void drawTasks(Graphics g) {
		ItemMenu.drawPanel(g, 6);
		TextDraw.drawString(g, "主线任务：", 55, 85, Graphics.TOP | Graphics.LEFT, 0x123456);
		// questTexts holds pairs: index 2 * questIndex is the title and the next index is the
		// detail. A null title shows a placeholder, and the detail is wrapped in a 125 by 50 box.
		if (Game.questTexts[Game.questIndex << 1] == null) {
			TextDraw.drawString(g, "暂时没任务", 55, 120, Graphics.TOP | Graphics.LEFT, 0x123456);
		} else {
			TextDraw.drawString(g, Game.questTexts[Game.questIndex << 1], 55, 120, Graphics.TOP | Graphics.LEFT, 0x123456);
		}
		Dialog.drawWrappedText(g, Game.questTexts[(Game.questIndex << 1) + 1], 55, 190, 125, 50);
	}

	public static final void setMode(byte i) {
		// The mode takes effect only on the next loadShopItems, which the shop's page setup calls.
		ItemMenu.shopMode = i;
	}

	/**
	 * 商店页面初始化。
	 */
	public static final void resetShop() {
		// Clears both dialogs and the buy popup and returns to the first shop tab before loading
		// its items.
		ItemMenu.noMoney = false;
		ItemMenu.bought = false;

		ItemMenu.buyPrice = 0;
		ItemMenu.buyAmount = 0;

		ItemMenu.buying = false;

		ItemMenu.shopTab = 0;
		ItemMenu.shopIndex = 0;
		ItemMenu.shopScroll = 0;

		ItemMenu.loadShopItems();
	}

	public static final void updateShop() {
		// Each result dialog blocks shop input until dismissed.
		if (ItemMenu.bought) {
			if (Input.isPressed(655360)) {
				Input.clear();
				ItemMenu.bought = false;
			}
			return;
		}
		if (ItemMenu.noMoney) {
			if (Input.isPressed(655360)) {
				Input.clear();
				ItemMenu.noMoney = false;
			}
			return;
		}
		if (ItemMenu.buying) {
			// The amount never drops below 1 but has no upper bound. The price is recomputed every
			// frame as base times amount times priceRate over 100: base 50, amount 3, rate 80
			// gives 120.
			if (Input.isPressed(4) && ItemMenu.buyAmount > 1) {
				ItemMenu.buyAmount--;
			}
			if (Input.isPressed(8)) {
				ItemMenu.buyAmount++;
			}
			ItemMenu.buyPrice = Integer.parseInt(ItemMenu.shopList[ItemMenu.shopIndex][4]) * ItemMenu.buyAmount * ItemMenu.priceRate / 100;
			if (Input.isPressed(327680)) {
				Input.clear();
				ItemMenu.buying = false;

				// If the total is more than stats[13], the purchase is refused with the no-money
				// dialog. Otherwise the total is deducted and the shop item is added once per
				// unit, to the item bag from tab 0 or the equipment bag from tab 1.
				if (ItemMenu.buyPrice > ItemMenu.player.stats[13]) {
					ItemMenu.noMoney = true;
				} else {
					ItemMenu.bought = true;
					ItemMenu.player.stats[13] -= ItemMenu.buyPrice;
					switch (ItemMenu.shopTab) {
					case 0:
						for (int i = 0; i < ItemMenu.buyAmount; i++) {
							ItemMenu.player.addItem(ItemMenu.shopItems[ItemMenu.shopIndex]);
						}
						break;
					case 1:
						for (int i = 0; i < ItemMenu.buyAmount; i++) {
							ItemMenu.player.addEquip(ItemMenu.shopItems[ItemMenu.shopIndex]);
						}
						break;
					}
				}
			}
			if (Input.isPressed(655360)) {
				Input.clear();
				ItemMenu.buying = false;
				ItemMenu.buyAmount = 0;
				ItemMenu.buyPrice = 0;
			}
			return;
		}

		// Either horizontal code switches between the two shop tabs and reloads the list with the
		// cursor at the top.
		if (Input.isPressed(4) || Input.isPressed(8)) {
			ItemMenu.shopTab = ItemMenu.shopTab == 0 ? 1 : 0;
			ItemMenu.loadShopItems();

			ItemMenu.shopScroll = 0;
			ItemMenu.shopIndex = 0;
		}
		if (Input.isPressed(1)) {
			if (ItemMenu.shopIndex > 0) {
				ItemMenu.shopIndex--;
				if (ItemMenu.shopIndex < ItemMenu.shopScroll) {
					ItemMenu.shopScroll--;
				}
			}
		}
		if (Input.isPressed(2)) {
			if (ItemMenu.shopIndex < (ItemMenu.shopCount - 1)) {
				ItemMenu.shopIndex++;
				// Same scrolling as the other lists, with a window of shopPageSize rows.
				if ((ItemMenu.shopIndex - ItemMenu.shopScroll) == shopPageSize) {
					ItemMenu.shopScroll++;
				}
			}
		}
		switch (ItemMenu.shopMode) {
		case 0:
			// 普通商店
			if (Input.isPressed(655360)) {
				Input.clear();
				// In ordinary mode, back from a directly opened shop clears the discount, returns
				// to Game.lastState and clears the flag; otherwise it returns to the tab screen.
				if (Game.openedDirectly) {
					if (Game.discount) {
						Game.discount = false;
					}
					Game.setState(Game.lastState);
					Game.openedDirectly = false;
				} else {
					ItemMenu.pushState(0);
				}
			}
			// Confirm opens the buy popup at one unit and returns so nothing else runs this frame.
			if (Input.isPressed(327680)) {
				Input.clear();
				ItemMenu.buyAmount = 1;
				ItemMenu.buying = true;
				return;
			}
			break;
		default:
			// 短代商店
			if (Input.isPressed(327680)) {
				Input.clear();
			}
			if (Input.isPressed(655360)) {
				Input.clear();
				ItemMenu.pushState(10);
			}
			break;
		}
	}

	public static final void drawShop(Graphics g) {
		Game.drawBackground(g, 0);
		drawPanel(g, 11);
		// The active tab is highlighted, and its marker image is drawn at a different position for
		// each tab.
		UiLayout.drawHighlight(g, 11, ItemMenu.shopTab + 10, null);
		switch (ItemMenu.shopTab) {
		case 0:
			g.drawImage(Game.buyTabImage, 57, 76, 0);
			break;
		case 1:
			g.drawImage(Game.sellTabImage, 95, 76, 0);
			break;
		}
		UiLayout.drawText(g, ItemMenu.player.stats[13] + "", 11, 28, 17, 0xffffff, -1, 28);
		// Draws up to shopPageSize rows from shopScroll, each with its name and an icon tile
		// placed by selectTile from column 5.
		for (int i = 0; i < shopPageSize; i++) {
			if (!(ItemMenu.shopCount > (ItemMenu.shopScroll + i))) {
				break;
			}
			if ((i + ItemMenu.shopScroll) == ItemMenu.shopIndex) {
				UiLayout.drawHighlight(g, 11, 23 + i, new short[] { 0, 0 });
			}
			UiLayout.drawText(g, ItemMenu.shopList[i + ItemMenu.shopScroll][0], 11, 31 + (i * 2), 0, 0xffffff, -1, 37);
			ItemMenu.selectTile(11, 30 + (i * 2), Integer.parseInt(ItemMenu.shopList[i + ItemMenu.shopScroll][5]));
			// Prices are hidden in mode 1; with a discount the row shows base times priceRate over
			// 100, otherwise the base price from column 4.
			if (ItemMenu.shopMode != 1) {
				if (!Game.discount) {
					UiLayout.drawText(g, ItemMenu.shopList[i + ItemMenu.shopScroll][4], 11, 40 + (i), 0, 0xffffff, -1, 40);
				} else {
					UiLayout.drawText(g, ((Integer.parseInt(ItemMenu.shopList[i + ItemMenu.shopScroll][4]) * ItemMenu.priceRate) / 100) + "", 11, 40 + (i), 0, 0xffffff, -1, 40);
				}
			}
		}
		if (ItemMenu.shopCount > 0) {
			UiLayout.drawText(g, ItemMenu.shopList[ItemMenu.shopIndex][1], 11, 19, 17, 0, -1, ItemMenu.shopIndex);
			ItemMenu.drawGauge(g, 11, 29, ItemMenu.shopCount, shopPageSize, ItemMenu.shopIndex, 0x3C2F20);
		}
		if (ItemMenu.buying) {
			if (ItemMenu.shopMode == 0) {
				drawPanel(g, 12);
				UiLayout.drawText(g, ItemMenu.shopList[ItemMenu.shopIndex][0], 12, 6, 17, 0, -1, 6);
				UiLayout.drawText(g, ItemMenu.buyAmount + "", 12, 4, 17, 0, -1, 4);
				UiLayout.drawText(g, ItemMenu.buyPrice + "", 12, 5, 17, 0, -1, 5);
			} else {
				System.out.println("短代商店");
			}
		}
		if (ItemMenu.bought) {
			Dialog.drawMessage(g, "\u8d2d\u4e70\u6210\u529f", null, "Thoa\u0301t", 0xffffff, -1);
		}
		if (ItemMenu.noMoney) {
			Dialog.drawMessage(g, "\u91d1\u94b1\u4e0d\u8db3", null, "Thoa\u0301t", 0xffffff, -1);
		}
	}

	public static final void loadShopItems() {
		// Items come from the current mode and tab, and the rate from the mode unless a discount
		// forces 80. Rows use buildItemLists' column layout, except that column 6 holds the item
		// id instead of a bag key.
		ItemMenu.shopItems = Item.getShopItems(ItemMenu.shopMode, (byte) ItemMenu.shopTab);
		ItemMenu.priceRate = Item.getPriceRate(ItemMenu.shopMode);
		if (Game.discount) {
			ItemMenu.priceRate = 80;
		}
		ItemMenu.shopCount = ItemMenu.shopItems.length;
		Vector rows = new Vector();
		for (int i = 0; i < ItemMenu.shopItems.length; i++) {
			Item item = ItemMenu.shopItems[i];
			Vector row = new Vector();
			row.addElement(item.getName());
			row.addElement(item.getDescription());
			row.addElement(item.getInfo());
			row.addElement(String.valueOf(item.data[2]));
			row.addElement(String.valueOf(item.getPrice()));
			row.addElement(String.valueOf(item.getIcon()));
			row.addElement(String.valueOf(item.getId()));
			row.addElement(String.valueOf(item.getQuality()));
			row.addElement(String.valueOf(item.getType()));
			row.addElement(String.valueOf(item.getValue(2)));
			row.addElement(String.valueOf(item.data[2]));
			rows.addElement(row);
		}
		ItemMenu.shopList = toStringMatrix(rows);
	}

}
