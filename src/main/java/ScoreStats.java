/**
 * Holds best, rank, last and total time, moves and score, plus game counts; newRecord starts
 * false.
 */
public class ScoreStats {

	int bestTime;
	int bestMoves;
	int bestScore;
	int rankTime;
	int rankMoves;
	int rankScore;
	int lastTime;
	int lastMoves;
	int lastScore;
	int totalTime;
	int totalMoves;
	int totalScore;
	int gamesPlayed;
	int gamesWon;
	int streak;
	boolean newRecord;

	public ScoreStats() {
		newRecord = false;
	}

}
