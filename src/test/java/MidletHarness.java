import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

// Starts the real MIDlet headless in MicroEmulator and sends it keys on the emulator's event thread.
class MidletHarness {
	static Puzzle midlet;

	static Puzzle start() {
		// Restarts also when the emulator runs another MIDlet, as after the menu's Exit.
		if (midlet == null || MIDletBridge.getCurrentMIDlet() != midlet) {
			restart();
		}
		return midlet;
	}

	// a new MIDlet, with a new record store
	static Puzzle restart() {
		// --rms memory gives every restart an empty record store. --appclassloader system loads
		// Puzzle from the test classpath, so the cast below works and tests share its static
		// fields.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Puzzle"});
		midlet = (Puzzle) MIDletBridge.getCurrentMIDlet();
		// The canvas and title scene are set only after startup, and tests use both at once.
		waitFor(() -> midlet.gameCanvas != null && midlet.sceneManager.gameScene != null);
		return midlet;
	}

	// runs on the event thread, holding the lock that the game's update holds
	static void onEventThread(Runnable r) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// callSerially queues behind pending key events, and the latch makes the caller wait until
		// r has run.
		Display.getDisplay(midlet).callSerially(() -> {
			synchronized (midlet.sceneManager) {
				r.run();
			}
			done.countDown();
		});
		done.await();
	}

	static void press(int keyCode) throws InterruptedException {
		onEventThread(() -> midlet.gameCanvas.keyPressed(keyCode));
	}

	static void action(int gameAction) throws InterruptedException {
		press(midlet.gameCanvas.getKeyCode(gameAction));
	}

	static void waitFor(BooleanSupplier condition) {
		// Polls every 5 ms and fails after 30 s. The condition runs without the lock.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(5); } catch (InterruptedException e) { }
		}
	}

	// the title scene in its menu, on Start
	static PuzzleGame title() throws InterruptedException {
		start();
		onEventThread(() -> {
			// Skips the logo and puts the menu on Start (index 0).
			midlet.sceneManager.switchScene(1);
			midlet.sceneManager.gameScene.state = 1;
			midlet.sceneManager.gameScene.index = 0;
		});
		return midlet.sceneManager.gameScene;
	}

	// a game from level 1, started from the title
	static GameBoard game() throws InterruptedException {
		title();
		action(Canvas.FIRE);
		// Scene 5 is the board.
		waitFor(() -> midlet.sceneManager.currentScene == 5);
		return midlet.sceneManager.boardScene;
	}

	// rows 0 to 8, the last string being row 8: '.' empty, 1 to 7 a tile of that colour; row 9, the incoming row, stays
	static void board(GameBoard game, String... rows) {
		synchronized (midlet.sceneManager) {
			for (int j = 0; j < 9; j++)
				for (int i = 0; i < 7; i++) {
					SessionState cell = game.cells[i][j];
					cell.reset();
					// 20 pixels per cell puts every tile at rest in its place.
					cell.cursorX = 20 * i;
					cell.cursorY = 20 * j;
					// Aligns the last string to row 8: with 4 strings, k is 0 at row 5 and rows 0
					// to 4 are emptied.
					int k = j - (9 - rows.length);
					if (k >= 0 && rows[k].charAt(i) != '.') {
						cell.moveLimit = rows[k].charAt(i) - '0';
						cell.undoCount = 1;
					}
				}
			game.slideOffset = 0;
			game.horDelay = 1;
			// Dropping pending states and effects stops anything from the old board acting on the
			// new one.
			game.stateA.removeAllElements();
			game.effects.removeAllElements();
		}
	}
}
