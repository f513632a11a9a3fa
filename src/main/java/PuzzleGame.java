/*
 * Drives the front-end screens (logo, title menu, ranking, level select, name entry and a
 * falling-drop screen) as an integer state machine. update advances timers, spawns and ages the
 * drops, and sends finished scores into the ranking. handleKey moves between states. A ten-entry
 * ranking is kept in the tables bname and bsc. These tables are mirrored in a record store as
 * records 1 to 10, one per row. Every change is written to the store first and then reloaded
 * through loadRank, so the tables follow the stored records. initialize must run before update or
 * handleKey, because it creates the painter and the store helper.
 */
import java.util.Random;
import java.util.Vector;

// Logo -> Title Screen -> Game Screen

public class PuzzleGame {
    Puzzle puzzle;
    ScreenPainter painter;
    int state;
    int index; // For Menu
    int frameCounter;
    /**
     * Static, so the 70-frame logo count carries over to later instances; once it is reached, new
     * instances start at the title screen.
     */
    static int elapsed;
    RecordStoreHelper rsh;
    String storename = "ranking";
    int sc;
    int level;
    int sel_id;
    /**
     * Five name values being edited on the name-entry screen, each cycled within 0 to 50.
     */
    byte[] alph = {1, 1, 1, 1, 1};
    Vector vec;
    Random rand;
    int selectedLevel;
    boolean loading;

    /**
     * Ten rows of five bytes, one per ranking entry, stored ahead of the matching bsc row in each
     * record.
     */
    byte[][] bname = {
            {15, 11, 2, 15, 25},
            {20, 21, 14, 7, 0},
            {4, 18, 5, 1, 13},
            {18, 1, 25, 0, 0},
            {1, 4, 1, 13, 0},
            {9, 12, 15, 22, 21},
            {14, 2, 1, 0, 0},
            {2, 15, 25, 26, 0},
            {15, 13, 9, 12, 11},
            {23, 9, 14, 5, 0}
    };

    /**
     * Ten rows of six decimal digits, most significant first, that make up each entry's score;
     * insertScore expects the rows in descending score order.
     */
    byte[][] bsc = {
            {5, 0, 0, 0, 0, 0},
            {2, 5, 0, 0, 0, 0},
            {1, 2, 5, 0, 0, 0},
            {0, 6, 2, 5, 0, 0},
            {0, 3, 1, 2, 5, 0},
            {0, 1, 5, 6, 2, 5},
            {0, 0, 7, 8, 0, 0},
            {0, 0, 4, 0, 0, 0},
            {0, 0, 3, 0, 0, 0},
            {0, 0, 1, 5, 0, 0}
    };

    public PuzzleGame(Puzzle puzzle) {
        this.puzzle = puzzle;

        frameCounter = 0;
        state = 0; // logo screen;
        if (elapsed >= 70)
            state = 1; // title screen;

        // A positive titleState picked up from the game object overrides the start screen once,
        // then is cleared to -1 so it is not applied again.
        if (puzzle.titleState > 0) {
            state = puzzle.titleState;
            puzzle.titleState = -1;
        }

        // The drop list and random source are created only when starting in state 3, the only
        // state whose update code uses them.
        if (state == 3) {
            vec = new Vector(10);
            rand = new Random();
        }
    }

    public void initialize() {
        painter = new ScreenPainter(this, puzzle);
        painter.loadLogo();
        rsh = new RecordStoreHelper();
        // The first run seeds the store with the default tables; later runs replace the tables
        // with the stored records.
        if (rsh.storeExists(storename)) {
            loadRank();
        } else {
            saveRank();
        }
    }

    public void update() {
        if (elapsed < 70) {
            elapsed += 1;
        }

        frameCounter++;
        if (frameCounter > 30000) {
            frameCounter = 0;
        }
        // The logo stays up until 70 total frames have passed and this instance has run more than
        // 10 frames; only then are the images loaded.
        if (elapsed >= 70 && frameCounter > 10 && state == 0) {
            painter.loadImages();
            state = 1; // title screen;
        }

        // raining effect;
        if (state == 3) {
            // About one update in ten spawns a drop at a random position from 10 to 109 on each
            // axis.
            if (Math.abs(rand.nextInt()) % 10 == 0) {
                SessionState obj = new SessionState();
                obj.cursorX = Math.abs(rand.nextInt()) % (100) + 10;
                obj.cursorY = Math.abs(rand.nextInt()) % (100) + 10;
                vec.addElement(obj);
            }
            for (int i = 0; i < vec.size(); i++) {
                ((SessionState) vec.elementAt(i)).selectedRow += 1;
                if ( (((SessionState) vec.elementAt(i)).selectedRow > 14) ) {
                    // Each drop lives about 15 updates; stepping i back keeps the element that
                    // moves into slot i from being skipped.
                    vec.removeElementAt(i--);
                }
            }
        }

        if (state == 4) {
            sc = puzzle.finalScore;

            // Compares the score against the six-digit value of the last row, so only a score
            // above tenth place goes on to name entry.
            if (sc > bsc[9][5] + bsc[9][4] * 10 + bsc[9][3] * 100 +
                    bsc[9][2] * 1000 + bsc[9][1] * 10000 + bsc[9][0] * 100000) {
                level = insertScore(sc);
                state = 5; // name input
            } else {
                state = 1;
            }
        }
    }

    public void onPause() {
    }

    public void saveRank() {
        rsh.createStore(storename);
        for (int i = 0; i < 10; i++) {
            // Each record is 11 bytes: five from bname, then six score digits. A new store numbers
            // records from 1, so row i becomes record i + 1.
            byte[] b_set = new byte[bname[i].length + bsc[i].length];
            for (int count = 0; count < bname[i].length; count++) {
                b_set[count] = bname[i][count];
            }
            for (int unit = 0; unit < bsc[i].length; unit++) {
                b_set[unit + bname[i].length] = bsc[i][unit];
            }
            rsh.addRecord(storename, b_set);
        }
    }

    public void loadRank() {
        for (int i = 0; i < 10; i++) {
            // Reads records 1 to 10 back into the rows in the same 5 + 6 layout.
            byte[] b_set = rsh.readRecord(storename, i + 1);
            for (int count = 0; count < bname[i].length; count++) {
                bname[i][count] = b_set[count];
            }
            for (int unit = 0; unit < bsc[i].length; unit++) {
                bsc[i][unit] = b_set[unit + bname[i].length];
            }
        }
    }

    public int insertScore(int score) {
        int rank = 10;
        byte[] ts_var = {0, 0, 0, 0, 0};

        byte[] set_var = new byte[6];
        // Splits the score into six decimal digits; only the low six digits are kept, so 1234567
        // is stored as 2,3,4,5,6,7.
        set_var[0] = (byte) (score / 100000 % 10);
        set_var[1] = (byte) (score / 10000 % 10);
        set_var[2] = (byte) (score / 1000 % 10);
        set_var[3] = (byte) (score / 100 % 10);
        set_var[4] = (byte) (score / 10 % 10);
        set_var[5] = (byte) (score % 10);

        // move every lower entry one record down
        for (int i = 8; i >= 0; i--) {
            // Walks up from row 8, copying each beaten row one record lower. If the score beats
            // rows 8 and 7 only, record 10 gets row 8 and record 9 gets row 7, and rank ends at 8.
            if (score > (bsc[i][5] + bsc[i][4] * 10 + bsc[i][3] * 100 +
                    bsc[i][2] * 1000 + bsc[i][1] * 10000 + bsc[i][0] * 100000)) {
                byte[] b_set = new byte[bname[i].length + bsc[i].length];
                for (int count = 0; count < bname[i].length; count++) {
                    b_set[count] = bname[i][count];
                }
                for (int unit = 0; unit < bsc[i].length; unit++) {
                    b_set[unit + bname[i].length] = bsc[i][unit];
                }
                saveRanker(rank--, b_set);
            }
        }
        byte[] set = new byte[ts_var.length + set_var.length];
        for (int i = 0; i < ts_var.length; i++) {
            set[i] = ts_var[i];
        }
        for (int i = 0; i < set_var.length; i++) {
            set[i + ts_var.length] = set_var[i];
        }
        // The new entry has a zero name part and goes into the freed record. Its 1-based record
        // number is returned and later used as level in name entry.
        saveRanker(rank, set);
        loadRank();

        return rank;
    }

    public void saveRanker(int uid, byte[] set) {
        rsh.setRecord(storename, uid, set);
    }

    // keys: 101 up, 102 down, 103 left, 104 right, 105 select
    public void handleKey(int key) {
        if (state == 0) {
            // logo screen;

        } else if (state == 2) {
            // ranking screen;
            state = 1;
        } else if (state == 3) {
            // buy the full version screen;
            if (key == 105) {
                state = 4;
            }
        } else if (state == 1) {
            // main screen;
            if (key == 101) {
                if (index > 0)
                    index--;
                else
                    index = 3;

                // Index 1 is stepped over in both directions, so up from 2 lands on 0 and down
                // from 0 lands on 2.
                if (index == 1)
                    index = 0;
            }
            if (key == 102) {
                if (index < 3)
                    index++;
                else
                    index = 0;

                if (index == 1)
                    index = 2;
            }
            if (key == 105) {
                if (index == 0) {
                    loading = true;
                    // Forces the loading frame to be drawn at once, before the scene switch
                    // blocks.
                    puzzle.gameCanvas.repaint();
                    puzzle.gameCanvas.serviceRepaints();

                    puzzle.sceneManager.switchScene(5);
                }
                if (index == 1) {
                    state = 6; // level select screen;
                }
                if (index == 2) {
                    state = 2; // ranking screen;
                }
                if (index == 3) {
                    puzzle.quit();
                }
            }
        } else if (state == 5) {
            // set info screen;
            if (key == 101) {
                if (alph[sel_id] > 0) {
                    alph[sel_id]--;
                } else {
                    alph[sel_id] = 50;
                }
            }
            if (key == 102) {
                if (alph[sel_id] < 50) {
                    alph[sel_id]++;
                } else {
                    alph[sel_id] = 0;
                }
            }
            if (key == 103) {
                if (sel_id > 0) {
                    sel_id--;
                } else {
                    sel_id = 4;
                }
            }
            if (key == 104) {
                if (sel_id < 4) {
                    sel_id++;
                } else {
                    sel_id = 0;
                }
            }
            if (key == 105) {
                if (sel_id == 4) {
                    // Keeps the stored score digits of the new entry's row and replaces only its
                    // name part with the edited values.
                    byte[] tset = new byte[alph.length + bsc[level - 1].length];
                    for (int i = 0; i < alph.length; i++) {
                        tset[i] = alph[i];
                    }
                    for (int i = 0; i < bsc[level - 1].length; i++) {
                        tset[i + alph.length] = bsc[level - 1][i];
                    }
                    saveRanker(level, tset);
                    loadRank();
                    state = 2;
                }
                if (sel_id != 4) {
                    if (sel_id < 4) {
                        sel_id++;
                    } else {
                        sel_id = 0;
                    }
                }
            }
        } else if (state == 6) {
            // level select screen;
            if (key == 101) {
                if (index > 0)
                    index--;
                else
                    index = 3;
                // Up or down here moves the main-menu cursor and returns to the title menu.
                state = 1;
            }
            if (key == 102) {
                if (index < 3)
                    index++;
                else
                    index = 0;
                state = 1;
            }
            if (key == 103) {
                if (selectedLevel > 0)
                    selectedLevel--;
                else
                    selectedLevel = 6;
            }
            if (key == 104) {
                if (selectedLevel < 6)
                    selectedLevel++;
                else
                    selectedLevel = 0;
            }
            if (key == 105) {
                loading = true;
                puzzle.gameCanvas.repaint();
                puzzle.gameCanvas.serviceRepaints();
                // selectedLevel runs 0 to 6, so startLevel is set from -1 to 5.
                puzzle.startLevel = selectedLevel - 1;
                puzzle.sceneManager.switchScene(10);
            }
        }
    }
}
