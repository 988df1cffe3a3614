/*
 * Holds the hero's numeric stats and two bags, items and equipment, each mapping an id string to
 * one Item whose data[2] is the count held. Loading reads a line-based file whose wear lines call
 * equip, which adds the piece's stats into stats[3..] and subtracts those of the piece it
 * replaces. useItem and the add and remove helpers keep counts in step, deleting an entry when its
 * count runs out.
 */
import java.io.IOException;
import java.util.Hashtable;

/**
 * 主角。stats: 0 等级, 4/5 生命, 6/7 法力, 8 攻击, 9 防御, 13 金钱, 14 属性点,
 * 27 到 31 类型 0 到 4 的已装备编号 (-1 为无), 32 武器强化等级。
 * 背包以编号字符串为键，每个编号一个 Item，数量在 data[2]。
 */
public final class Player {
	/**
	 * equip treats any slot value of 0 or more as a worn id, so an empty slot needs -1 from the
	 * stats line.
	 */
	public int[] stats = new int[33];

	public Hashtable itemBag = new Hashtable();

	public Hashtable equipBag = new Hashtable();

	/** 外观：部位 -> {样式, 颜色} */
	private final int[][] appearance = new int[3][2];

	/**
	 * 读取主角：stats 各项 / item 编号 数量 / equip 编号 数量 / wear 编号
	 */
	public static final Player load(String name) throws IOException {
		Player player = new Player();
		String[] lines = Loader.readLines(name);
		for (int i = 0; i < lines.length; i++) {
			String[] f = Loader.split(lines[i], ' ');
			if (f[0].equals("stats")) {
				// Overwrites entries from index 0 in order, so a stats line must come before the
				// wear lines whose added stats it would otherwise replace.
				for (int j = 1; j < f.length; j++) {
					player.stats[j - 1] = Integer.parseInt(f[j]);
				}
			} else if (f[0].equals("item")) {
				player.itemBag.put(f[1], Item.create(Integer.parseInt(f[1]), Integer.parseInt(f[2])));
			} else if (f[0].equals("equip")) {
				player.equipBag.put(f[1], Item.create(Integer.parseInt(f[1]), Integer.parseInt(f[2])));
			} else if (f[0].equals("wear")) {
				player.equip(Integer.parseInt(f[1]));
			}
		}
		return player;
	}

	public final Item getEquip(int id) {
		return (Item) this.equipBag.get(String.valueOf(id));
	}

	/**
	 * 穿上装备：换下同类型的旧装备并换算属性；等级不够时返回 false
	 */
	public final boolean equip(int id) {
		Item item = this.getEquip(id);
		// Only a level check; the piece must be in equipBag, or getEquip returns null.
		if (item.getValue(6) > this.stats[0]) {
			return false;
		}
		int slot = 27 + item.getType();
		// The old piece is subtracted first; re-equipping the worn id subtracts and re-adds the
		// same values, a net change of zero.
		if (this.stats[slot] >= 0) {
			this.addStats(this.getEquip(this.stats[slot]).getStats(), -1);
		}
		this.addStats(item.getStats(), 1);
		this.stats[slot] = id;
		return true;
	}

	private void addStats(short[] values, int sign) {
		for (int i = 0; i < values.length; i++) {
			// values[i] lands on stats[i + 3], e.g. values[1] on stats[4] (life) and values[3] on
			// stats[6] (mana).
			this.stats[i + 3] += sign * values[i];
		}
	}

	/**
	 * 使用道具：恢复生命、法力 (不超过上限)，用掉一个；无可恢复时返回 false
	 */
	public final boolean useItem(Item item) {
		short[] values = item.getStats();
		// Refused only when neither stat can rise: a positive amount is useless when that stat
		// already sits at its maximum.
		if ((values[1] <= 0 || this.stats[4] >= this.stats[5]) && (values[3] <= 0 || this.stats[6] >= this.stats[7])) {
			ItemMenu.useFailedMessage = "生命法力已满，无需使用！";
			return false;
		}
		// Capped at the maximum: life 90 of 100 plus 60 becomes 100.
		this.stats[4] = Math.min(this.stats[4] + values[1], this.stats[5]);
		this.stats[6] = Math.min(this.stats[6] + values[3], this.stats[7]);
		// The item must be in itemBag under its id; one unit is consumed.
		this.removeItem(item.getId(), 1);
		return true;
	}

	public final void removeItem(int id, int n) {
		Player.remove(this.itemBag, id, n);
	}

	public final void removeEquip(int id, int n) {
		Player.remove(this.equipBag, id, n);
	}

	private static void remove(Hashtable bag, int id, int n) {
		Item item = (Item) bag.get(String.valueOf(id));
		// The count drops by n and the entry goes at 0 or below, so the bag never keeps a
		// non-positive count.
		item.data[2] -= n;
		if (item.data[2] <= 0) {
			bag.remove(String.valueOf(id));
		}
	}

	public final void addItem(Item item) {
		Player.add(this.itemBag, item);
	}

	public final void addEquip(Item item) {
		Player.add(this.equipBag, item);
	}

	private static void add(Hashtable bag, Item item) {
		// Adds exactly one unit whatever the given item's count, and stores a fresh copy, so the
		// caller's instance, such as a shop entry, is never held or changed.
		Item held = (Item) bag.get(String.valueOf(item.getId()));
		if (held == null) {
			bag.put(String.valueOf(item.getId()), Item.create(item.getId(), 1));
		} else {
			held.data[2]++;
		}
	}

	/**
	 * 持有的强化材料 4105 + band 的数量
	 */
	public final int countUpgradeItems(int band) {
		// Bands map to ids 4105 to 4108 as in Item.load; band 2 is 4107.
		Item item = (Item) this.itemBag.get(String.valueOf(4105 + band));
		return item == null ? 0 : item.data[2];
	}

	public final void setAppearance(int part, int style, int color) {
		this.appearance[part][0] = style;
		this.appearance[part][1] = color;
	}
}
