/*
 * Runs one frame of play on a 7-column by 10-row grid of cells. Each cell's undoCount works as a
 * state code, and its selectedRow works as a frame counter for that state. update() eases the
 * shown score toward targetScore and, in phase 1, slowly scrolls the rows upward. It then moves
 * cells through their states: groups in stateA flash, turn into ScoreStats effects and pause the
 * cells above them; cells with nothing below drop one row with a short slide; and effects travel a
 * bent path upward and add points when they arrive. The constructor sets the level and thresholds
 * that checkStageClear() compares against, and phase 4 freezes everything.
 */
import java.util.Vector;

public class LevelScene extends GameBoard {
    Puzzle puzzle;

    public LevelScene(Puzzle p) {
        super(p);
        puzzle = p;
        // Thresholds from index 0 up to the start level are zeroed, so any positive displayScore
        // passes them. Index 6 needs more than 999999 points.
        level = p.startLevel;

        for (int i = 0; i < level + 1; ++i) {
            levelThresholds[i] = 0;
        }

        levelThresholds[6] = 999999;
    }

    /**
     * Compares the eased displayScore, not targetScore, with the current threshold. At level 6 it
     * starts the stage-clear phase. Below level 6 each call climbs at most one level and shortens
     * verDelay: reaching level 3 gives 10 + 10*3 = 40 frames per scroll step, and reaching level 6
     * gives 10.
     */
    public void checkStageClear() {
        if (displayScore > levelThresholds[level]) {
            if (level == 6) {
                phase = 3;
                stateTrigger = 0;
                matchState = 3;
                return;
            }

            if (level < 6) {
                level++;
                verDelay = 10 + 10 * (6 - level);
            }
        }
    }

    public void update() {
        if (phase == 4) {
            return;
        }

        // Closes a tenth of the gap each frame, or 1 once the gap is 10 or less. With target 100
        // and display 50 it adds 5.
        if (displayScore < targetScore) {
            if (targetScore - displayScore > 10) {
                displayScore += (targetScore - displayScore) / 10;
            } else {
                displayScore++;
            }
        }

        // Keeps pulseCounter cycling through 0..128.
        if (++pulseCounter > 128) {
            pulseCounter = 0;
        }

        // matchState is 1 while any cell is in state 4, 5 or 6.
        if (phase == 1) {
            boolean hasHighlight = false;

            for (int y = 0; y < 10; ++y) {
                for (int x = 0; x < 7; ++x) {
                    if (cells[x][y].undoCount == 4 || cells[x][y].undoCount == 5 ||
                        cells[x][y].undoCount == 6)
                    {
                        hasHighlight = true;
                    }
                }
            }

            if (hasHighlight == true) {
                matchState = 1;
            } else {
                matchState = 0;
            }
        }

        if (phase == 1) {
            if (++tempCnt > 40) {
                tempCnt = 0;
            }

            // horDelay only counts while no group is active, so scrolling stops during clears.
            if (stateA.size() == 0) {
                if (horDelay++ > 30000) {
                    horDelay = 1;
                }
            }

            // With verDelay 40 a scroll step fires at 40, 80 and so on. The extra increment stops
            // a frozen horDelay from firing every frame. pushRowsUp runs once slideOffset reaches
            // 20.
            if ((horDelay % verDelay) == 0) {
                horDelay++;

                if (++slideOffset >= 20) {
                    pushRowsUp();
                }
            }
        }

        // Only rows 0..8 are scanned. It releases paused cells that are back in state 1.
        for (int x = 0; x < 7; ++x) {
            for (int y = 0; y < 9; ++y) {
                if (!cells[x][y].paused || cells[x][y].undoCount != 1) {
                    continue;
                }

                cells[x][y].paused = false;
                cells[x][y].lastAction = 0;
            }
        }

        clearIdleMovers();

        // rowCount ties a group to its cells through their pauseCount.
        for (int g = 0; g < stateA.size(); ++g) {
            GameState gameState = (GameState)stateA.elementAt(g);
            int rowCount = gameState.rowCount;

            for (int y = 0; y < 10; ++y) {
                for (int x = 0; x < 7; ++x) {
                    if (cells[x][y].undoCount != 5 ||
                        cells[x][y].pauseCount != rowCount)
                    {
                        continue;
                    }

                    // The counter starts at 1 when the cell enters state 5, so it passes 14 after
                    // 14 frames. The cell then becomes state 6 and spawns an effect.
                    if (++cells[x][y].selectedRow > 14) {
                        cells[x][y].selectedRow = 0;
                        cells[x][y].moveLimit = 0;
                        cells[x][y].undoCount = 6;

                        ScoreStats effect = new ScoreStats();
                        // Cells are 20 pixels square. The effect starts at the cell's screen
                        // position, shifted up by the current scroll.
                        effect.lastTime = x * 20 + 2 + view.baseX;
                        effect.lastMoves = y * 20 + 2 +
                                           view.topOffset - slideOffset;

                        if (level == 0) {

                        }

                        // The target x is the level progress scaled to the width of images[8].
                        // With width 100, thresholds 1000 and 2000 and displayScore 1500, it gives
                        // 100*500/1000 + 2 = 52, and the result is capped at the full width.
                        effect.bestScore = view.images[8].getWidth() *
                                           displayScore /
                                           levelThresholds[level] + 2;

                        if (level > 0) {
                            effect.bestScore = view.images[8].getWidth() *
                                               (displayScore -
                                                levelThresholds[level - 1])
                                               / (levelThresholds[level] -
                                                  levelThresholds[level - 1])
                                               + 2;
                        }

                        if (effect.bestScore > view.images[8].getWidth()) {
                            effect.bestScore = view.images[8].getWidth();
                        }

                        // The path runs from the start point (bestTime, bestMoves) through a bend
                        // at (rankMoves, rankScore) and ends at y = rankTime. The bend's x is
                        // halfway to 140, and its y is a tenth of the way up.
                        effect.rankTime = 4;
                        effect.bestTime = effect.lastTime;
                        effect.bestMoves = effect.lastMoves;
                        effect.rankMoves = effect.bestTime +
                                           (140 - effect.bestTime) / 2;
                        effect.rankScore = effect.bestMoves -
                                           (effect.bestMoves - effect.rankTime)
                                           / 10;
                        effect.totalMoves = gameState.moveCount;
                        effect.totalScore = gameState.selectedRow;
                        effect.newRecord = gameState.complete;

                        // totalTime picks the clearScores entry. A single group gets moveCount - 3
                        // capped at 6, so moveCount 5 gives 2. Later groups get the larger of that
                        // and startTime, plus 1, capped at 7. A complete group always gets 7.
                        if (gameState.selectedRow == 1) {
                            if (gameState.moveCount - 3 < 7) {
                                effect.totalTime = gameState.moveCount - 3;
                            } else {
                                effect.totalTime = 6;
                            }
                        }

                        if (gameState.selectedRow > 1) {
                            int time = 0;

                            if (gameState.moveCount - 3 < 7) {
                                time = gameState.moveCount - 3;
                            } else {
                                time = 6;
                            }

                            if (gameState.startTime > time) {
                                time = gameState.startTime;
                            }

                            if (time < 6) {
                                effect.totalTime = time + 1;
                            }

                            if (time >= 6) {
                                effect.totalTime = 7;
                            }
                        }

                        if (gameState.complete != false) {
                            effect.totalTime = 7;
                        }

                        // elapsed is saved so the cells paused above this group can record it.
                        gameState.elapsed = effect.totalTime;
                        effects.addElement(effect);
                    }
                }
            }
        }

        // A group is resolved only after none of its cells is still in state 4 or 5.
        for (int g = 0; g < stateA.size(); ++g) {
            GameState gameState = (GameState)stateA.elementAt(g);
            int rowCount = gameState.rowCount;
            boolean hasHighlight = false;

            for (int x = 0; x < 7; ++x) {
                for (int y = 0; y < 10; ++y) {
                    if (cells[x][y].pauseCount == rowCount && (cells[x][y].undoCount == 4 || cells[x][y].undoCount == 5))
                    {
                        hasHighlight = true;
                    }
                }
            }

            // This break leaves the group loop, so later groups wait for a following frame.
            if (hasHighlight == true) {
                break;
            }

            // Scans each column from the bottom up to find the group's lowest cell. It pauses
            // every state-1 cell at or above it, then stops that column.
            for (int x = 0; x < 7; ++x) {
                for (int y = 9; y >= 0; --y) {
                    if (cells[x][y].pauseCount == rowCount) {
                        for (int f = y; f >= 0; --f) {
                            if (cells[x][f].undoCount == 1) {
                                cells[x][f].paused = true;

                                if (gameState.complete == false) {
                                    cells[x][f].lastAction = gameState.elapsed;
                                } else {
                                    cells[x][f].lastAction = 7;
                                }
                            }
                        }

                        break;
                    }
                }
            }

            // Cells that finished the vanish step become state 0 and leave the group.
            for (int x = 0; x < 7; ++x) {
                for (int y = 0; y < 10; ++y) {
                    if (cells[x][y].pauseCount == rowCount && cells[x][y].undoCount == 6)
                    {
                        cells[x][y].undoCount = 0;
                        cells[x][y].moveLimit = 0;
                        cells[x][y].pauseCount = 0;
                    }
                }
            }
        }

        // State-8 cells fall back to 0 after the same 14-frame count.
        for (int y = 0; y < 10; ++y) {
            for (int x = 0; x < 7; ++x) {
                if (cells[x][y].undoCount != 8) {
                    continue;
                }

                if (++cells[x][y].selectedRow > 14) {
                    cells[x][y].selectedRow = 0;
                    cells[x][y].moveLimit = 0;
                    cells[x][y].undoCount = 0;
                }
            }
        }

        // State 2 slides cursorX and cursorY toward their targets by fixed steps. A target is met
        // only when the step divides the gap; the drop below uses a gap of 20 and a step of 5,
        // which takes four frames.
        for (int x = 0; x < 7; ++x) {
            for (int y = 0; y < 10; ++y) {
                if (cells[x][y].undoCount != 2) {
                    continue;
                }

                if (cells[x][y].selectedTile >= 0) {
                    if (cells[x][y].selectedTile > cells[x][y].cursorX) {
                        cells[x][y].cursorX += cells[x][y].tilesPlaced;
                    }

                    if (cells[x][y].selectedTile < cells[x][y].cursorX) {
                        cells[x][y].cursorX -= cells[x][y].tilesPlaced;
                    }

                    if (cells[x][y].selectedTile == cells[x][y].cursorX) {
                        cells[x][y].selectedTile = -1;
                    }
                }

                if (cells[x][y].dragTile >= 0) {
                    if (cells[x][y].dragTile > cells[x][y].cursorY) {
                        cells[x][y].cursorY += cells[x][y].activeTime;
                    }

                    if (cells[x][y].dragTile < cells[x][y].cursorY) {
                        cells[x][y].cursorY -= cells[x][y].activeTime;
                    }

                    if (cells[x][y].dragTile == cells[x][y].cursorY) {
                        cells[x][y].dragTile = -1;
                    }
                }

                // When both targets are reached, the cell settles to state 1 if it still holds a
                // moveLimit, otherwise to 0.
                if (cells[x][y].selectedTile == -1 && cells[x][y].dragTile == -1) {
                    if (cells[x][y].undoCount == 2 && cells[x][y].moveLimit != 0) {
                        cells[x][y].undoCount = 1;
                    }

                    if (cells[x][y].undoCount == 2 && cells[x][y].moveLimit == 0) {
                        cells[x][y].undoCount = 0;
                    }
                }
            }
        }

        for (int x = 0; x < 7; ++x) {
            for (int y = 0; y < 10; ++y) {
                if (cells[x][y].undoCount == 4) {
                    cells[x][y].selectedRow++;
                }
            }
        }

        // At most one cell per frame goes from state 4 to 5. Cells marked together all hit 36 on
        // the same frame and one converts; the next can only convert at 48, so they pop 12 frames
        // apart.
        boolean hasMatches = false;

        for (int x = 0; x < 7; ++x) {
            for (int y = 0; y < 10; ++y) {
                if (cells[x][y].undoCount == 4 && cells[x][y].selectedRow > 24) {
                    if ((cells[x][y].selectedRow % 12) == 0) {
                        cells[x][y].selectedRow = 1;
                        cells[x][y].undoCount = 5;
                        hasMatches = true;
                        break;
                    }
                }
            }

            if (hasMatches != false) {
                break;
            }
        }

        // Bottom-up order lets a whole stack above a gap move down one row in a single frame. Each
        // freed cell is rechecked against the one above it.
        for (int x = 0; x < 7; ++x) {
            for (int y = 9; y >= 0; --y) {
                if (cells[x][y].undoCount != 0 || y <= 0) {
                    continue;
                }

                if (cells[x][y - 1].moveLimit != 0 && cells[x][y - 1].undoCount == 1) {
                    cells[x][y].moveLimit = cells[x][y - 1].moveLimit;
                    cells[x][y].paused = cells[x][y - 1].paused;
                    cells[x][y].lastAction = cells[x][y - 1].lastAction;
                    // The slide starts one row up at y*20 - 20 and moves 5 pixels a frame toward
                    // y*20.
                    cells[x][y].cursorY = y * 20 - 20;
                    cells[x][y].dragTile = y * 20;
                    cells[x][y].activeTime = 5;
                    cells[x][y].undoCount = 2;
                    cells[x][y - 1].undoCount = 0;
                    cells[x][y - 1].moveLimit = 0;
                    cells[x][y - 1].paused = false;
                    cells[x][y - 1].lastAction = 0;
                }
            }
        }

        // Each effect rises 1 pixel a frame. The speed becomes 3 below rankScore and 7 below
        // (bestMoves - rankTime) / 2. x is interpolated along the two straight segments of the
        // bent path.
        for (int e = 0; e < effects.size(); ++e) {
            ScoreStats effect = (ScoreStats)effects.elementAt(e);

            if (effect.lastMoves < (effect.bestMoves - effect.rankTime) / 2) {
                effect.lastMoves -= 4;
            }

            if (effect.lastMoves < effect.rankScore) {
                effect.lastMoves -= 2;
            }

            effect.lastMoves--;

            if (effect.lastMoves > effect.rankTime) {
                if (effect.lastMoves < effect.rankScore) {
                    effect.lastTime =
                        (effect.lastMoves - effect.rankTime) *
                            (effect.rankMoves - effect.bestScore) /
                            (effect.rankScore - effect.rankTime) +
                                effect.bestScore;
                }

                if (effect.lastMoves > effect.rankScore) {
                    effect.lastTime = (effect.lastMoves - effect.rankScore) * (effect.bestTime - effect.rankMoves) / (effect.bestMoves - effect.rankScore) + effect.rankMoves;
                }
            } else if (effect.newRecord != false) {
                targetScore += 60;
                effects.removeElementAt(e--);
            } else {
                targetScore += clearScores[effect.totalTime];
                effects.removeElementAt(e--);
            }
        }

        // Counts remaining down each frame. From 0 it reaches phase 2 after 27 frames and phase 0
        // after 39.
        for (int g = 0; g < stateA.size(); ++g) {
            GameState gameState = (GameState)stateA.elementAt(g);

            if (gameState.phase > 0) {
                if (--gameState.remaining < -26) {
                    gameState.phase = 2;
                }

                if (gameState.remaining < -38) {
                    gameState.phase = 0;
                }
            }
        }

        // Ifs rather than else-ifs let checkStageClear's switch to phase 3 start stageClearAnim in
        // the same frame.
        if (phase == 1) {
            collectMatches();
            checkTopOut();
            checkStageClear();
        }

        if (phase == 2) {
            gameOverAnim();
        }

        if (phase == 3) {
            stageClearAnim();
        }
    }
}
