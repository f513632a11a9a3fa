/*
 * Plays games to their end and checks where the score lands in the ten-record "ranking" store and
 * in the title's bname and bsc tables. Each record holds a five-byte name, then the score as six
 * single digits. title.level is the 1-based place, so place n is index n - 1. restart() gives a
 * fresh in-memory store wherever a test relies on the default table.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class RankingTest {

	/**
	 * Reads records 1 to 10 of "ranking"; index i holds record i + 1.
	 */
	static byte[][] records() {
		RecordStoreHelper store = new RecordStoreHelper();
		byte[][] records = new byte[10][];
		for (int i = 0; i < 10; i++)
			records[i] = store.readRecord("ranking", i + 1);
		return records;
	}

	@Test
	public void clearingLevelOneEndsOnTheDemoScreenAndFireRanksTheScore() throws Exception {
		Puzzle midlet = MidletHarness.restart();
		GameBoard game = MidletHarness.game();
		synchronized (midlet.sceneManager) {
			// A score of 3500 clears level 1 (phase 3), and the game then returns to the title
			// with that score.
			game.targetScore = 3500;
		}
		MidletHarness.waitFor(() -> game.phase == 3);
		MidletHarness.waitFor(() -> midlet.sceneManager.currentScene == 1);
		PuzzleGame title = midlet.sceneManager.gameScene;
		assertEquals(3, title.state); // buy the full version
		assertEquals(3500, midlet.finalScore);

		// FIRE ranks the score: 3500 goes to place 9 as digits 0,0,3,5,0,0, and the former ninth
		// entry, 3000, drops to tenth.
		MidletHarness.action(Canvas.FIRE);
		MidletHarness.waitFor(() -> title.state == 5);
		assertEquals(9, title.level); // between 4000 and 3000
		assertArrayEquals(new byte[] {0, 0, 3, 5, 0, 0}, title.bsc[8]);
		assertArrayEquals(new byte[] {15, 13, 9, 12, 11}, title.bname[9]); // 3000 moved down one place
		assertArrayEquals(new byte[] {0, 0, 3, 0, 0, 0}, title.bsc[9]);
	}

	@Test
	public void nameEntryStoresTheNameWithTheScoreAndANewTitleReadsItBack() throws Exception {
		Puzzle midlet = MidletHarness.restart();
		PuzzleGame title = MidletHarness.title();
		midlet.finalScore = 200000; // as a game's end hands it over
		MidletHarness.onEventThread(() -> title.state = 4);
		MidletHarness.waitFor(() -> title.state == 5);
		assertEquals(3, title.level); // between 250000 and 125000

		// UP twice gives letter 50, and DOWN from there wraps to 0. LEFT from position 0 wraps to
		// 4, and RIGHT from 4 wraps back to 0.
		MidletHarness.action(Canvas.UP);
		MidletHarness.action(Canvas.UP);
		assertEquals(50, title.alph[0]);
		MidletHarness.action(Canvas.DOWN);
		assertEquals(0, title.alph[0]);
		MidletHarness.action(Canvas.LEFT);
		assertEquals(4, title.sel_id);
		MidletHarness.action(Canvas.DOWN);
		MidletHarness.action(Canvas.RIGHT);
		assertEquals(0, title.sel_id);
		// Four FIREs leave name entry open. The fifth stores record 3, name 0,1,1,1,2 then 200000
		// as 2,0,0,0,0,0, and shows the ranking (state 2).
		for (int i = 0; i < 4; i++)
			MidletHarness.action(Canvas.FIRE);
		assertEquals(5, title.state);
		MidletHarness.action(Canvas.FIRE);
		assertEquals(2, title.state);
		byte[] entry = {0, 1, 1, 1, 2, 2, 0, 0, 0, 0, 0};
		assertArrayEquals(entry, java.util.Arrays.copyOf(records()[2], 11));

		// A new game and title build a new PuzzleGame, and the tables it reads back from the store
		// equal the old ones.
		MidletHarness.game();
		PuzzleGame next = MidletHarness.title();
		assertNotSame(title, next);
		assertArrayEquals(title.bname, next.bname);
		assertArrayEquals(title.bsc, next.bsc);
		assertArrayEquals(new byte[] {0, 1, 1, 1, 2}, next.bname[2]);
	}

	@Test
	public void aGameOverNotAboveTheTenthGoesBackToTheTitleAndChangesNoRecord() throws Exception {
		Puzzle midlet = MidletHarness.start();
		GameBoard game = MidletHarness.game();
		byte[][] before = records();
		// A full column of alternating colours and slideOffset 11 end the game (phase 2) on 1000.
		// That score does not rank, so the title goes straight to its menu and the records stay as
		// they were.
		MidletHarness.board(game, "1......", "3......", "1......", "3......", "1......", "3......", "1......", "3......", "1......");
		synchronized (midlet.sceneManager) {
			game.slideOffset = 11;
			game.displayScore = game.targetScore = 1000;
		}
		MidletHarness.waitFor(() -> game.phase == 2);
		MidletHarness.waitFor(() -> midlet.sceneManager.currentScene == 1);
		MidletHarness.waitFor(() -> midlet.sceneManager.gameScene.state == 1);
		assertEquals(1000, midlet.finalScore);
		assertArrayEquals(before, records());
	}
}
