/*
 * Loads item definitions, shop lists and shop price rates from one text resource into static
 * tables, and makes independent item instances from the definitions. Shop pages hold the
 * definition objects themselves, while Player bags hold copies from create, each with its own data
 * array but sharing name, texts and stats. load also fills ItemMenu.upgradeItems.
 */
import java.io.IOException;
import java.util.Hashtable;

/**
 * 物品。data: 0 编号, 1 类型 (0 到 4), 2 数量, 3 价格, 4 图标, 5 品质, 6 需要等级。
 * getStats()[i] 为穿戴或使用时加到人物 stats[i + 3] 上的值。
 */
public final class Item {
	/**
	 * Indexed as in the class comment; data[2] is the count, which load sets to 1 for definitions.
	 */
	public int[] data;

	private String name;

	private String description;

	private String info;

	private short[] stats;

	/** 物品定义：编号 -> Item */
	private static final Hashtable items = new Hashtable();

	/** 商店列表："模式|页" -> Item[] */
	private static final Hashtable shops = new Hashtable();

	/** 商店价格比例：模式 -> 百分比 */
	private static final Hashtable priceRates = new Hashtable();

	/**
	 * 读取物品定义和商店列表：
	 * item|编号|类型|价格|图标|品质|需要等级|七项属性|名称|描述|说明，shop|模式|页|编号,...，rate|模式|百分比
	 */
	public static final void load(String name) throws IOException {
		String[] lines = Loader.readLines(name);
		for (int i = 0; i < lines.length; i++) {
			String[] f = Loader.split(lines[i], '|');
			if (f[0].equals("item")) {
				Item item = new Item();
				item.data = new int[7];
				for (int j = 0; j < 7; j++) {
					// Fields shift by one: data[0] and data[1] come from f[1] and f[2], data[2] is
					// forced to 1, and data[3..6] read f[3..6], so the price is f[3].
					item.data[j] = j == 2 ? 1 : Integer.parseInt(f[j < 2 ? j + 1 : j]);
				}
				String[] values = Loader.split(f[7], ',');
				item.stats = new short[values.length];
				for (int j = 0; j < values.length; j++) {
					item.stats[j] = Short.parseShort(values[j]);
				}
				item.name = f[8];
				item.description = f[9];
				item.info = f[10];
				Item.items.put(f[1], item);
			} else if (f[0].equals("shop")) {
				String[] ids = Loader.split(f[3], ',');
				Item[] list = new Item[ids.length];
				for (int j = 0; j < ids.length; j++) {
					list[j] = (Item) Item.items.get(ids[j]);
				}
				// Ids must be defined by earlier item lines, or the slot is left null; the key for
				// mode 0, page 1 is "0|1", matching getShopItems.
				Item.shops.put(f[1] + "|" + f[2], list);
			} else if (f[0].equals("rate")) {
				Item.priceRates.put(f[1], Integer.valueOf(f[2]));
			}
		}
		// 强化材料 4105 到 4108
		ItemMenu.upgradeItems = new Item[4];
		for (int i = 0; i < 4; i++) {
			// Looked up by string key like every item line; a missing id leaves a null entry.
			ItemMenu.upgradeItems[i] = (Item) Item.items.get(String.valueOf(4105 + i));
		}
	}

	/**
	 * 新建 count 个编号为 id 的物品
	 */
	public static final Item create(int id, int count) {
		// The definition must exist. The copy gets its own data array, so changing its count
		// leaves the definition alone, but stats is the same array.
		Item def = (Item) Item.items.get(String.valueOf(id));
		Item item = new Item();
		item.data = new int[def.data.length];
		System.arraycopy(def.data, 0, item.data, 0, def.data.length);
		item.data[2] = count;
		item.name = def.name;
		item.description = def.description;
		item.info = def.info;
		item.stats = def.stats;
		return item;
	}

	public static final Item[] getShopItems(byte mode, byte tab) {
		// A byte plus "|" concatenates decimal text, e.g. mode 2, tab 0 gives "2|0"; an unknown
		// pair returns null.
		return (Item[]) Item.shops.get(mode + "|" + tab);
	}

	public static final int getPriceRate(byte mode) {
		// Needs a rate line for mode; otherwise the null lookup result fails on intValue.
		return ((Integer) Item.priceRates.get(String.valueOf(mode))).intValue();
	}

	public final int getId() {
		return this.data[0];
	}

	public final int getType() {
		return this.data[1];
	}

	public final int getPrice() {
		return this.data[3];
	}

	public final int getIcon() {
		return this.data[4];
	}

	public final int getQuality() {
		return this.data[5];
	}

	/**
	 * Raw data access; index 6 is the required level that Player.equip checks.
	 */
	public final int getValue(int i) {
		return this.data[i];
	}

	public final String getName() {
		return this.name;
	}

	public final String getDescription() {
		return this.description;
	}

	public final String getInfo() {
		return this.info;
	}

	public final short[] getStats() {
		return this.stats;
	}
}
