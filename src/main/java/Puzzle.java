/*
 * MIDlet entry point: on the first start it builds the scene manager and canvas, shows the canvas
 * and records its size, then runs a frame loop on its own thread. Each pass updates the current
 * scene, folds the pass time into a running average and sleeps out the rest of the frame delay.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Puzzle extends MIDlet implements Runnable {

	static final int ANCHOR_TOP_LEFT = 0x14;

	static final int ANCHOR_BOTTOM_LEFT = 0x18;

	static final int ANCHOR_CENTER = 0x24;

	static final int ANCHOR_BOTTOM_RIGHT = 0x28;

	Display display;

	SceneManager sceneManager;

	int screenWidth;

	int screenHeight;

	Thread gameThread;

	int frameDelay = 0x28;

	GameCanvas gameCanvas;

	int frameCount = 0;

	int averageFrameTime = 0;

	int finalScore = -1;

	int titleState;

	int startLevel;

	public Puzzle() {
		titleState = -1;
		startLevel = -1;
	}

	@Override
	public void startApp() {
		if (gameThread != null) {
			return; // resumed: the scenes and their threads still run
		}
		sceneManager = new SceneManager(this);
		gameCanvas = new GameCanvas(this);
		display = Display.getDisplay(this);
		display.setCurrent(gameCanvas);

		screenWidth = gameCanvas.getWidth();
		screenHeight = gameCanvas.getHeight();

		gameThread = new Thread(this);
		if (gameThread != null) {
			gameThread.start();
		}
	}

	@Override
	public void pauseApp() {
	}

	@Override
	public void destroyApp(boolean unconditional) {
	}

	public void quit() {
		destroyApp(false);
		notifyDestroyed();
	}

	public void run() {
		while (true) {
			long startTime = System.currentTimeMillis();

			sceneManager.updateScene();
			long elapsed = System.currentTimeMillis() - startTime;
			try {
				// Zero-length passes are left out of the average; with an average of 30 after 2
				// frames and a 60 ms pass, it becomes (30*2+60)/3 = 40.
				if (elapsed > 0) {
					frameCount++;
					averageFrameTime = (averageFrameTime * (frameCount - 1) + (int) elapsed)
							/ frameCount;
				}

				// Pads each pass to frameDelay, 40 ms.
				if (elapsed < frameDelay) {
					Thread.sleep(frameDelay - (int) elapsed);
				}
			} catch (Exception e) {
			}
		}
	}
}
