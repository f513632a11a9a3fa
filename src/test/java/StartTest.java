/*
 * Checks a first start from the opening screen to the title, the default ranking store, and the
 * first board after FIRE. It also checks that pausing and resuming the MIDlet keeps the same game
 * and adds no thread.
 */
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest {

	@Test
	public void logoGivesWayToTitleWithDefaultRankingAndFireStartsAFilledBoard() throws Exception {
		PuzzleGame.elapsed = 0; // as on the phone's first start
		Puzzle midlet = MidletHarness.restart();
		// State 0 comes first and gives way to the title menu, state 1, on its own. Painting each
		// scene onto a 176 × 208 image checks that it draws.
		assertEquals(0, midlet.sceneManager.gameScene.state);
		MidletHarness.waitFor(() -> midlet.sceneManager.gameScene.state == 1);
		Image screen = Image.createImage(176, 208);
		midlet.sceneManager.paintScene(screen.getGraphics()); // throws where the art is missing

		RecordStoreHelper store = new RecordStoreHelper();
		// A new store is seeded with ten entries: record 1 holds score 500000 and record 10 holds
		// 1500, each as six digits after a five-byte name.
		assertEquals(10, store.getNumRecords("ranking"));
		assertArrayEquals(new byte[] {15, 11, 2, 15, 25, 5, 0, 0, 0, 0, 0}, Arrays.copyOf(store.readRecord("ranking", 1), 11));
		assertArrayEquals(new byte[] {23, 9, 14, 5, 0, 0, 0, 1, 5, 0, 0}, Arrays.copyOf(store.readRecord("ranking", 10), 11));

		MidletHarness.action(Canvas.FIRE);
		MidletHarness.waitFor(() -> midlet.sceneManager.currentScene == 5);
		GameBoard game = midlet.sceneManager.boardScene;
		midlet.sceneManager.paintScene(screen.getGraphics());
		synchronized (midlet.sceneManager) {
			// A new board starts in phase 1 with rows 0 to 3 empty and every cell of rows 4 to 9
			// holding a colour from 1 to 7.
			assertEquals(1, game.phase);
			for (int i = 0; i < 7; i++)
				for (int j = 0; j < 10; j++) {
					if (j < 4)
						assertEquals(0, game.cells[i][j].undoCount);
					else
						assertTrue(game.cells[i][j].moveLimit >= 1 && game.cells[i][j].moveLimit <= 7);
				}
		}
	}

	@Test
	public void resumeKeepsTheGameInProgressAndItsOneLoop() throws Exception {
		GameBoard game = MidletHarness.game();
		Puzzle midlet = MidletHarness.midlet;
		// Equal live-thread counts before and after show that startApp on resume starts no second
		// loop.
		int threads = Thread.activeCount();
		MIDletAccess access = MIDletBridge.getMIDletAccess(midlet); // as the phone window does when iconified and restored
		access.pauseApp();
		access.startApp();
		assertSame(game, midlet.sceneManager.boardScene);
		assertEquals(threads, Thread.activeCount());
	}
}
