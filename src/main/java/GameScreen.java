/**
 * Adds no behaviour of its own; all rendering comes from BoardRenderer.
 */
public class GameScreen extends BoardRenderer {
    Puzzle puzzle; // reference to the game object
    GameBoard host; // reference to game manager

    public GameScreen(GameBoard host, Puzzle puzzle) {
        super(host, puzzle);
    }
}
