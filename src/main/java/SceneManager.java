import javax.microedition.lcdui.Graphics;

public class SceneManager {
	PuzzleGame gameScene;
	GameBoard rankScene;
	LevelScene helpScene;

	Puzzle midlet;
	int currentScene = 1;
	public SceneManager(Puzzle midlet) {
		gameScene = null;
		rankScene = null;
		helpScene = null;
		currentScene = 1;
		this.midlet = midlet;

		gameScene = new PuzzleGame(midlet);
		gameScene.initialize();
	}

	/**
	 * Switches to the given scene, creating it and releasing the previous one.
	 * @param newScene
	 */
	public void switchScene(int newScene) {
		if (currentScene == newScene) {
			return;
		}

		if (newScene == 1) {
			gameScene = new PuzzleGame(midlet);
			gameScene.initialize();
		}
		if (newScene == 5) {
			rankScene = new GameBoard(midlet);
			rankScene.start();
		}
		if (newScene == 10) {
			helpScene = new LevelScene(midlet);
			helpScene.start();
		}
		int previousScene = this.currentScene;
		this.currentScene = newScene;

		if (previousScene == 1) {
			gameScene.onPause();
			gameScene = null;
		}
		if (previousScene == 5) {
			rankScene.stop();
			rankScene = null;
		}
		if (previousScene == 10) {
			helpScene.stop();
			helpScene = null;
		}
		System.gc();
		System.out.println("Free Memory : " + Runtime.getRuntime().freeMemory());
		System.out.println("Total Memory : " + Runtime.getRuntime().totalMemory());
	}
	public synchronized void updateScene() {
		if (currentScene == 1 && gameScene != null) {
			gameScene.update();
		} else if (currentScene == 5 && rankScene != null) {
			rankScene.update();
		} else if (currentScene == 10 && helpScene != null) {
			helpScene.update();
		}
	}
	public synchronized void paintScene(Graphics g) {
		if (
			currentScene == 1 &&
			gameScene != null &&
			gameScene.saver != null
		) {
			gameScene.saver.paintScreen(g);
		} else if (
			currentScene == 5 &&
			rankScene != null &&
			rankScene.view != null
		) {
			rankScene.view.paintScreen(g);
		} else if (
			currentScene == 10 &&
			helpScene != null &&
			helpScene.view != null
		) {
			helpScene.view.paintScreen(g);
		}
	}
	public synchronized void handleKey(int keyCode) {
		if (currentScene == 1 && gameScene != null) {
			gameScene.handleKey(keyCode);
		} else if (currentScene == 5 && rankScene != null) {
			rankScene.handleKey(keyCode);
		} else if (currentScene == 10 && helpScene != null) {
			helpScene.handleKey(keyCode);
		}
	}
}
