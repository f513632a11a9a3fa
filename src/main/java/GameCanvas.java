/*
 * Runs a full-screen game canvas. The constructor starts a thread that requests a repaint about
 * every 40 ms. Each paint has the scene manager draw into an offscreen image, which is then copied
 * to the screen in one call. Key presses and repeats are turned into the scene's numeric key codes
 * and passed to the scene manager's handleKey.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {
    Image backBuffer = null;
    Graphics backGraphics = null;
    Puzzle puzzle;
    Thread thread;
    /**
     * Target frame period in milliseconds; the loop sleeps for whatever part of it the repaint
     * request did not use.
     */
    int delay = 40;
    int count = 0;
    int fps = 0;
    boolean busy = false;

    public GameCanvas(Puzzle puzzle) {
        this.puzzle = puzzle;

        backBuffer = Image.createImage(this.getWidth(), this.getHeight());
        backGraphics = backBuffer.getGraphics();
        thread = new Thread(this);
        if (thread != null) {
            thread.start();
        }
    }

    public void run() {
        while (true) {
            long startTime = System.currentTimeMillis();
            this.repaint();
            long spentTime = System.currentTimeMillis() - startTime; // Store period
            try {
                if (spentTime > 0) {
                    // Running mean of the per-loop time, counting only non-zero samples: fps 10
                    // after 2 samples plus a new 16 ms gives (20 + 16) / 3 = 12, truncated.
                    fps = (fps * count + (int) spentTime);
                    count = count + 1;
                    fps = fps / count;
                }

                if (spentTime < delay) {
                    Thread.sleep(delay - spentTime);
                }
            } catch (Exception e) {
            }
        }
    }

    public void paint(Graphics g) {
        puzzle.sceneManager.paintScene(backGraphics);
        g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    public void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    public void keyPressed(int keyCode) {
        // Presses that arrive while an earlier one is still being handled are dropped.
        if (busy) return;
        busy = true;

        // scene key codes: 101 up, 102 down, 103 left, 104 right, 105 select, 255 none
        int key = 255;
        // Game actions are mapped first; the raw key code switch runs after it, so its matches
        // override this mapping.
        switch (getGameAction(keyCode)) {
            case FIRE:
                key = 105;
                break;

            case LEFT:
                key = 103;
                break;

            case RIGHT:
                key = 104;
                break;

            case UP:
                key = 101;
                break;

            case DOWN:
                key = 102;
                break;
        }
        // -6 and -7 are the soft keys
        switch (keyCode) {
            case -7:
                key = 107;
                break;
            case -6:
                key = 106;
                break;

            case Canvas.KEY_NUM0:
                key = 105;
                break;

            case Canvas.KEY_NUM1:
                key = 105;
                break;

            case Canvas.KEY_NUM2:
                key = 106;
                break;

            case Canvas.KEY_NUM9:
                key = 106;
                break;
        }
        puzzle.sceneManager.handleKey(key);
        busy = false;
    }

}
