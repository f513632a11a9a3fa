/*
 * Keeps one live scene at a time and routes the frame update, painting and key presses to it by
 * scene number: 1 for PuzzleGame, 5 for GameBoard, 10 for LevelScene. The constructor creates and
 * initializes the PuzzleGame, and switchScene replaces the scene object on each change. The three
 * routing methods are synchronized on this manager and do nothing while the current scene's
 * reference is null.
 */
import javax.microedition.lcdui.Graphics;

public class SceneManager {
	PuzzleGame gameScene;
	GameBoard boardScene;
	LevelScene levelScene;

	Puzzle midlet;
	int currentScene = 1;
	public SceneManager(Puzzle midlet) {
		gameScene = null;
		boardScene = null;
		levelScene = null;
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

		// The new scene is built and started before the old one is paused or stopped; a number
		// other than 1, 5 or 10 builds nothing but still becomes current, after which routing does
		// nothing.
		if (newScene == 1) {
			gameScene = new PuzzleGame(midlet);
			gameScene.initialize();
		}
		if (newScene == 5) {
			boardScene = new GameBoard(midlet);
			boardScene.start();
		}
		if (newScene == 10) {
			levelScene = new LevelScene(midlet);
			levelScene.start();
		}
		int previousScene = this.currentScene;
		this.currentScene = newScene;

		if (previousScene == 1) {
			gameScene.onPause();
			gameScene = null;
		}
		if (previousScene == 5) {
			boardScene.stop();
			boardScene = null;
		}
		if (previousScene == 10) {
			levelScene.stop();
			levelScene = null;
		}
		// The old reference was nulled above, so this collection can reclaim it before memory is
		// printed.
		System.gc();
		System.out.println("Free Memory : " + Runtime.getRuntime().freeMemory());
		System.out.println("Total Memory : " + Runtime.getRuntime().totalMemory());
	}
	public synchronized void updateScene() {
		if (currentScene == 1 && gameScene != null) {
			gameScene.update();
		} else if (currentScene == 5 && boardScene != null) {
			boardScene.update();
		} else if (currentScene == 10 && levelScene != null) {
			levelScene.update();
		}
	}
	public synchronized void paintScene(Graphics g) {
		if (
			currentScene == 1 &&
			gameScene != null &&
			gameScene.painter != null
		) {
			gameScene.painter.paintScreen(g);
		} else if (
			currentScene == 5 &&
			boardScene != null &&
			boardScene.view != null
		) {
			boardScene.view.paintScreen(g);
		} else if (
			currentScene == 10 &&
			levelScene != null &&
			levelScene.view != null
		) {
			levelScene.view.paintScreen(g);
		}
	}
	public synchronized void handleKey(int keyCode) {
		if (currentScene == 1 && gameScene != null) {
			gameScene.handleKey(keyCode);
		} else if (currentScene == 5 && boardScene != null) {
			boardScene.handleKey(keyCode);
		} else if (currentScene == 10 && levelScene != null) {
			levelScene.handleKey(keyCode);
		}
	}
}
