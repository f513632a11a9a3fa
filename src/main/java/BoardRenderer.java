/*
 * Draws one frame of the block-matching game screen onto an MIDP Graphics from the images loaded
 * by loadImages and from fields read off GameBoard and Puzzle. Most graphics are horizontal sprite
 * strips: the clip is narrowed to one frame's rectangle, and the whole strip is drawn shifted left
 * by frame index times frame width, so only the chosen frame shows. paintScreen layers the board
 * cells, cursor, break effects, popups, the background margins, HUD, character and overlays, in
 * that order. drawCellCorners relies on baseY as last set by paintScreen.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BoardRenderer {
  Puzzle canvas;
  GameBoard game;
  /**
   * Slots are filled by loadImages and read by fixed index in paintScreen; slot 0 is the
   * full-screen background.
   */
  Image[] images = new Image[26];
  // board origin on screen; baseY follows the board's slide offset
  int baseX = 2;
  int baseY;
  int topOffset = 22;
  // position of the six-digit score
  int scoreX = 116;
  int scoreY = 6;
  Font font;

  public BoardRenderer(GameBoard game, Puzzle canvas) {
    this.game = game;
    this.canvas = canvas;
  }

  /**
   * All loads share one try, so if one resource fails, it and every later slot stay null and only
   * the exception is printed.
   */
  public void loadImages() {
    try {
      images[0] = Image.createImage("/gamebg.png");
      images[1] = Image.createImage("/diamond.png");
      images[3] = Image.createImage("/diamond1.png");
      images[4] = Image.createImage("/block.png");
      images[5] = Image.createImage("/break.png");
      images[6] = Image.createImage("/scorebar.png");
      images[7] = Image.createImage("/scorenum.png");
      images[8] = Image.createImage("/scorebarcolor.png");
      images[9] = Image.createImage("/lv.png");
      images[10] = Image.createImage("/lvnum.png");
      images[11] = Image.createImage("/amount1.png");
      images[12] = Image.createImage("/amount2.png");
      images[13] = Image.createImage("/multi.png");
      images[14] = Image.createImage("/multinum.png");
      images[15] = Image.createImage("/block1.png");
      images[16] = Image.createImage("/ball.png");
      images[17] = Image.createImage("/pass.png");
      images[18] = Image.createImage("/lose.png");
      images[19] = Image.createImage("/char0.png");
      images[20] = Image.createImage("/char1.png");
      images[21] = Image.createImage("/char2.png");
      images[22] = Image.createImage("/char3.png");
      images[23] = Image.createImage("/exitmenu.png");
      images[24] = Image.createImage("/startchar.png");
      images[25] = Image.createImage("/prompt.png");
    }
    catch (Exception e2) {
      System.out.println(e2);
    }
  }

  /**
   * Drops every reference; loadImages must run again before the next paintScreen.
   */
  public void releaseImages() {
    for (int i = 0; i < this.images.length; ++i) {
      this.images[i] = null;
    }
  }

  /**
   * The anchor 20 passed to drawImage is Graphics.TOP | Graphics.LEFT, so every x,y here is a
   * top-left corner.
   */
  public void paintScreen(Graphics g) {
    // The board slides up as slideOffset grows, e.g. slideOffset 10 gives baseY 12.
    this.baseY = this.topOffset - this.game.slideOffset;
    g.setClip(0, 22, 176, 180);
    g.drawImage(this.images[0], 0, 0, 20);
    // Cells are indexed [column k][row l] over 7 by 10; cursorX/cursorY are pixel offsets from the
    // board origin, and moveLimit - 1 picks a 20 px frame of the strip.
    for (int k = 0; k < 7; ++k) {
      for (int l = 0; l < 10; ++l) {
        if (this.game.cells[k][l].undoCount == 1) {
          g.setClip(this.baseX + this.game.cells[k][l].cursorX, this.baseY + this.game.cells[k][l].cursorY, 20, 20);
          g.drawImage(this.images[1], this.baseX + this.game.cells[k][l].cursorX - (this.game.cells[k][l].moveLimit - 1) * 20, this.baseY + this.game.cells[k][l].cursorY, 20);
        }
        if (this.game.cells[k][l].undoCount == 2) {
          g.setClip(this.baseX + this.game.cells[k][l].cursorX, this.baseY + this.game.cells[k][l].cursorY, 20, 20);
          g.drawImage(this.images[1], this.baseX + this.game.cells[k][l].cursorX - (this.game.cells[k][l].moveLimit - 1) * 20, this.baseY + this.game.cells[k][l].cursorY, 20);
        }
        if (this.game.cells[k][l].undoCount == 4) {
          g.setClip(this.baseX + this.game.cells[k][l].cursorX, this.baseY + this.game.cells[k][l].cursorY, 20, 20);
          // State 4 also picks a 20 px row of the sheet: selectedRow 5 gives 5 % 8 / 2 = 2,
          // shifting the sheet 40 px up.
          g.drawImage(this.images[1], this.baseX + this.game.cells[k][l].cursorX - (this.game.cells[k][l].moveLimit - 1) * 20, this.baseY + this.game.cells[k][l].cursorY - this.game.cells[k][l].selectedRow % 8 / 2 * 20, 20);
        }
        if (this.game.cells[k][l].undoCount != 7) continue;
        g.setClip(this.baseX + this.game.cells[k][l].cursorX, this.baseY + this.game.cells[k][l].cursorY, 20, 20);
        g.drawImage(this.images[3], this.baseX + this.game.cells[k][l].cursorX - (this.game.cells[k][l].moveLimit - 1) * 20, this.baseY + this.game.cells[k][l].cursorY, 20);
      }
    }
    g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
    if (this.game.phase == 1 && this.game.cursX >= 0 && this.game.cursY >= 0) {
      // The 42 by 22 clip starts one pixel up and left of cell (cursX, cursY) and spans two cells;
      // tempCnt below 20 shows images[4], otherwise images[15].
      g.setClip(this.baseX + this.game.cursX * 20 - 1, this.baseY + this.game.cursY * 20 - 1, 42, 22);
      if (this.game.tempCnt < 20) {
        g.drawImage(this.images[4], this.baseX + this.game.cursX * 20 - 1, this.baseY + this.game.cursY * 20 - 1, 20);
      } else {
        g.drawImage(this.images[15], this.baseX + this.game.cursX * 20 - 1, this.baseY + this.game.cursY * 20 - 1, 20);
      }
    }
    for (int k = 0; k < 7; ++k) {
      for (int l = 0; l < 10; ++l) {
        if (this.game.cells[k][l].undoCount != 5 && this.game.cells[k][l].undoCount != 8) continue;
        g.setClip(this.baseX + this.game.cells[k][l].cursorX - 7, this.baseY + this.game.cells[k][l].cursorY - 9, 34, 37);
        // Break frames are 34 px wide and are clipped to a 34 by 37 box 7 px left of and 9 px
        // above the cell; selectedRow 5 gives frame (5 - 1) / 2 = 2, a 68 px shift.
        g.drawImage(this.images[5], this.baseX + this.game.cells[k][l].cursorX - (this.game.cells[k][l].selectedRow - 1) / 2 * 34 - 7, this.baseY + this.game.cells[k][l].cursorY - 9, 20);
      }
    }
    g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
    // Each positive-phase popup sits at column hintCount, row stepCount, plus remaining / 2 px;
    // phase 1 and phase 2 use different strips but share images[11]'s 12-frame width, and frame
    // moveCount - 3 is shown.
    for (int k = 0; k < this.game.stateA.size(); ++k) {
      GameState ms = (GameState)this.game.stateA.elementAt(k);
      if (ms.phase <= 0) continue;
      if (ms.phase == 1) {
        g.setClip(this.baseX + ms.hintCount * 20, this.baseY + ms.remaining / 2 + ms.stepCount * 20, this.images[11].getWidth() / 12, this.images[11].getHeight());
        g.drawImage(this.images[11], this.baseX + ms.hintCount * 20 - (ms.moveCount - 3) * this.images[11].getWidth() / 12, this.baseY + ms.remaining / 2 + ms.stepCount * 20, 20);
      }
      if (ms.phase == 2) {
        g.setClip(this.baseX + ms.hintCount * 20, this.baseY + ms.remaining / 2 + ms.stepCount * 20, this.images[11].getWidth() / 12, this.images[11].getHeight());
        g.drawImage(this.images[12], this.baseX + ms.hintCount * 20 - (ms.moveCount - 3) * this.images[11].getWidth() / 12, this.baseY + ms.remaining / 2 + ms.stepCount * 20, 20);
      }
      // When selectedRow exceeds 1, a label and its value in 10-frame digits from images[14] are
      // drawn 17 px below the popup.
      if (ms.selectedRow <= 1) continue;
      g.setClip(this.baseX + ms.hintCount * 20, this.baseY + ms.remaining / 2 + ms.stepCount * 20 + 2 + 15, this.images[13].getWidth(), this.images[13].getHeight());
      g.drawImage(this.images[13], this.baseX + ms.hintCount * 20, this.baseY + ms.remaining / 2 + ms.stepCount * 20 + 2 + 15, 20);
      if (ms.selectedRow < 10) {
        g.setClip(this.baseX + ms.hintCount * 20 + this.images[13].getWidth(), this.baseY + ms.remaining / 2 + ms.stepCount * 20 + 15, this.images[14].getWidth() / 10, this.images[14].getHeight());
        g.drawImage(this.images[14], this.baseX + ms.hintCount * 20 + this.images[13].getWidth() - ms.selectedRow * this.images[14].getWidth() / 10, this.baseY + ms.remaining / 2 + ms.stepCount * 20 + 15, 20);
      }
      // Values of 10 or more draw the tens frame and then the units frame, under a clip two digit
      // frames wide.
      if (ms.selectedRow < 10) continue;
      g.setClip(this.baseX + ms.hintCount * 20 + this.images[13].getWidth(), this.baseY + ms.remaining / 2 + ms.stepCount * 20 + 15, this.images[14].getWidth() / 10 * 2, this.images[14].getHeight());
      g.drawImage(this.images[14], this.baseX + ms.hintCount * 20 + this.images[13].getWidth() - ms.selectedRow / 10 * this.images[14].getWidth() / 10, this.baseY + ms.remaining / 2 + ms.stepCount * 20 + 15, 20);
      g.drawImage(this.images[14], this.baseX + ms.hintCount * 20 + this.images[13].getWidth() * 2 - ms.selectedRow % 10 * this.images[14].getWidth() / 10, this.baseY + ms.remaining / 2 + ms.stepCount * 20 + 15, 20);
    }
    // Cells and popups were clipped only to their own boxes, so the background is painted again
    // over the top 22 px and the strip below y 202 to hide anything that slid past the board area.
    g.setClip(0, 0, 176, 22);
    g.drawImage(this.images[0], 0, 0, 20);
    g.setClip(0, 202, 176, 6);
    g.drawImage(this.images[0], 0, 0, 20);
    g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
    g.setClip(2, 2, this.images[6].getWidth(), this.images[6].getHeight());
    g.drawImage(this.images[6], 2, 2, 20);
    int n = this.game.displayScore;
    // The fill bar's clip width is its share of the current level: at level 0 it is width * score
    // / thresholds[0]; above that it is the fraction between the previous and current thresholds,
    // e.g. thresholds 1000 and 3000 with score 2000 show half the bar.
    if (this.game.level == 0) {
      g.setClip(7, 5, this.images[8].getWidth() * n / this.game.levelThresholds[this.game.level], this.images[8].getHeight());
    }
    if (this.game.level > 0) {
      g.setClip(7, 5, this.images[8].getWidth() * (n - this.game.levelThresholds[this.game.level - 1]) / (this.game.levelThresholds[this.game.level] - this.game.levelThresholds[this.game.level - 1]), this.images[8].getHeight());
    }
    g.drawImage(this.images[8], 7, 5, 20);
    n = this.game.displayScore;
    // Digit slot i is clipped at scoreX + i*w and the strip drawn at scoreX + (i - d)*w, so frame
    // d lands in slot i; score 4072 shows 004072, and only the last six digits ever appear.
    g.setClip(this.scoreX, this.scoreY, this.images[7].getWidth() / 10, this.images[7].getHeight());
    g.drawImage(this.images[7], this.scoreX - n / 100000 % 10 * (this.images[7].getWidth() / 10), this.scoreY, 20);
    g.setClip(this.scoreX + 1 * (this.images[7].getWidth() / 10), this.scoreY, this.images[7].getWidth() / 10, this.images[7].getHeight());
    g.drawImage(this.images[7], this.scoreX + (1 - n / 10000 % 10) * (this.images[7].getWidth() / 10), this.scoreY, 20);
    g.setClip(this.scoreX + 2 * (this.images[7].getWidth() / 10), this.scoreY, this.images[7].getWidth() / 10, this.images[7].getHeight());
    g.drawImage(this.images[7], this.scoreX + (2 - n / 1000 % 10) * (this.images[7].getWidth() / 10), this.scoreY, 20);
    g.setClip(this.scoreX + 3 * (this.images[7].getWidth() / 10), this.scoreY, this.images[7].getWidth() / 10, this.images[7].getHeight());
    g.drawImage(this.images[7], this.scoreX + (3 - n / 100 % 10) * (this.images[7].getWidth() / 10), this.scoreY, 20);
    g.setClip(this.scoreX + 4 * (this.images[7].getWidth() / 10), this.scoreY, this.images[7].getWidth() / 10, this.images[7].getHeight());
    g.drawImage(this.images[7], this.scoreX + (4 - n / 10 % 10) * (this.images[7].getWidth() / 10), this.scoreY, 20);
    g.setClip(this.scoreX + 5 * (this.images[7].getWidth() / 10), this.scoreY, this.images[7].getWidth() / 10, this.images[7].getHeight());
    g.drawImage(this.images[7], this.scoreX + (5 - n % 10) * (this.images[7].getWidth() / 10), this.scoreY, 20);
    g.setClip(144, 28, this.images[9].getWidth(), this.images[9].getHeight());
    g.drawImage(this.images[9], 144, 28, 20);
    g.setClip(162, 28, this.images[10].getWidth() / 10, this.images[9].getHeight());
    // Shows frame level + 1 of the 10-frame level digit strip.
    g.drawImage(this.images[10], 162 - (this.game.level + 1) * this.images[10].getWidth() / 10, 28, 20);
    // Each effect draws frame totalTime of a 15 px strip at screen point (lastTime, lastMoves).
    for (int k = 0; k < this.game.effects.size(); ++k) {
      ScoreStats pe = (ScoreStats)this.game.effects.elementAt(k);
      g.setClip(pe.lastTime, pe.lastMoves, 15, 15);
      g.drawImage(this.images[16], pe.lastTime - pe.totalTime * 15, pe.lastMoves, 20);
      g.setClip(0, 0, this.canvas.screenWidth, this.canvas.screenHeight);
    }
    // matchState 0 to 3 picks one of four 4-frame character strips; pulseCounter steps the frame
    // every 8, 2, 8 and 4 ticks respectively, e.g. pulseCounter 21 in state 0 gives 21 % 32 / 8 =
    // frame 2.
    if (this.game.matchState == 0) {
      g.setClip(143, 170, this.images[19].getWidth() / 4, this.images[19].getHeight());
      g.drawImage(this.images[19], 143 - this.game.pulseCounter % 32 / 8 * this.images[19].getWidth() / 4, 170, 20);
    }
    if (this.game.matchState == 1) {
      g.setClip(143, 170, this.images[19].getWidth() / 4, this.images[19].getHeight());
      g.drawImage(this.images[20], 143 - this.game.pulseCounter % 8 / 2 * this.images[19].getWidth() / 4, 170, 20);
    }
    if (this.game.matchState == 2) {
      g.setClip(143, 170, this.images[19].getWidth() / 4, this.images[19].getHeight());
      g.drawImage(this.images[21], 143 - this.game.pulseCounter % 32 / 8 * this.images[19].getWidth() / 4, 170, 20);
    }
    if (this.game.matchState == 3) {
      g.setClip(143, 170, this.images[19].getWidth() / 4, this.images[19].getHeight());
      g.drawImage(this.images[22], 143 - this.game.pulseCounter % 16 / 4 * this.images[19].getWidth() / 4, 170, 20);
    }
    // Overlays for phases 2, 3 and 4 are clipped to the board area; anchor 0 is treated as
    // top-left by MIDP.
    g.setClip(0, 22, 176, 180);
    if (this.game.phase == 2) {
      g.drawImage(this.images[18], 35, this.game.gameOverScale, 0);
    }
    if (this.game.phase == 3) {
      g.drawImage(this.images[17], 37, this.game.defScaleMax, 0);
    }
    if (this.game.phase == 4) {
      g.drawImage(this.images[23], 12, 75, 0);
      // pauseFlag places the marker over one of two positions, x 50 or x 101.
      if (this.game.pauseFlag == 0) {
        g.drawImage(this.images[24], 50, 103, 0);
      }
      if (this.game.pauseFlag == 1) {
        g.drawImage(this.images[24], 101, 103, 0);
      }
    }
    for (int k = 0; k < 7; ++k) {
      for (int l = 0; l < 10; ++l) {
        // Only in phase 1, a non-empty cell in row 0 or 1 raises a prompt above its column at y
        // 17, toggling between two 14 px frames every 10 gameframe ticks.
        if (this.game.phase != 1 || l != 0 && l != 1 || this.game.cells[k][l].undoCount == 0) continue;
        g.setClip(this.baseX + 3 + k * 20, 17, 14, 9);
        g.drawImage(this.images[25], this.baseX + 3 + k * 20 - this.game.gameframe % 20 / 10 * 14, 17, 20);
      }
    }
  }

  public void drawCellCorners(int col, int row, Graphics g) {
    // The gray level runs 150 to 228 and then wraps; horDelay 30 gives 30 % 27 * 3 + 150 = 159.
    g.setColor(150 + this.game.horDelay % 27 * 3, 150 + this.game.horDelay % 27 * 3, 150 + this.game.horDelay % 27 * 3);
    // Eight 6 by 2 and 2 by 6 bars form an L bracket at each corner of the 20 px cell.
    g.fillRect(this.baseX + col * 20, this.baseY + row * 20, 6, 2);
    g.fillRect(this.baseX + col * 20 + 14, this.baseY + row * 20, 6, 2);
    g.fillRect(this.baseX + col * 20, this.baseY + row * 20 + 18, 6, 2);
    g.fillRect(this.baseX + col * 20 + 14, this.baseY + row * 20 + 18, 6, 2);
    g.fillRect(this.baseX + col * 20, this.baseY + row * 20, 2, 6);
    g.fillRect(this.baseX + col * 20 + 18, this.baseY + row * 20, 2, 6);
    g.fillRect(this.baseX + col * 20, this.baseY + row * 20 + 14, 2, 6);
    g.fillRect(this.baseX + col * 20 + 18, this.baseY + row * 20 + 14, 2, 6);
  }
}
