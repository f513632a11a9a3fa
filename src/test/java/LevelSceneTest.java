/*
 * Checks level select on the title and the level scene it starts: the chosen level, its score
 * thresholds and vertical delay, and the level rising with the score. After a game over the final
 * score goes to the ranking. A second test checks chain scoring in that scene.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelSceneTest {

	@Test
	public void levelSelectStartsALevelThatRisesWithTheScoreAndHandsItToTheRanking() throws Exception {
		Puzzle midlet = MidletHarness.start();
		PuzzleGame title = MidletHarness.title();
		MidletHarness.onEventThread(() -> title.state = 6); // behind the demo check
		// From state 6, UP and DOWN both go back to state 1, so state is set to 6 again before
		// each check.
		MidletHarness.action(Canvas.UP);
		assertEquals(1, title.state);
		MidletHarness.onEventThread(() -> title.state = 6);
		MidletHarness.action(Canvas.DOWN);
		assertEquals(1, title.state);

		MidletHarness.onEventThread(() -> title.state = 6);
		// RIGHT from 6 gives 0, so the choice wraps; two more RIGHTs pick level 2.
		MidletHarness.action(Canvas.LEFT);
		assertEquals(6, title.selectedLevel);
		MidletHarness.action(Canvas.RIGHT);
		assertEquals(0, title.selectedLevel);
		MidletHarness.action(Canvas.RIGHT);
		MidletHarness.action(Canvas.RIGHT);
		MidletHarness.action(Canvas.FIRE);
		MidletHarness.waitFor(() -> midlet.sceneManager.currentScene == 10);
		LevelScene game = midlet.sceneManager.levelScene;
		assertEquals(2, game.level);
		assertEquals(0, game.levelThresholds[0]);
		assertEquals(0, game.levelThresholds[1]);
		assertEquals(7000, game.levelThresholds[2]);
		assertEquals(50, game.verDelay);

		// A score above levelThresholds[2] (7000) lifts the level to 3 and lowers verDelay from 50
		// to 40.
		synchronized (midlet.sceneManager) {
			game.displayScore = game.targetScore = 7001;
		}
		MidletHarness.waitFor(() -> game.level == 3);
		assertEquals(40, game.verDelay);

		// Column 0 is filled to row 0 with 1s and 3s in turn, so nothing matches. slideOffset 11
		// then ends the game, its score reaches the title as finalScore, and the title reaches
		// state 5.
		MidletHarness.board(game, "1......", "3......", "1......", "3......", "1......", "3......", "1......", "3......", "1......");
		synchronized (midlet.sceneManager) {
			game.slideOffset = 11;
		}
		MidletHarness.waitFor(() -> midlet.sceneManager.currentScene == 1);
		assertEquals(7001, midlet.finalScore);
		MidletHarness.waitFor(() -> midlet.sceneManager.gameScene.state == 5);
	}

	@Test
	public void aChainOfNineTilesScoresTheTopChainAward() throws Exception {
		Puzzle midlet = MidletHarness.start();
		PuzzleGame title = MidletHarness.title();
		MidletHarness.onEventThread(() -> { title.state = 6; title.selectedLevel = 0; }); // behind the demo check
		MidletHarness.action(Canvas.FIRE);
		MidletHarness.waitFor(() -> midlet.sceneManager.currentScene == 10);
		LevelScene game = midlet.sceneManager.levelScene;
		// Row 7's 1,1,1 clears first (3 × 10). Columns 0 to 2 then fall into 2,2,2 / 3,3,3 / 2,2,2
		// in rows 6 to 8, a chain of nine at 120 each: 30 + 1080 = 1110.
		MidletHarness.board(game, "232....", "232....", "111....", "232....");
		MidletHarness.waitFor(() -> game.displayScore == 1110); // 3 at 10, then a chain of 9 at 120
		assertEquals(1110, game.targetScore);
	}
}
