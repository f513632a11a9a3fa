import java.util.Vector;

public class LevelScene extends GameBoard {
    Puzzle puzzle;

    public LevelScene(Puzzle p) {
        super(p);
        puzzle = p;
        level = p.lastKeyY;

        for (int i = 0; i < level + 1; ++i) {
            levelThresholds[i] = 0;
        }

        levelThresholds[6] = 999999;
    }

    public void checkStageClear() {
        if (displayScore > levelThresholds[level]) {
            if (level == 6) {
                mode = 3;
                stateTimer = 0;
                matchState = 3;
                return;
            }

            if (level < 6) {
                level++;
                dropInterval = 10 + 10 * (6 - level);
            }
        }
    }

    public void update() {
        if (mode == 4) {
            return;
        }

        if (displayScore < targetScore) {
            if (targetScore - displayScore > 10) {
                displayScore += (targetScore - displayScore) / 10;
            } else {
                displayScore++;
            }
        }

        if (++pulseCounter > 128) {
            pulseCounter = 0;
        }

        if (mode == 1) {
            boolean hasHighlight = false;

            for (int y = 0; y < 10; ++y) {
                for (int x = 0; x < 7; ++x) {
                    if (cells[x][y].kind == 4 || cells[x][y].kind == 5 ||
                        cells[x][y].kind == 6)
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

        if (mode == 1) {
            if (++blinkCounter > 40) {
                blinkCounter = 0;
            }

            if (movers.size() == 0) {
                if (fallTimer++ > 30000) {
                    fallTimer = 1;
                }
            }

            if ((fallTimer % dropInterval) == 0) {
                fallTimer++;

                if (++dropOffset >= 20) {
                    pushRowsUp();
                }
            }
        }

        for (int x = 0; x < 7; ++x) {
            for (int y = 0; y < 9; ++y) {
                if (!cells[x][y].falling || cells[x][y].kind != 1) {
                    continue;
                }

                cells[x][y].falling = false;
                cells[x][y].targetRow = 0;
            }
        }

        clearIdleMovers();

        for (int g = 0; g < movers.size(); ++g) {
            GameState gameState = (GameState)movers.elementAt(g);
            int rowCount = gameState.rowCount;

            for (int y = 0; y < 10; ++y) {
                for (int x = 0; x < 7; ++x) {
                    if (cells[x][y].kind != 5 ||
                        cells[x][y].matchId != rowCount)
                    {
                        continue;
                    }

                    if (++cells[x][y].timer > 14) {
                        cells[x][y].timer = 0;
                        cells[x][y].tag = 0;
                        cells[x][y].kind = 6;

                        ScoreStats effect = new ScoreStats();
                        effect.lastTime = x * 20 + 2 + view.frameDelay;
                        effect.lastMoves = y * 20 + 2 +
                                           view.averageFrameTime - dropOffset;

                        if (level == 0) {

                        }

                        effect.bestScore = view.backGraphics[8].getWidth() *
                                           displayScore /
                                           levelThresholds[level] + 2;

                        if (level > 0) {
                            effect.bestScore = view.backGraphics[8].getWidth() *
                                               (displayScore -
                                                levelThresholds[level - 1])
                                               / (levelThresholds[level] -
                                                  levelThresholds[level - 1])
                                               + 2;
                        }

                        if (effect.bestScore > view.backGraphics[8].getWidth()) {
                            effect.bestScore = view.backGraphics[8].getWidth();
                        }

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

                            if (time >= 7) {
                                effect.totalTime = 7;
                            }
                        }

                        if (gameState.complete != false) {
                            effect.totalTime = 7;
                        }

                        gameState.elapsed = effect.totalTime;
                        effects.addElement(effect);
                    }
                }
            }
        }

        for (int g = 0; g < movers.size(); ++g) {
            GameState gameState = (GameState)movers.elementAt(g);
            int rowCount = gameState.rowCount;
            boolean hasHighlight = false;

            for (int x = 0; x < 7; ++x) {
                for (int y = 0; y < 10; ++y) {
                    if (cells[x][y].matchId == rowCount && (cells[x][y].kind == 4 || cells[x][y].kind == 5))
                    {
                        hasHighlight = true;
                    }
                }
            }

            if (hasHighlight == true) {
                break;
            }

            for (int x = 0; x < 7; ++x) {
                for (int y = 9; y >= 0; --y) {
                    if (cells[x][y].matchId == rowCount) {
                        for (int f = y; f >= 0; --f) {
                            if (cells[x][f].kind == 1) {
                                cells[x][f].falling = true;

                                if (gameState.complete == false) {
                                    cells[x][f].targetRow = gameState.elapsed;
                                } else {
                                    cells[x][f].targetRow = 7;
                                }
                            }
                        }

                        break;
                    }
                }
            }

            for (int x = 0; x < 7; ++x) {
                for (int y = 0; y < 10; ++y) {
                    if (cells[x][y].matchId == rowCount && cells[x][y].kind == 6)
                    {
                        cells[x][y].kind = 0;
                        cells[x][y].tag = 0;
                        cells[x][y].matchId = 0;
                    }
                }
            }
        }

        for (int y = 0; y < 10; ++y) {
            for (int x = 0; x < 7; ++x) {
                if (cells[x][y].kind != 8) {
                    continue;
                }

                if (++cells[x][y].timer > 14) {
                    cells[x][y].timer = 0;
                    cells[x][y].tag = 0;
                    cells[x][y].kind = 0;
                }
            }
        }

        for (int x = 0; x < 7; ++x) {
            for (int y = 0; y < 10; ++y) {
                if (cells[x][y].kind != 2) {
                    continue;
                }

                if (cells[x][y].targetX >= 0) {
                    if (cells[x][y].targetX > cells[x][y].posX) {
                        cells[x][y].posX += cells[x][y].speedX;
                    }

                    if (cells[x][y].targetX < cells[x][y].posX) {
                        cells[x][y].posX -= cells[x][y].speedX;
                    }

                    if (cells[x][y].targetX == cells[x][y].posX) {
                        cells[x][y].targetX = -1;
                    }
                }

                if (cells[x][y].targetY >= 0) {
                    if (cells[x][y].targetY > cells[x][y].posY) {
                        cells[x][y].posY += cells[x][y].speedY;
                    }

                    if (cells[x][y].targetY < cells[x][y].posY) {
                        cells[x][y].posY -= cells[x][y].speedY;
                    }

                    if (cells[x][y].targetY == cells[x][y].posY) {
                        cells[x][y].targetY = -1;
                    }
                }

                if (cells[x][y].targetX == -1 && cells[x][y].targetY == -1) {
                    if (cells[x][y].kind == 2 && cells[x][y].tag != 0) {
                        cells[x][y].kind = 1;
                    }

                    if (cells[x][y].kind == 2 && cells[x][y].tag == 0) {
                        cells[x][y].kind = 0;
                    }
                }
            }
        }

        for (int x = 0; x < 7; ++x) {
            for (int y = 0; y < 10; ++y) {
                if (cells[x][y].kind == 4) {
                    cells[x][y].timer++;
                }
            }
        }

        boolean hasMatches = false;

        for (int x = 0; x < 7; ++x) {
            for (int y = 0; y < 10; ++y) {
                if (cells[x][y].kind == 4 && cells[x][y].timer > 24) {
                    if ((cells[x][y].timer % 12) == 0) {
                        cells[x][y].timer = 1;
                        cells[x][y].kind = 5;
                        hasMatches = true;
                        break;
                    }
                }
            }

            if (hasMatches != false) {
                break;
            }
        }

        for (int x = 0; x < 7; ++x) {
            for (int y = 9; y >= 0; --y) {
                if (cells[x][y].kind != 0 || y <= 0) {
                    continue;
                }

                if (cells[x][y - 1].tag != 0 && cells[x][y - 1].kind == 1) {
                    cells[x][y].tag = cells[x][y - 1].tag;
                    cells[x][y].falling = cells[x][y - 1].falling;
                    cells[x][y].targetRow = cells[x][y - 1].targetRow;
                    cells[x][y].posY = y * 20 - 20;
                    cells[x][y].targetY = y * 20;
                    cells[x][y].speedY = 5;
                    cells[x][y].kind = 2;
                    cells[x][y - 1].kind = 0;
                    cells[x][y - 1].tag = 0;
                    cells[x][y - 1].falling = false;
                    cells[x][y - 1].targetRow = 0;
                }
            }
        }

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

        for (int g = 0; g < movers.size(); ++g) {
            GameState gameState = (GameState)movers.elementAt(g);
            int rowCount = gameState.rowCount;

            if (gameState.phase > 0) {
                if (--gameState.remaining < -26) {
                    gameState.phase = 2;
                }

                if (gameState.remaining < -38) {
                    gameState.phase = 0;
                }
            }
        }

        if (mode == 1) {
            collectMatches();
            checkTopOut();
            checkStageClear();
        }

        if (mode == 2) {
            animateGameOver();
        }

        if (mode == 3) {
            animateStageClear();
        }
    }
}
