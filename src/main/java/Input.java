/**
 * 按键状态。The canvas records each key as a bit; a frame sees the keys pressed before it
 * began: 1 up, 2 down, 4 left, 8 right, 0x8000 shop, 0x10000 fire, 0x40000 left soft key,
 * 0x80000 right soft key.
 */
public final class Input {
	/**
	 * pending collects presses from the event thread. pressed is the snapshot one frame reads.
	 */
	private static int pending;

	private static int pressed;

	public static final synchronized void press(int bit) {
		Input.pending |= bit;
	}

	/**
	 * 新的一帧：取出上一帧以来按下的键
	 */
	public static final synchronized void nextFrame() {
		// Synchronized with press, so no bit set between the copy and the reset is lost.
		Input.pressed = Input.pending;
		Input.pending = 0;
	}

	/**
	 * True if any bit of mask is set.
	 */
	public static final boolean isPressed(int mask) {
		return (Input.pressed & mask) != 0;
	}

	/**
	 * 清除本帧的按键，之后的判断不再看到它们
	 */
	public static final void clear() {
		Input.pressed = 0;
	}
}
