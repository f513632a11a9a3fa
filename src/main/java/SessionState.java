/**
 * Holds cursor, tile selection, counters and a pause flag for a session; selectedTile and dragTile
 * start at -1, all else at zero or false, and reset restores exactly those starting values.
 */
public class SessionState {

    int cursorX = 0;
    int cursorY = 0;
    int selectedTile = -1;
    int dragTile = -1;
    int moveLimit = 0;
    int selectedRow = 0;
    int undoCount = 0;
    int tilesPlaced = 0;
    int activeTime = 0;
    int pauseCount = 0;
    int lastAction = 0;
    boolean paused = false;

    public SessionState() {
        // all fields default to initial values
    }

    public void reset() {
        cursorX = 0;
        cursorY = 0;
        selectedTile = -1;
        dragTile = -1;
        moveLimit = 0;
        selectedRow = 0;
        undoCount = 0;
        tilesPlaced = 0;
        activeTime = 0;
        pauseCount = 0;
        lastAction = 0;
        paused = false;
    }
}
