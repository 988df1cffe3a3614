import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The game on MicroEmulator's headless device, loaded as the MIDlet loads it, and keys
 * pressed as the canvas takes them, one frame each.
 */
final class HeadlessGame {
	/**
	 * These are raw codes that Game.keyPressed maps to the left and right soft-key bits.
	 */
	static final int CONFIRM = -6;

	static final int BACK = -7;

	static final int SHOP = Canvas.KEY_POUND;

	private static Game game;

	static Game start() throws Exception {
		// The device is set once per JVM, and later starts reuse it.
		if (DeviceFactory.getDevice() == null) {
			EmulatorContext context = new EmulatorContext() {
				private final DisplayComponent displayComponent = new NoUiDisplayComponent();

				private final InputMethod inputMethod = new J2SEInputMethod();

				private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

				private final FontManager fontManager = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() {
					return displayComponent;
				}

				public InputMethod getDeviceInputMethod() {
					return inputMethod;
				}

				public DeviceDisplay getDeviceDisplay() {
					return deviceDisplay;
				}

				public FontManager getDeviceFontManager() {
					return fontManager;
				}

				public InputStream getResourceAsStream(String name) {
					return HeadlessGame.class.getResourceAsStream(name);
				}

				public boolean platformRequest(String url) {
					return false;
				}
			};
			DeviceFactory.setDevice(DeviceImpl.create(context, HeadlessGame.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
		}
		// ItemMenu keeps static state between tests, so the tab is reset.
		ItemMenu.tabIndex = 0;
		// Game.create reloads every data file, giving each test a fresh hero.
		game = Game.create();
		return game;
	}

	/** Presses a key (a key code, or a game action such as Canvas.UP) and runs one frame. */
	static void press(int key) {
		// Negative values and SHOP are passed on as raw codes. Game actions become key codes, so
		// keyPressed's getGameAction maps them back.
		game.keyPressed(key < 0 || key == SHOP ? key : game.getKeyCode(key));
		// One frame runs per press, with no loop thread and no painting.
		Game.step();
	}

	/** From the tabs, opens the page of tab index tab. */
	static void openTab(int tab) {
		// Loops forever if the tab index is never reached.
		while (ItemMenu.tabIndex != tab) {
			press(Canvas.DOWN);
		}
		press(CONFIRM);
	}

	/** In the equipment page's choose view, moves down until piece id is highlighted. */
	static void choose(int id) {
		// Moves at least once. Loops forever if id is never highlighted.
		do {
			press(Canvas.DOWN);
		} while (ItemMenu.newEquipId != id);
	}
}
