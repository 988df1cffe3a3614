/*
 * Runs the game: create loads items, hero, layout and quest text, then opens the item menu, and a
 * thread calls step and repaints about every 50 ms. All game state is static, so step and paint
 * read Game.state to choose between the item menu and a plain framed screen whose left soft key
 * reopens the menu. keyPressed turns key codes into Input bits, which step takes once per frame.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画布与主循环，240x320 全屏。
 */
public final class Game extends Canvas implements Runnable {
	public static final int WIDTH = 240;

	public static final int HEIGHT = 320;

	/** 物品菜单所在的游戏状态 */
	public static final byte STATE_MENU = 6;

	public static Player[] players;

	public static byte state;

	public static byte lastState;

	public static boolean openedDirectly;

	public static boolean discount;

	/** 任务文字：标题、内容成对存放 */
	public static String[] questTexts;

	public static int questIndex = 0;

	public static Image buyTabImage;

	public static Image sellTabImage;

	/** 商店光标的图片 */
	public static String cursorData = "cursor";

	/** 主循环线程，置空即停止 */
	private volatile Thread thread;

	private Game() {
		this.setFullScreenMode(true);
	}

	/**
	 * 读取游戏数据 (主角、物品、布局、任务、图片)，打开物品菜单
	 */
	public static final Game create() throws IOException {
		// Items must load first: Player.load builds its bag entries with Item.create, which looks
		// up these definitions.
		Item.load("/items.txt");
		Game.players = new Player[] { Player.load("/hero.txt") };
		UiLayout.load("/layout.txt");
		Game.questTexts = Loader.readLines("/quests.txt");
		Game.questIndex = 0;
		Game.buyTabImage = Dialog.loadImage("buytab", true);
		Game.sellTabImage = Dialog.loadImage("selltab", true);
		Game game = new Game();
		Game.openMenu();
		return game;
	}

	/**
	 * Sets the menu state before calling ItemMenu.pushState(0), so lastState records the state the
	 * menu was opened from.
	 */
	public static final void openMenu() {
		Game.setState(Game.STATE_MENU);
		ItemMenu.pushState(0);
	}

	/**
	 * Keeps the previous state in lastState; passing the current state makes both fields equal.
	 */
	public static final void setState(byte next) {
		Game.lastState = Game.state;
		Game.state = next;
	}

	/**
	 * 一帧的逻辑：其他状态下左软键回到物品菜单
	 */
	public static final void step() {
		// Latches the keys pressed since the previous frame; every isPressed check below sees this
		// snapshot.
		Input.nextFrame();
		if (Game.state == Game.STATE_MENU) {
			ItemMenu.update();
		} else if (Input.isPressed(0x40000)) {
			// Empties the snapshot before switching, so nothing else this frame reacts to the same
			// press.
			Input.clear();
			Game.openMenu();
		}
	}

	/**
	 * Outside the menu, a plain background with a double frame and a 菜单 label over the left soft
	 * key, the key step watches.
	 */
	protected void paint(Graphics g) {
		if (Game.state == Game.STATE_MENU) {
			ItemMenu.render(g);
		} else {
			Game.drawBackground(g, 0);
			Game.drawFrame(g);
			g.setFont(Fonts.normal);
			Game.drawSoftKeys(g, null, "菜单", null, 0xCFFF);
		}
	}

	/**
	 * Each start makes a new thread; an older thread's loop ends because the field no longer
	 * refers to it.
	 */
	public final void start() {
		this.thread = new Thread(this);
		this.thread.start();
	}

	public final void stop() {
		this.thread = null;
	}

	public void run() {
		// Loops only while this thread is the one stored, so stop (which nulls the field) or a
		// later start ends it after its current frame.
		while (this.thread == Thread.currentThread()) {
			long begin = System.currentTimeMillis();
			Game.step();
			this.repaint();
			this.serviceRepaints();
			// Aims at 50 ms per frame: a frame that took 30 ms sleeps 20 ms, and one over 50 ms
			// does not sleep.
			long left = 50 - (System.currentTimeMillis() - begin);
			if (left > 0) {
				try {
					Thread.sleep(left);
				} catch (InterruptedException e) {
					// An interrupt ends the loop outright.
					return;
				}
			}
		}
	}

	protected void keyPressed(int keyCode) {
		// Raw codes are checked first, so both soft keys and # map to their bits before any
		// game-action mapping; unmapped keys are ignored.
		switch (keyCode) {
		case -6:
			Input.press(0x40000);
			return;
		case -7:
			Input.press(0x80000);
			return;
		case Canvas.KEY_POUND:
			Input.press(0x8000);
			return;
		}
		switch (this.getGameAction(keyCode)) {
		case Canvas.UP:
			Input.press(1);
			break;
		case Canvas.DOWN:
			Input.press(2);
			break;
		case Canvas.LEFT:
			Input.press(4);
			break;
		case Canvas.RIGHT:
			Input.press(8);
			break;
		case Canvas.FIRE:
			Input.press(0x10000);
			break;
		}
	}

	public static final void drawBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, Game.WIDTH, Game.HEIGHT);
	}

	/**
	 * Two outlines, the second inset by 2 px; each width minus one keeps the outline inside the
	 * intended span.
	 */
	public static final void drawFrame(Graphics g) {
		g.setColor(0x806040);
		g.drawRect(0, 0, Game.WIDTH - 1, Game.HEIGHT - 1);
		g.drawRect(2, 2, Game.WIDTH - 5, Game.HEIGHT - 5);
	}

	/**
	 * 软键文字：中间、左、右 (null 不画)
	 */
	public static final void drawSoftKeys(Graphics g, String center, String left, String right, int color) {
		// Labels are bottom-anchored 4 px above the screen edge, and 6 px in from the sides.
		if (center != null) {
			TextDraw.drawString(g, center, Game.WIDTH / 2, Game.HEIGHT - 4, Graphics.BOTTOM | Graphics.HCENTER, color);
		}
		if (left != null) {
			TextDraw.drawString(g, left, 6, Game.HEIGHT - 4, Graphics.BOTTOM | Graphics.LEFT, color);
		}
		if (right != null) {
			TextDraw.drawString(g, right, Game.WIDTH - 6, Game.HEIGHT - 4, Graphics.BOTTOM | Graphics.RIGHT, color);
		}
	}
}
