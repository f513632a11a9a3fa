/**
 * Holds round counters, all zero or false after construction except rowCount, which ends up as the
 * limit argument.
 */
public class GameState {

	int rowCount = 0;
	int selectedRow;

	int moveCount;
	int hintCount;
	int stepCount;
	int remaining;

	int phase;
	boolean complete;
	int startTime;
	int elapsed;

	public GameState(int limit) {
		this.rowCount = 0;
		this.selectedRow = 0;
		this.moveCount = 0;
		this.hintCount = 0;
		this.stepCount = 0;
		this.remaining = 0;
		this.phase = 0;
		this.complete = false;
		this.rowCount = limit;
	}
}
