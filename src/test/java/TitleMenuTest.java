/*
 * Walks the title menu: moving skips entry 1 and wraps at both ends, Ranking opens state 2 and
 * LEFT leaves it, and the last entry ends the MIDlet.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

public class TitleMenuTest {

	@Test
	public void menuSkipsLevelSelectShowsTheRankingAndExitEndsTheMidlet() throws Exception {
		PuzzleGame title = MidletHarness.title();
		for (int index : new int[] {2, 3, 0}) {
			MidletHarness.action(Canvas.DOWN);
			assertEquals(index, title.index);
		}
		for (int index : new int[] {3, 2, 0}) {
			MidletHarness.action(Canvas.UP);
			assertEquals(index, title.index);
		}

		MidletHarness.action(Canvas.DOWN);
		MidletHarness.action(Canvas.FIRE);
		assertEquals(2, title.state); // ranking
		MidletHarness.action(Canvas.LEFT);
		assertEquals(1, title.state);

		Puzzle midlet = MidletHarness.midlet;
		MidletHarness.action(Canvas.DOWN);
		MidletHarness.action(Canvas.FIRE);
		// The MIDlet has ended once the emulator's current MIDlet is no longer this one.
		MidletHarness.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
