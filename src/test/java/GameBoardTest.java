/*
 * Drives a level-1 board through the emulator harness and checks cursor movement, tile swaps,
 * matching, falling, chain and sequence scoring, raising the stack and the pause menu. Each test
 * lays out rows with MidletHarness.board, which gives a tile undoCount 1 and its colour digit as
 * moveLimit. Cells are read under the sceneManager lock, so the game's update cannot run mid-read.
 * Checks that must see an in-between state run inside onEventThread, in the same locked block as
 * the key press, because the next update would already have moved it on.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class GameBoardTest {

	/**
	 * Returns {undoCount, moveLimit} for column i, row j; the lock keeps both values from the same
	 * frame.
	 */
	static int[] cell(GameBoard game, int i, int j) {
		synchronized (MidletHarness.midlet.sceneManager) {
			return new int[] {game.cells[i][j].undoCount, game.cells[i][j].moveLimit};
		}
	}

	/**
	 * Sends the game action the given number of times, each as its own key press on the event
	 * thread.
	 */
	static void press(int times, int gameAction) throws InterruptedException {
		for (int k = 0; k < times; k++)
			MidletHarness.action(gameAction);
	}

	@Test
	public void arrowsMoveTheCursorToTheEdgesAndFireSwapsTheTwoTiles() throws Exception {
		GameBoard game = MidletHarness.game();
		MidletHarness.board(game, "1212121");
		// Each run sends more presses than needed, so these checks find where the cursor stops:
		// column 0 to 5 and row 0 to 8.
		press(4, Canvas.LEFT);
		assertEquals(0, game.cursX);
		press(6, Canvas.RIGHT);
		assertEquals(5, game.cursX);
		press(5, Canvas.UP);
		assertEquals(0, game.cursY);
		press(9, Canvas.DOWN);
		assertEquals(8, game.cursY);
		// Leaves the cursor on column 0 of row 8, so FIRE swaps cells (0,8) and (1,8) of the row
		// "1212121".
		press(5, Canvas.LEFT);

		int[] slide = new int[2];
		MidletHarness.onEventThread(() -> {
			MidletHarness.midlet.gameCanvas.keyPressed(MidletHarness.midlet.gameCanvas.getKeyCode(Canvas.FIRE));
			slide[0] = game.cells[0][8].cursorX;
			slide[1] = game.cells[1][8].cursorX;
		});
		// Right after the press the two cells have traded colours and show undoCount 2, and each
		// still sits at the other's x (20 and 0), so the slide has not run yet.
		assertArrayEquals(new int[] {20, 0}, slide);
		assertArrayEquals(new int[] {2, 2}, cell(game, 0, 8));
		assertArrayEquals(new int[] {2, 1}, cell(game, 1, 8));
		// Once both are back to undoCount 1 the slide is over, and each cell sits at its own
		// column's x, 20 * i.
		MidletHarness.waitFor(() -> cell(game, 0, 8)[0] == 1 && cell(game, 1, 8)[0] == 1);
		assertEquals(0, game.cells[0][8].cursorX);
		assertEquals(20, game.cells[1][8].cursorX);
	}

	@Test
	public void threeAlikeAndFourInSequenceVanishTheTilesAboveFallAndTheScoreGrows() throws Exception {
		GameBoard game = MidletHarness.game();
		MidletHarness.board(game,
				"...1..1",
				"..326.2",
				"5.336.3",
				"1117654");
		// Matched tiles show undoCount 4. Row 8 is 1,1,1 (three alike) then 7,6,5,4 (four in
		// sequence), column 4 has 6,6,6 in rows 6 to 8, and column 6 runs 1,2,3,4 down rows 5 to
		// 8: twelve tiles in all.
		MidletHarness.waitFor(() -> cell(game, 0, 8)[0] == 4);
		int[][] matched = {{0, 8}, {1, 8}, {2, 8}, {3, 8}, {4, 8}, {5, 8}, {6, 8}, {4, 6}, {4, 7}, {6, 5}, {6, 6}, {6, 7}};
		for (int[] c : matched)
			assertEquals(4, cell(game, c[0], c[1])[0]);
		int[][] left = {{0, 7}, {2, 6}, {2, 7}, {3, 5}, {3, 6}, {3, 7}}; // two alike, a broken sequence
		for (int[] c : left)
			assertEquals(1, cell(game, c[0], c[1])[0]);

		MidletHarness.waitFor(() -> game.displayScore == 1200); // 12 tiles at clearScores[6]
		assertEquals(1200, game.targetScore);
		// After the fall the 5 at (0,7) lands on (0,8), and column 2's 3,3 drop to rows 7 and 8.
		// Column 3's 1,2,3 shift down one, leaving row 5 empty, and column 6, matched whole, is
		// empty.
		assertArrayEquals(new int[] {1, 5}, cell(game, 0, 8));
		assertArrayEquals(new int[] {1, 3}, cell(game, 2, 8));
		assertArrayEquals(new int[] {1, 3}, cell(game, 3, 8));
		assertArrayEquals(new int[] {1, 1}, cell(game, 3, 6));
		assertArrayEquals(new int[] {0, 0}, cell(game, 3, 5));
		assertArrayEquals(new int[] {0, 0}, cell(game, 6, 8));
	}

	@Test
	public void aMatchMadeByFallingTilesIsAChain() throws Exception {
		GameBoard game = MidletHarness.game();
		MidletHarness.board(game,
				"2......",
				"1......",
				"1......",
				"122....");
		// Column 0's 1,1,1 clears, and the 2 above falls to (0,8) beside the two 2s. The wait ends
		// once stateA holds an entry with selectedRow 2.
		MidletHarness.waitFor(() -> {
			synchronized (MidletHarness.midlet.sceneManager) {
				for (int k = 0; k < game.stateA.size(); k++)
					if (((GameState) game.stateA.elementAt(k)).selectedRow == 2)
						return true;
				return false;
			}
		});
		MidletHarness.waitFor(() -> game.displayScore == 90); // 3 at 10, then 3 at 20
		assertEquals(90, game.targetScore);
	}

	@Test
	public void theSevenLongSequenceScoresSixtyATile() throws Exception {
		GameBoard game = MidletHarness.game();
		MidletHarness.board(game, "1234567");
		// All seven colours in order make one sequence of seven: 7 × 60 = 420.
		MidletHarness.waitFor(() -> game.displayScore == 420);
		assertEquals(420, game.targetScore);
	}

	@Test
	public void leftSoftKeyTwoAndNinePushTheStackUpARow() throws Exception {
		GameBoard game = MidletHarness.game();
		SessionState[] incoming = new SessionState[7];
		synchronized (MidletHarness.midlet.sceneManager) {
			// board() is not called here, so slideOffset and horDelay are set by hand. Row 9 is
			// saved so assertSame can show the same cell objects move up.
			game.slideOffset = 0;
			game.horDelay = 1;
			for (int i = 0; i < 7; i++)
				incoming[i] = game.cells[i][9];
		}
		for (int k = 0; k < 8; k++)
			MidletHarness.press(-6);
		MidletHarness.press(Canvas.KEY_NUM2);
		// After eight presses of key code -6 and one of KEY_NUM2, the incoming row is still in
		// place and the cursor is on row 4.
		assertSame(incoming[0], game.cells[0][9]);
		assertEquals(4, game.cursY);

		SessionState[][] rows = new SessionState[7][];
		// The reads share the locked block with the KEY_NUM9 press, so no update runs between
		// them. The former row-9 cells are now row 8 with undoCount 1, the new row 9 has undoCount
		// 7, and the cursor has moved up to row 3.
		MidletHarness.onEventThread(() -> {
			MidletHarness.midlet.gameCanvas.keyPressed(Canvas.KEY_NUM9);
			for (int i = 0; i < 7; i++)
				rows[i] = new SessionState[] {game.cells[i][8], game.cells[i][9]};
		});
		assertEquals(3, game.cursY);
		for (int i = 0; i < 7; i++) {
			assertSame(incoming[i], rows[i][0]);
			assertEquals(1, rows[i][0].undoCount);
			assertEquals(7, rows[i][1].undoCount);
		}
	}

	@Test
	public void rightSoftKeyPausesAndThePauseMenuResumesOrLeaves() throws Exception {
		GameBoard game = MidletHarness.game();
		// Key code -7 sets phase 4, and gameframe then stays put for 200 ms.
		MidletHarness.press(-7);
		assertEquals(4, game.phase);
		int frame = game.gameframe;
		Thread.sleep(200);
		assertEquals(frame, game.gameframe);

		// LEFT sets pauseFlag 0. From RIGHT, FIRE resumes to phase 1 and frames advance again.
		// Paused a second time, LEFT then FIRE returns to scene 1, the title.
		MidletHarness.action(Canvas.LEFT);
		assertEquals(0, game.pauseFlag);
		MidletHarness.action(Canvas.RIGHT);
		MidletHarness.action(Canvas.FIRE);
		assertEquals(1, game.phase);
		MidletHarness.waitFor(() -> game.gameframe != frame);

		MidletHarness.press(-7);
		MidletHarness.action(Canvas.LEFT);
		MidletHarness.action(Canvas.FIRE);
		assertEquals(1, MidletHarness.midlet.sceneManager.currentScene);
	}
}
