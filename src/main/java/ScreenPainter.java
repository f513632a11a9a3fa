/*
 * Draws the screens of a PuzzleGame from a table of up to 25 images, choosing what to draw from
 * the game's state number. loadLogo fetches the logo images and, unless the state is 0, the rest
 * through loadImages; releaseImages drops them all. paintScreen shows the logo screen while state
 * is 0 and PuzzleGame.elapsed is under 70, a loading screen while loading is set, and otherwise
 * the background plus the menu, ranking table, text page, name entry or level picker for states 1,
 * 2, 3, 5 and 6. Digits and letters come from strip images, cut out by a clip window with the
 * strip shifted left by index times glyph width.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScreenPainter {

	Puzzle game;

	PuzzleGame state;

	/**
	 * The two load methods fill slots 0 to 22; slots 23 and 24 stay null.
	 */
	Image[] images;

	public ScreenPainter(PuzzleGame state, Puzzle game) {
		images = new Image[25];
		this.state = state;
		this.game = game;
	}

	/**
	 * A failed load is printed, and every slot after it in the same try stays unset.
	 */
	public void loadLogo() {
		try {
			images[2] = Image.createImage("/logo.png");
			images[21] = Image.createImage("/www.png");
		} catch (Exception e) {
			System.out.println(e);
		}
		// With state 0 only slots 2 and 21 are loaded, and those are the only ones the logo branch
		// of paintScreen draws.
		if (state.state != 0) {
			loadImages();
		}
	}

	public void loadImages() {
		try {
			images[0] = Image.createImage("/startbg.png");
			images[1] = Image.createImage("/startchar.png");
			images[3] = Image.createImage("/startlogo.png");
			images[4] = Image.createImage("/sselect1.png");
			images[5] = Image.createImage("/sselect2.png");
			images[6] = Image.createImage("/sselect3.png");
			images[7] = Image.createImage("/sselect4.png");
			images[8] = Image.createImage("/bselect1.png");
			images[9] = Image.createImage("/bselect2.png");
			images[10] = Image.createImage("/bselect3.png");
			images[11] = Image.createImage("/bselect4.png");
			images[12] = Image.createImage("/rankingtitle.png");
			images[13] = Image.createImage("/scorenum.png");
			images[14] = Image.createImage("/abc.png");
			images[15] = Image.createImage("/multinum.png");
			images[16] = Image.createImage("/rankingchar.png");
			images[17] = Image.createImage("/pagoda.png");
			images[18] = Image.createImage("/endchar.png");
			images[19] = Image.createImage("/flower.png");
			images[20] = Image.createImage("/break.png");
			images[22] = Image.createImage("/loading.png");
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public void releaseImages() {
		// Clears every slot, so the images must be loaded again before the next paintScreen.
		for (int k = 0; k < images.length; k++) {
			images[k] = null;
		}
	}

	public void paintScreen(Graphics g) {
		// The clip is reset to the full screen first because several branches below end with it
		// narrowed to a single glyph cell.
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		int k;
		// Logo screen: white fill, logo centred, second image centred horizontally at y 198, then
		// return before the background is drawn.
		if ((state.state == 0) && (PuzzleGame.elapsed < 70)) {
			g.setColor(0xff, 0xff, 0xff);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);
			g.drawImage(images[2], (game.screenWidth - images[2].getWidth()) / 2,
					(game.screenHeight - images[2].getHeight()) / 2, 0);
			g.drawImage(images[21], (game.screenWidth - images[21].getWidth()) / 2, 198, 0);
			return;
		}
		// Anchor 0x14 has the same value as Puzzle.ANCHOR_TOP_LEFT.
		g.drawImage(images[0], 0, 0, 0x14);
		if (state.loading) {
			g.drawImage(images[3], 17, 22, 0x14);
			g.drawImage(images[22], (game.screenWidth - images[22].getWidth()) / 2, 110, 0);
			g.setClip(47, 17, 34, 37);
			// frameCounter % 21 / 3 picks frames 0 to 6, each held for 3 counts, and shifts the
			// strip 34 px per frame behind the 34x37 clip; for frameCounter 50, 50 % 21 = 8, 8 / 3
			// = 2, so the strip is drawn at x 47 - 68 = -21.
			g.drawImage(images[20], 47 - (state.frameCounter % 21 / 3) * 34, 17, 0);
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			return;
		}
		if (state.state == 1) {
			g.drawImage(images[3], 17, 22, 0x14);
			g.setClip(47, 17, 34, 37);
			g.drawImage(images[20], 47 - (state.frameCounter % 21 / 3) * 34, 17, 0);
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			// Four entries 18 px apart from y 95; the one equal to state.index uses its
			// highlighted image from slots 8 to 11, raised 2 px, and images[1] marks it at x 117.
			for (k = 0; k < 4; k++) {
				if (state.index != k) {
					g.drawImage(images[4 + k], (game.screenWidth - images[4 + k].getWidth()) / 2, 95 + (k * 18), 0);
				} else {
					g.drawImage(images[8 + k], (game.screenWidth - images[8 + k].getWidth()) / 2, 95 + (k * 18) - 2, 0);
				}
			}
			g.drawImage(images[1], 117, (95 + (state.index * 18)) - 2, 0);
		}
		if (state.state == 2) {
			g.drawImage(images[12], 12, 10, 0);
			g.drawImage(images[16], 145, 3, 0);
			// Rank numbers 1 to 9 each show glyph k of the digit strip in a 9-px cell; for k = 3
			// the strip is drawn at x 14 - 27 = -13, putting its fourth glyph at the clip's x 14.
			for (k = 1; k < 10; k++) {
				g.setClip(14, 38 + (15 * (k - 1)), 9, 12);
				g.drawImage(images[13], 14 - (9 * k), 38 + (15 * (k - 1)), 0);
			}
			// Rank 10 is built from two cells: the strip at x 3 puts glyph 1 in the clip at x 12,
			// and at x 21 glyph 0 fills the clip at x 21.
			g.setClip(12, 173, 9, 12);
			g.drawImage(images[13], 3, 173, 0);
			g.setClip(21, 173, 9, 12);
			g.drawImage(images[13], 21, 173, 0);
			// Ten rows of 5 letters from bname, letter n taken from the letter strip at n * 15 and
			// placed on a 9-px step.
			for (k = 0; k < 10; k++) {
				for (int m = 0; m < 5; m++) {
					g.setClip(32 + (m * 9), 37 + (k * 15), 15, 15);
					g.drawImage(images[14], 32 + (m * 9) - (state.bname[k][m] * 15), 37 + (k * 15), 0);
				}
			}
			// Six score digits per row from bsc, each cut as a 9x12 cell of the number strip.
			for (k = 0; k < 10; k++) {
				for (int m = 0; m < 6; m++) {
					g.setClip(109 + (m * 9), 38 + (k * 15), 9, 12);
					g.drawImage(images[15], 109 + (m * 9) - (state.bsc[k][m] * 9), 38 + (k * 15), 0);
				}
			}
		}
		// Nine fixed lines of letter-strip indices are drawn on a 9-px step, 15 px apart from y
		// 20, with the ninth line at y 150.
		if (state.state == 3) {
			// text lines given as glyph indices into the letter strip
			int xOffset = 0;
			int top = 20;
			int[] line1 = {
					25, 15, 21, 0, 3, 1, 14, 0, 5, 14,
					10, 15, 25, 0, 20, 8, 5, 0
			};
			int[] line2 = {
					4, 5, 13, 15, 0, 22, 5, 18, 19, 9,
					15, 14, 0, 6, 15, 18, 0
			};
			int[] line3 = {
					12, 5, 22, 5, 12, 0, 28, 0, 15, 14,
					12, 25, 46
			};
			int[] line4 = {
					20, 15, 0, 1, 20, 20, 1, 9, 14, 0,
					8, 9, 7, 8, 0
			};
			int[] line5 = {
					12, 5, 22, 5, 12, 19, 0, 23, 9, 20,
					8, 0, 6, 21, 12, 12, 0
			};
			int[] line6 = {
					6, 5, 1, 20, 21, 18, 5, 19, 44, 16,
					12, 5, 1, 19, 5, 0
			};
			int[] line7 = {
					2, 21, 25, 0, 20, 8, 5, 0, 6, 21,
					12, 12, 0
			};
			int[] line8 = {
					22, 5, 18, 19, 9, 15, 14, 0, 14, 15,
					23, 0, 1, 20
			};
			int[] line9 = {
					23, 23, 23, 46, 11, 1, 12, 1, 24, 9,
					46, 3, 15, 13
			};
			for (k = 0; k < line1.length; k++) {
				g.setClip(10 + (k * 9) + xOffset, top, 15, 15);
				g.drawImage(images[14], 10 + (k * 9) - (line1[k] * 15) + xOffset, top, 0);
			}
			for (k = 0; k < line2.length; k++) {
				g.setClip(10 + (k * 9) + xOffset, 15 + top, 15, 15);
				g.drawImage(images[14], 10 + (k * 9) - (line2[k] * 15), 15 + top, 0);
			}
			for (k = 0; k < line3.length; k++) {
				g.setClip(10 + (k * 9) + xOffset, 30 + top, 15, 15);
				g.drawImage(images[14], 10 + (k * 9) - (line3[k] * 15), 30 + top, 0);
			}
			for (k = 0; k < line4.length; k++) {
				g.setClip(10 + (k * 9) + xOffset, 45 + top, 15, 15);
				g.drawImage(images[14], 10 + (k * 9) - (line4[k] * 15), 45 + top, 0);
			}
			for (k = 0; k < line5.length; k++) {
				g.setClip(10 + (k * 9) + xOffset, 60 + top, 15, 15);
				g.drawImage(images[14], 10 + (k * 9) - (line5[k] * 15), 60 + top, 0);
			}
			for (k = 0; k < line6.length; k++) {
				g.setClip(10 + (k * 9) + xOffset, 75 + top, 15, 15);
				g.drawImage(images[14], 10 + (k * 9) - (line6[k] * 15), 75 + top, 0);
			}
			for (k = 0; k < line7.length; k++) {
				g.setClip(10 + (k * 9) + xOffset, 90 + top, 15, 15);
				g.drawImage(images[14], 10 + (k * 9) - (line7[k] * 15), 90 + top, 0);
			}
			for (k = 0; k < line8.length; k++) {
				g.setClip(10 + (k * 9) + xOffset, 105 + top, 15, 15);
				g.drawImage(images[14], 10 + (k * 9) - (line8[k] * 15), 105 + top, 0);
			}
			for (k = 0; k < line9.length; k++) {
				g.setClip(10 + (k * 9) + xOffset, 130 + top, 15, 15);
				g.drawImage(images[14], 10 + (k * 9) - (line9[k] * 15), 130 + top, 0);
			}
		}
		// Draws the same ranking table as state 2, then writes the name being entered from alph
		// over row level - 1.
		if (state.state == 5) {
			g.drawImage(images[12], 12, 10, 0);
			g.drawImage(images[16], 145, 3, 0);
			for (k = 1; k < 10; k++) {
				g.setClip(14, 38 + (15 * (k - 1)), 9, 12);
				g.drawImage(images[13], 14 - (9 * k), 38 + (15 * (k - 1)), 0);
			}
			g.setClip(12, 173, 9, 12);
			g.drawImage(images[13], 3, 173, 0);
			g.setClip(21, 173, 9, 12);
			g.drawImage(images[13], 21, 173, 0);
			for (k = 0; k < 10; k++) {
				for (int m = 0; m < 5; m++) {
					g.setClip(32 + (m * 9), 37 + (k * 15), 15, 15);
					g.drawImage(images[14], 32 + (m * 9) - (state.bname[k][m] * 15), 37 + (k * 15), 0);
				}
			}
			for (k = 0; k < 10; k++) {
				for (int m = 0; m < 6; m++) {
					g.setClip(109 + (m * 9), 38 + (k * 15), 9, 12);
					g.drawImage(images[15], 109 + (m * 9) - (state.bsc[k][m] * 9), 38 + (k * 15), 0);
				}
			}
			// The letter at sel_id blinks: it is drawn only when frameCounter % 25 is above 4, so
			// it is hidden for 5 of every 25 counts.
			for (k = 0; k < 5; k++) {
				if (k != state.sel_id) {
					// level counts from 1 here: level 1 writes over row 0 at y 37.
					g.setClip(32 + (k * 9), 37 + ((state.level - 1) * 15), 15, 15);
					g.drawImage(images[14], 32 + (k * 9) - (state.alph[k] * 15), 37 + ((state.level - 1) * 15), 0);
				}
				if ((k == state.sel_id) && (state.frameCounter % 25 > 4)) {
					g.setClip(32 + (state.sel_id * 9), 37 + ((state.level - 1) * 15), 15, 15);
					g.drawImage(images[14], 32 + (state.sel_id * 9) - (state.alph[state.sel_id] * 15), 37 + ((state.level - 1) * 15), 0);
				}
			}
		}
		// Level picker: menu images for entries 0, 2 and 3 only, with the level digits in entry
		// 1's place.
		if (state.state == 6) {
			g.drawImage(images[3], 17, 22, 0x14);
			g.setClip(47, 17, 34, 37);
			g.drawImage(images[20], 47 - (state.frameCounter % 21 / 3) * 34, 17, 0);
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			for (k = 0; k < 1; k++) {
				g.drawImage(images[4 + k], (game.screenWidth - images[4 + k].getWidth()) / 2, 95 + (k * 18), 0);
			}
			for (k = 2; k < 4; k++) {
				g.drawImage(images[4 + k], (game.screenWidth - images[4 + k].getWidth()) / 2, 95 + (k * 18), 0);
			}
			// The number strip drawn at x 48 under a 63-px clip from x 57 shows its glyphs 1 to 7;
			// the cell for selectedLevel s is then redrawn from images[13], showing its glyph s +
			// 1, e.g. s = 2 clips x 75 to 84, which is glyph 3.
			g.setClip(57, 115, 63, 12);
			g.drawImage(images[15], 48, 115, 0);
			g.setClip(57 + (state.selectedLevel * 9), 115, 9, 12);
			g.drawImage(images[13], 48, 115, 0);
			g.setClip(0, 0, game.screenWidth, game.screenHeight);
			g.drawImage(images[1], 125, 111, 0);
		}
	}
}
