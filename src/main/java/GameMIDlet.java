/*
 * MIDlet entry: builds the game on the first start only, shows it and starts its loop; pause and
 * destroy stop the loop, and a later start resumes the same game on a new thread.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameMIDlet extends MIDlet {
	private Game game;

	protected void startApp() throws MIDletStateChangeException {
		if (this.game == null) {
			try {
				this.game = Game.create();
			} catch (IOException e) {
				throw new MIDletStateChangeException(e.toString());
			}
		}
		Display.getDisplay(this).setCurrent(this.game);
		this.game.start();
	}

	protected void pauseApp() {
		this.game.stop();
	}

	protected void destroyApp(boolean unconditional) {
		this.game.stop();
	}
}
