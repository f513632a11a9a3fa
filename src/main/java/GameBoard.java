/*
 * Runs a 7-column by 10-row tile-matching board that rises a pixel at a time, where tiles hold
 * values 1 to 7 (0 is empty) and a run of three equal values or four consecutive values in a row
 * or column is cleared. start builds the grid and renderer, update is called once per frame, and
 * handleKey applies input codes. Each cell's undoCount acts as a state code: 0 empty, 1 settled, 2
 * moving, 4 matched and blinking, 5 vanishing, 6 vanished, 7 incoming row, 8 removed at stage
 * clear. Matches become groups in stateA, linked to their tiles by a shared id in pauseCount, and
 * each vanished tile launches a score piece in effects that adds to targetScore on arrival. phase
 * selects play, game over, stage clear or pause, and displayScore, which chases targetScore,
 * decides the stage clear.
 */
import java.util.Random;
import java.util.Vector;

public class GameBoard
{
  Puzzle puzzle;
  BoardRenderer view;
  /**
   * Indexed [column][row]. A cell's resting spot is x = 20*column, y = 20*row, and row 9 is the
   * incoming row in state 7, which collectMatches never matches.
   */
  SessionState[][] cells;
  int timers  = 0;
  int counter = 1;
  int tempCnt = 0;
  /**
   * Frame count for the rise. It only advances while stateA is empty, so the board holds still
   * while any match group is pending.
   */
  int horDelay = 1;
  int gameframe = 1;
  /**
   * Steps once per update and cycles through 0..128.
   */
  int pulseCounter = 0;
  /**
   * Id of the newest match group, stamped into each tile's pauseCount and the group's rowCount.
   */
  int chkCnt  = 1;
  int pauseFlag= 0;
  /**
   * Set to 1 while any cell is in state 4, 5 or 6 during play and 0 otherwise, to 2 on top-out and
   * to 3 on stage clear.
   */
  int matchState = 0;
  /**
   * cursY and taskRow change together and stay equal. The swap pair is cells[cursX][cursY] and
   * cells[cursX2][taskRow].
   */
  int taskRow = 4;
  int cursX   = 3;
  int cursY   = 4;
  /**
   * Frames per pixel of rise: 70 at level 0 down to 10 at level 6 on reset, then lowered by update
   * over time, never below 10.
   */
  int verDelay;
  /**
   * Starts at -1 so the first reset makes it 0.
   */
  int level  = -1;

  int displayScore = 0;
  int targetScore  = 0;
  /**
   * Pixels risen since the last row shift. Reaching 20 calls pushRowsUp, which takes 20 off again.
   */
  int slideOffset  = 0;

  /**
   * Size and bounce stage of the stage-clear animation. gameOverScale and gameOverStep play the
   * same role for game over.
   */
  int defScaleMax = 0;
  int defScaleDepth = 0;
  int gameOverScale = 0;
  int gameOverStep = 0;

  Random random;
  /**
   * stateA holds one GameState per live match group, stateB is a scratch list of matched tiles
   * filled by collectMatches and emptied by finishMatches, and effects holds ScoreStats pieces in
   * flight.
   */
  Vector   stateA;
  Vector   stateB;
  Vector   effects;

  /**
   * Cumulative score targets per level. Scores are never reset between levels, so level 1 needs
   * displayScore above 3500 in total.
   */
  int[] levelThresholds= {1500,3500,7000,12000,18000,25000,35000};
  /**
   * Points per vanished tile, indexed by ScoreStats.totalTime (0..7).
   */
  int[] clearScores = {10,20,30,45,60,80,100,120};

  /**
   * Frames since game over or stage clear began. Both checks set it to 0 on entry.
   */
  int stateTrigger=-1;
  /**
   * 0 stopped, 1 play, 2 game over, 3 stage clear, 4 paused.
   */
  int phase = 0;




  /**
   * Builds no grid. start must run before update or handleKey, which index cells and read view.
   */
  public GameBoard(Puzzle puzzle)
  {
    this.puzzle = puzzle;
    phase = 0;

    random = new Random();
    stateA = new Vector(100);
    stateB = new Vector(100);
    effects   = new Vector(100);
  }
  
  public void start(){
	// The grid must exist before reset, which resets and refills every cell.
	cells = new SessionState[7][10];

	  for (int i = 0; i < 7; i++)
	    for (int j = 0; j < 10; j++)
	      cells[i][j] = new SessionState();

	  reset();
    view = new BoardRenderer( this, puzzle );
    view.loadImages();
  }


  /**
   * Starts the next level: raises level, sets the rise speed, refills rows 4 to 8 with falling
   * tiles and row 9 with the incoming row. targetScore and displayScore are kept.
   */
  public void reset()
  {
	  phase=1;
    slideOffset=0;

    if (++level > 6 )
      level = 6;
    // Example: level 0 gives 10 + 6*10 = 70 frames per pixel, and level 6 gives 10.
    verDelay = 10 + (6 - level) * 10;

    stateA.removeAllElements();
    gameOverScale = 0;
    defScaleMax = 0;
    gameOverStep = 0;
    defScaleDepth = 0;
    counter=1;
    timers=1;
    horDelay=1;
       for (int i=0; i<7; i++)
           for (int j=0; j<10; j++){
            cells[i][j].reset();
           }
       // Rows are built bottom-up so each cell can read the start height of the cell below it.
       for (int i=0; i<7; i++)
           for (int j=9; j>=4; j--)
           {
             // Random value 1..7.
             cells[i][j].moveLimit = Math.abs(random.nextInt())%7 + 1;
             cells[i][j].activeTime = 6;
             cells[i][j].cursorX = 20*i;

             // Staggers start heights above the target: row 8 starts between -39 and 0, and each
             // higher row starts a further 20 to 59 pixels up.
             if (j < 8 )
               cells[i][j].cursorY = cells[i][j+1].cursorY - Math.abs(random.nextInt())%40 -20;
             else
               cells[i][j].cursorY = -Math.abs(random.nextInt())%40;

             cells[i][j].dragTile = 20*j;
             // Moves cursorY so its distance to dragTile is a multiple of the 6-pixel step,
             // because arrival is tested with ==. Example: cursorY -10, dragTile 160: (-170) % 6 =
             // -2, so cursorY = -10 + 6 + 2 = -2, leaving a distance of 162 = 27 steps.
             cells[i][j].cursorY = cells[i][j].cursorY + cells[i][j].activeTime - (cells[i][j].cursorY - cells[i][j].dragTile) % cells[i][j].activeTime;
             cells[i][j].undoCount = 2;
             if (j==9) { // set last row below screen, to appear next
                 cells[i][j].cursorY=20*j;
                 cells[i][j].dragTile=-1;
                 cells[i][j].undoCount=7;
             }
           }
       // Repeats until nudgeAnywhere finds no pattern, so the new board holds no ready-made
       // clears.
       boolean ck2= true;
       while (ck2==true){
        ck2=nudgeAnywhere();
       }
  }

  /**
   * Shifts every column up one cell by reference, which drops the row-0 objects, turns the old
   * incoming row into playable row 8 and adds a fresh incoming row 9.
   */
  public void pushRowsUp() {
	  for (int i=0; i<7; i++)
	    for (int j=1; j<10; j++)
	    {
	      cells[i][j-1] = cells[i][j];
	      // Positions and targets move up 20 along with the shift so no tile visibly jumps.
	      cells[i][j-1].cursorY = cells[i][j-1].cursorY - 20;
	      if (cells[i][j-1].dragTile != -1)
	        cells[i][j-1].dragTile = cells[i][j-1].dragTile - 20;
	      // The cell moving from row 9 to row 8 becomes settled, and only from here can it match.
	      if (j==9)
	      {
	        cells[i][j-1].undoCount = 1;
	      }
	    }
        for (int i=0; i<7; i++)
        {
          SessionState tile = new SessionState();
          tile.moveLimit = Math.abs(random.nextInt())%7 + 1;
          tile.cursorX = 20*i;
          // Row 9 sits at y 180, one cell below the last playable row.
          tile.cursorY = 180;
          tile.undoCount = 7;
          cells[i][9] = tile;
        }
        // nudgeAtEdge only checks patterns that touch the new rows, so the new row is repeatedly
        // adjusted until none remain.
        boolean ck2=true;
        while (ck2==true){
         ck2 = nudgeAtEdge();
        }
	    // The cursor rides up with its tiles unless it is already at the top row.
	    if (cursY > 0)
	    {
	      cursY -= 1;
	      taskRow -= 1;
	    }
	    for (int i=0; i<stateA.size(); i++){

	      ((GameState)stateA.elementAt(i)).stepCount-=20;
	    }
	    slideOffset-=20;
	  }


  /**
   * Advances one frame. The score count-up, the rise and the tile passes run in a fixed order,
   * then the match and end checks for play, or one of the end animations.
   */
  public void update() {

	  if (phase == 4) // game is paused
	    {
	      return;
	    }

	    // Example: going from 0 to 100, displayScore climbs 10, 19, 27, and so on, then by 1 once
	    // the gap is 10 or less.
	    if (displayScore < targetScore) {
	      if ( (targetScore - displayScore) > 10)
	        displayScore = displayScore + (targetScore-displayScore)/10;
	      else
	        displayScore++;
	    }

	    pulseCounter += 1;
	    if (pulseCounter>128) {
	      pulseCounter = 0;
	    }
	    // matchState mirrors whether any tile is anywhere between matched and vanished.
	    if (phase == 1)
	    {
	      boolean k=false;
		  for (int j=0; j<10; j++)
		      for(int i=0; i<7; i++)
		      {
		        if (cells[i][j].undoCount==4 || cells[i][j].undoCount==5 || cells[i][j].undoCount==6)
		          k=true;
		      }
		  if (k==true)
	      matchState=1;
	      else
	    	  matchState = 0;
	    }


	    if (phase == 1)
	    {
          tempCnt++;
          if (tempCnt>40)
            tempCnt=0;
          // For the first 7500 frames of a level only timers counts. After that, verDelay drops by
          // one each time counter reaches a multiple of 100.
          if (timers > 7500)
          {
            if (counter++ > 30000)
              {
          counter=1;

          }

            if (counter%100 == 0)
            {
              if (verDelay > 10)
                  verDelay -= 1;
                counter++;

            }
          }
          else
            timers+=1;

          // Frozen while groups are pending, which pauses the rise during clears.
          if (stateA.size() == 0)
          {
            if (horDelay++ > 30000)
              horDelay = 1;
          }
          if (horDelay % verDelay == 0)
          {
            // Moves horDelay off the multiple so a frozen horDelay does not trigger a rise every
            // frame. At verDelay 70, one row of 20 pixels takes about 1400 frames.
            horDelay += 1;

            slideOffset+=1;
            if (slideOffset >= 5*4 )
            {
              pushRowsUp();

            }
          }
        }

	    if (gameframe++ > 30000)
	      gameframe=1;

        // Because this comes before the movement pass, a tile that lands later in this update
        // still carries paused and lastAction when collectMatches reads them for chain scoring.
        // Row 9 is not scanned.
        for (int i=0;i<7;i++) // release tiles that have settled
            for (int j=0;j<9;j++){
                 if (cells[i][j].paused && cells[i][j].undoCount==1){
                	 cells[i][j].paused=false;
                	 cells[i][j].lastAction=0;
                }
            }

        // Groups are dropped only once rows 0 to 8 hold nothing but empty or settled tiles.
        clearIdleMovers();

        // For each group, its vanishing tiles count 15 frames, then become state 6 with value 0
        // and each launch one ScoreStats piece.
        for (int i=0; i<stateA.size(); i++)
          {
            GameState state = (GameState)stateA.elementAt(i);
            int chk = state.rowCount;
            for (int j=0; j<10; j++)
              for (int i2=0; i2<7; i2++)
              {

                  if (cells[i2][j].undoCount == 5 && cells[i2][j].pauseCount == chk)
                  {

                    cells[i2][j].selectedRow += 1;
                    if (cells[i2][j].selectedRow > 14)
                    {
                      cells[i2][j].selectedRow = 0;
                      cells[i2][j].moveLimit = 0;
                      cells[i2][j].undoCount = 6;
                      ScoreStats score = new ScoreStats();
                      // Start point: the cell's grid position offset by view.baseX and
                      // view.topOffset, less slideOffset.
                      score.lastTime = 2+view.baseX+(i2*20);
                      score.lastMoves = 2+view.topOffset+(20*j)-slideOffset;

                      // End x tracks level progress across images[8]'s width. Example: level 0,
                      // width 100, displayScore 750 gives 2 + 100*750/1500 = 52. From level 1 on,
                      // the span between the previous and current threshold is used, clamped to
                      // the width.
                      score.bestScore = 2+(view.images[8].getWidth())* displayScore/levelThresholds[level];
                      if (level>0)
                    	  score.bestScore = 2+(view.images[8].getWidth())* (displayScore-levelThresholds[level-1])/(levelThresholds[level]-levelThresholds[level-1]);
                      if (score.bestScore>view.images[8].getWidth())
                      	score.bestScore=view.images[8].getWidth();
                      // Path: the end y is rankTime = 4. The bend point lies at x halfway from the
                      // start to 140 and at y a tenth of the way up. Example: start (62, 150)
                      // bends at (101, 136).
                      score.rankTime = 4;
                      score.bestTime = score.lastTime;
                      score.bestMoves = score.lastMoves;
                      score.rankMoves = score.bestTime + (140-score.bestTime)/2;
                      score.rankScore = score.bestMoves - (score.bestMoves-score.rankTime)/10;
                      score.totalMoves = state.moveCount;
                      score.totalScore = state.selectedRow;
                      score.newRecord = state.complete;
                      // Single-depth groups: index = tiles - 3, capped at 6. So a three-tile clear
                      // scores clearScores[0] = 10 per tile, 30 in all.
                      if (state.selectedRow==1)
                      {
                          if (state.moveCount - 3 < 7)
                            score.totalTime = state.moveCount - 3;
                          else
                            score.totalTime = 6;
                      }
                      // Chains take the larger of that index and startTime, the best lastAction of
                      // the fallen tiles, plus one, capped at 6. Example: a three-tile chain after
                      // a plain three-tile clear uses index 1, so 20 per tile.
                      if (state.selectedRow>1)
                      {
                          int cmpr;
                          if (state.moveCount -3 < 7)
                          cmpr = state.moveCount -3;
                          else
                          cmpr = 6;
                          if (state.startTime>cmpr)
                          cmpr = state.startTime;
                          if (cmpr<6)
                          score.totalTime = cmpr+1;
                          if (cmpr>=6)
                          score.totalTime = 6;
                      }
                      // A full 1..7 line gets index 7.
                      if (state.complete==true)
                      	score.totalTime=7;
                      // Stored so the tiles above this group can inherit it as lastAction.
                      state.elapsed = score.totalTime;

                      effects.addElement(score);
                    }
                  }
              }
          }

        // Once a group has no tiles left in state 4 or 5, marks the settled tiles above it as
        // falling chain tiles and empties its vanished cells.
        int marker;
        for (int i=0; i<stateA.size(); i++)
        {
          GameState state = (GameState)stateA.elementAt(i);
          int chk = state.rowCount;

          marker = 0;
          for (int j=0; j<7; j++)
            for (int j2=0; j2<10; j2++)
            {
              if (cells[j][j2].pauseCount == chk)
                if (cells[j][j2].undoCount == 4 || cells[j][j2].undoCount == 5)
                  marker = 1;
            }
          // Exits the group loop entirely, so later groups wait until every earlier group has
          // finished vanishing.
          if (marker == 1)
            break;

          // Scanning each column from the bottom finds the group's lowest cell there, then marks
          // every settled tile at or above it. The break ends only that column's scan.
          for (int j=0; j<7; j++)
            for (int j2=9; j2>=0; j2--)
            {
              if (cells[j][j2].pauseCount == chk)
              {
                for (int j3=j2; j3>=0; j3--)
                  if (cells[j][j3].undoCount == 1) {
                  	cells[j][j3].paused = true;
                      if (state.complete == false)
                    	    cells[j][j3].lastAction=state.elapsed;
                      else
                      	cells[j][j3].lastAction=7;
                  }
                break;
              }
            }

          // Clearing pauseCount also stops the column scan above from matching this group again on
          // later frames.
          for (int j=0; j<7; j++)
            for (int j2=0; j2<10; j2++)
            {
              if (cells[j][j2].pauseCount == chk)
                if (cells[j][j2].undoCount == 6)
                {
                  cells[j][j2].undoCount = 0;
                  cells[j][j2].moveLimit = 0;
                  cells[j][j2].pauseCount = 0;
                }
            }
        }

        // Cells set to state 8 by stageClearAnim start at 2 and empty once the count passes 14.
        for (int j=0; j<10; j++)
          for (int j2=0; j2<7; j2++)
          {
            if (cells[j2][j].undoCount == 8)
            {
              cells[j2][j].selectedRow += 1;
              if (cells[j2][j].selectedRow>14)
              {
                cells[j2][j].selectedRow = 0;
                cells[j2][j].moveLimit = 0;
                cells[j2][j].undoCount = 0;
              }
            }
          }


        // Arrival is tested with ==, so each step must divide its distance exactly: swaps cover 20
        // pixels at 5, falls 20 at 5, and reset aligns its 6-pixel drops.
        for (int i=0; i<7; i++)
          for (int j=0; j<10; j++)
            if (cells[i][j].undoCount == 2) // moving tile
            {

              if (cells[i][j].selectedTile >= 0)
              {
                if (cells[i][j].selectedTile > cells[i][j].cursorX)
                  cells[i][j].cursorX += cells[i][j].tilesPlaced;
                if (cells[i][j].selectedTile < cells[i][j].cursorX)
                  cells[i][j].cursorX -= cells[i][j].tilesPlaced;
                if (cells[i][j].selectedTile == cells[i][j].cursorX)
                  cells[i][j].selectedTile = -1;
              }

              if (cells[i][j].dragTile >= 0)
              {
                if (cells[i][j].dragTile > cells[i][j].cursorY)
                  cells[i][j].cursorY += cells[i][j].activeTime;
                if (cells[i][j].dragTile < cells[i][j].cursorY)
                  cells[i][j].cursorY -= cells[i][j].activeTime;
                if (cells[i][j].dragTile == cells[i][j].cursorY)
                  cells[i][j].dragTile = -1;
              }

              // A cell whose value is 0, the empty side of a swap, ends empty rather than settled.
              if (cells[i][j].selectedTile == -1 && cells[i][j].dragTile == -1)
              {
                if (cells[i][j].undoCount == 2 && cells[i][j].moveLimit != 0)
                  cells[i][j].undoCount = 1;
                if (cells[i][j].undoCount == 2 && cells[i][j].moveLimit == 0)
                  cells[i][j].undoCount = 0;

              }
            }

        // Matched tiles count frames while they blink.
        for (int j=0; j<7; j++)
          for (int j2=0; j2<10; j2++)
          {
            if (cells[j][j2].undoCount == 4) {
              cells[j][j2].selectedRow += 1;
            }
          }

        // A tile starts vanishing once its count is past 24 and a multiple of 12, at most one per
        // frame in column-major order. Example: three tiles matched together vanish at counts 36,
        // 48 and 60.
        boolean rpt= false; // only one tile starts vanishing per frame
        for (int j=0; j<7; j++)
        {
          for (int j2=0; j2<10; j2++)
          {
            if (cells[j][j2].undoCount == 4 && cells[j][j2].selectedRow > 24 && cells[j][j2].selectedRow % 12 == 0) {
              cells[j][j2].selectedRow = 1;
              cells[j][j2].undoCount = 5;
              rpt= true;
              break;
            }
          }
          if (rpt==true)
            break;
        }

        // let tiles fall into empty cells below
        for (int j=0; j<7; j++)
          for (int j2=9; j2>=0; j2--)
          {


              // Scanning bottom-up lets a whole stack above a gap drop one cell in a single pass.
              // Values, paused and lastAction are copied because the cell objects stay in place.
              // The tile starts one cell up and slides 20 pixels at 5 per frame.
              if (cells[j][j2].undoCount == 0 && j2 > 0)
              {

                if (cells[j][j2-1].moveLimit != 0 && cells[j][j2-1].undoCount == 1)
                {

                  cells[j][j2].moveLimit = cells[j][j2-1].moveLimit;
                  cells[j][j2].paused = cells[j][j2-1].paused;
                  cells[j][j2].lastAction = cells[j][j2-1].lastAction;
                  cells[j][j2].cursorY = 20*j2 -20;
                  cells[j][j2].dragTile = 20*j2;
                  cells[j][j2].activeTime = 5;
                  cells[j][j2].undoCount = 2;
                  cells[j][j2-1].undoCount = 0;
                  cells[j][j2-1].moveLimit = 0;
                  cells[j][j2-1].paused = false;
                  cells[j][j2-1].lastAction =0;

                }
              }
          }

        // Score pieces rise by 1 per frame, by 3 past the bend y and by 7 past half the height. x
        // follows two straight segments through the bend point.
        for (int i=0; i<effects.size(); i++)
        {
          ScoreStats score = (ScoreStats)effects.elementAt(i);

          if (score.lastMoves < (score.bestMoves-score.rankTime)/2)
            score.lastMoves -= 4;

          if (score.lastMoves < score.rankScore)
            score.lastMoves -= 2;

          score.lastMoves -= 1;

          if (score.lastMoves > score.rankTime)
          {
            if (score.lastMoves < score.rankScore)
              score.lastTime = (score.lastMoves - score.rankTime) * (score.rankMoves - score.bestScore) / (score.rankScore-score.rankTime) + score.bestScore;

            if (score.lastMoves > score.rankScore)
              score.lastTime = (score.lastMoves-score.rankScore) * (score.bestTime-score.rankMoves) / (score.bestMoves-score.rankScore) + score.rankMoves;
          }
          else
          {
            // On reaching the end y, the piece adds its table points to targetScore, or a flat 60
            // when flagged newRecord.
            if (score.newRecord != true)
            	targetScore = targetScore + clearScores[score.totalTime];
            else
            	targetScore = targetScore + 60;
            // i-- keeps the next piece from being skipped after removal.
            effects.removeElementAt(i--);
          }
        }
        // After finishMatches sets remaining to -14, a group stays in phase 1 for 12 updates,
        // switches to phase 2 on the 13th and to 0 on the 25th.
        for( int i=0; i<stateA.size(); i++ )
          {

            GameState state = (GameState)stateA.elementAt(i);

            if (state.phase>0)
              {
                state.remaining=state.remaining-1;
                if (state.remaining<-26)
                  state.phase=2;

                if (state.remaining<-38)
                  state.phase=0;
              }

          }

        // Stage clear is checked last, so it overrides a top-out found in the same frame.
        if (phase==1)
        {
          collectMatches();
          checkTopOut();
          checkStageClear();
        }

        if (phase==2)
        {
        	gameOverAnim();
        }

        if (phase==3)
        {
        	stageClearAnim();
        }


  }

  public void stop()
  {
    phase = 0;
  }

  /**
   * Bounces defScaleMax up past 100, down to 50, up to 90, down to 65 and up to about 80, where it
   * rests. For example, from 0 it grows 1, 2, 3, 4, 5, 7, 9 and on. For 140 to 200 frames, tiles
   * are removed from the top of each column.
   */
  public void stageClearAnim(){
	    if (defScaleDepth == 0)
	      {
	        if( defScaleMax < 100 )
	          defScaleMax += defScaleMax / 5 + 1;
	        else
	          defScaleDepth = 1;
	      }

	      if (defScaleDepth == 1)
	      {
	        if( defScaleMax > 50 )
	          defScaleMax -= ( defScaleMax - 50 ) / 5 + 1;
	        else
	          defScaleDepth = 2;
	      }

	      if (defScaleDepth == 2)
	      {
	        if( defScaleMax < 90 )
	          defScaleMax += ( defScaleMax - 50 ) / 5 + 1;
	        else
	          defScaleDepth = 3;
	      }

	      if (defScaleDepth == 3)
	      {
	        if( defScaleMax > 65 )
	          defScaleMax -= ( defScaleMax - 65 ) / 5 + 1;
	        else
	          defScaleDepth = 4;
	      }
	      if (defScaleDepth == 4)
	      {
	        if( defScaleMax < 80 )
	          defScaleMax += ( defScaleMax - 65 ) / 5 + 1;
	      }

	      stateTrigger++;


	    // The first 30 frames only animate the scale.
	    if (stateTrigger<30)
	      return;

	    // After 200 frames, level 0 hands displayScore to puzzle and switches to scene 1, and
	    // levels 1 to 5 start the next level through reset.
	    if (stateTrigger>200){
	      if (level==0){
	        puzzle.finalScore=displayScore;
	        puzzle.titleState=3;
	        puzzle.sceneManager.switchScene(1);
	        return;
	        }
	      if (level<6)
	        { reset();
	          return;}
	    }

	    // Each column's topmost occupied cell is chosen, so ten rows empty within 60 frames.
	    if (stateTrigger>=140) {  // clear one tile per column each frame
	      for (int i=0; i<7; i++)
	        for (int j=0; j<10; j++)
	          {
	            if (cells[i][j].undoCount != 0 && cells[i][j].undoCount != 8)
	            {
	              cells[i][j].undoCount = 8;
	              cells[i][j].selectedRow = 2;
	              break;
	            }
	          }

	    }


  }

  /**
   * Plays the same bounce as stageClearAnim on gameOverScale. From frame 30 it empties row 9 from
   * both edges inward, one pair per frame, so the fall pass drains the board downward.
   */
  public void gameOverAnim(){
	    if (gameOverStep == 0)
	      {
	        if( gameOverScale < 100 )
	          gameOverScale += gameOverScale / 5 + 1;
	        else
	          gameOverStep = 1;
	      }

	      if (gameOverStep == 1)
	      {
	        if( gameOverScale > 50 )
	          gameOverScale -= ( gameOverScale - 50 ) / 5 + 1;
	        else
	          gameOverStep = 2;
	      }

	      if (gameOverStep == 2)
	      {
	        if( gameOverScale < 90 )
	          gameOverScale += ( gameOverScale - 50 ) / 5 + 1;
	        else
	          gameOverStep = 3;
	      }

	      if (gameOverStep == 3)
	      {
	        if( gameOverScale > 65 )
	          gameOverScale -= ( gameOverScale - 65 ) / 5 + 1;
	        else
	          gameOverStep = 4;
	      }
	      if (gameOverStep == 4)
	      {
	        if( gameOverScale < 80 )
	          gameOverScale += ( gameOverScale - 65 ) / 5 + 1;
	      }

	      stateTrigger++;


	    if (stateTrigger<30)
	      return;

	    // No return follows, so the edge removal below still runs on this frame.
	    if (stateTrigger>170){

	      puzzle.finalScore=displayScore;
	      puzzle.titleState=4;
	      puzzle.sceneManager.switchScene(1);
	    }

	    // Clears the outer left cell at each step until a right cell is cleared. At i = 3 both
	    // sides name the centre cell.
	    for (int i=0; i<4 ; i++) {
	      if (cells[i][9].undoCount==1 || cells[i][9].undoCount==7)
	      {
	        cells[i][9].undoCount = 0;
	        cells[i][9].moveLimit = 0;
	      }

	      if (cells[6-i][9].undoCount==1 || cells[6-i][9].undoCount==7)
	      {
	        cells[6-i][9].undoCount = 0;
	        cells[6-i][9].moveLimit = 0;
	        break;
	      }
	    }
  }

  /**
   * Ends play when a settled tile sits in row 0 while the board is over halfway through its next
   * 20-pixel rise.
   */
  public void checkTopOut() {
	  for(int i=0; i<7; i++)
	      if (cells[i][0].undoCount == 1 && slideOffset>10)
	      {
	        phase = 2;
	        stateTrigger = 0;
	        matchState = 2;
	        break;

	      }
  }

  /**
   * Uses displayScore, so the stage only clears after the count-up passes the threshold.
   */
  public void checkStageClear() {

      if (displayScore>levelThresholds[level])
	  {
	     phase=3;
	     stateTrigger=0;
	     matchState = 3;
	  }
    }

  /**
   * Looks for one pattern touching rows 6 to 9 or lying in row 9, bumps one of its values by 1 (7
   * wraps to 1) and returns true. It returns false when none is found, and callers loop until
   * then.
   */
  public boolean  nudgeAtEdge() {
    for (int i=0; i<7; i++)
        for (int j=7; j<=7; j++){
        	// Column triple in rows 7 to 9, which bumps the row-9 value.
        	if (cells[i][j].moveLimit != 0 && cells[i][j].moveLimit == cells[i][j+1].moveLimit &&
                cells[i][j].moveLimit == cells[i][j+2].moveLimit )
            {
        		if (cells[i][j+2].moveLimit < 7 )
        			cells[i][j+2].moveLimit+=1;
        		else
        			cells[i][j+2].moveLimit=1;
        		return true;
        }
           }
    for (int i=0; i<7; i++)
        for (int j=6; j<=6; j++)
       if (cells[i][j].moveLimit != 0 && cells[i][j].moveLimit == cells[i][j+1].moveLimit-1 &&
           cells[i][j].moveLimit == cells[i][j+2].moveLimit-2 &&
           cells[i][j].moveLimit == cells[i][j+3].moveLimit-3 ||
           cells[i][j].moveLimit != 0 && cells[i][j].moveLimit == cells[i][j+1].moveLimit+1 &&
          cells[i][j].moveLimit == cells[i][j+2].moveLimit+2 &&
          cells[i][j].moveLimit == cells[i][j+3].moveLimit+3
          )
        {
          if (cells[i][j+3].moveLimit < 7 )
  			cells[i][j+3].moveLimit+=1;
  		else
  			cells[i][j+3].moveLimit=1;
          return true;
        }

    // Row-9 triple, which bumps the middle value.
    for (int i=0; i<=4; i++)
        for (int j=9; j<10; j++)
       if (cells[i][j].moveLimit == cells[i+1][j].moveLimit &&
        cells[i][j].moveLimit == cells[i+2][j].moveLimit )
        {
         if (cells[i+1][j].moveLimit < 7 )
 			cells[i+1][j].moveLimit+=1;
 		else
 			cells[i+1][j].moveLimit=1;
         return true;
        }

    for (int i=0; i<=3; i++)
        for (int j=9; j<10; j++)
       if (cells[i][j].moveLimit != 0 && cells[i][j].moveLimit == cells[i+1][j].moveLimit-1 &&
           cells[i][j].moveLimit == cells[i+2][j].moveLimit-2 &&
           cells[i][j].moveLimit == cells[i+3][j].moveLimit-3 ||
           cells[i][j].moveLimit != 0 && cells[i][j].moveLimit == cells[i+1][j].moveLimit+1 &&
          cells[i][j].moveLimit == cells[i+2][j].moveLimit+2 &&
          cells[i][j].moveLimit == cells[i+3][j].moveLimit+3
          )
        {
          if (cells[i+1][j].moveLimit < 7 )
    			cells[i+1][j].moveLimit+=1;
    		else
    			cells[i+1][j].moveLimit=1;
          return true;
        }
    return false;
  }

  /**
   * Same patterns as nudgeAtEdge over the whole board, always bumping the second cell. Example: a
   * column of 3, 3, 3 becomes 3, 4, 3.
   */
  public boolean nudgeAnywhere() {

	    for (int i=0; i<7; i++)
	        for (int j=0; j<=7; j++){
	        	if (cells[i][j].moveLimit != 0 && cells[i][j].moveLimit == cells[i][j+1].moveLimit &&
	                cells[i][j].moveLimit == cells[i][j+2].moveLimit )
	            {
	        		if (cells[i][j+1].moveLimit < 7 )
	        			cells[i][j+1].moveLimit+=1;
	        		else
	        			cells[i][j+1].moveLimit=1;
	        		return true;
	        }
	           }

	    for (int i=0; i<7; i++)
	        for (int j=0; j<=6; j++)
	       if (cells[i][j].moveLimit != 0 && cells[i][j].moveLimit == cells[i][j+1].moveLimit-1 &&
	           cells[i][j].moveLimit == cells[i][j+2].moveLimit-2 &&
	           cells[i][j].moveLimit == cells[i][j+3].moveLimit-3 ||
	           cells[i][j].moveLimit != 0 && cells[i][j].moveLimit == cells[i][j+1].moveLimit+1 &&
	          cells[i][j].moveLimit == cells[i][j+2].moveLimit+2 &&
	          cells[i][j].moveLimit == cells[i][j+3].moveLimit+3
	          )
	        {
	          if (cells[i][j+1].moveLimit < 7 )
	  			cells[i][j+1].moveLimit+=1;
	  		else
	  			cells[i][j+1].moveLimit=1;
	          return true;
	        }

	    for (int i=0; i<=4; i++)
	        for (int j=0; j<10; j++)
	       if (cells[i][j].moveLimit != 0 && cells[i][j].moveLimit == cells[i+1][j].moveLimit &&
	        cells[i][j].moveLimit == cells[i+2][j].moveLimit )
	        {
	         if (cells[i+1][j].moveLimit < 7 )
	 			cells[i+1][j].moveLimit+=1;
	 		else
	 			cells[i+1][j].moveLimit=1;
	         return true;
	        }

	    for (int i=0; i<=3; i++)
	        for (int j=0; j<10; j++)
	       if (cells[i][j].moveLimit != 0 && cells[i][j].moveLimit == cells[i+1][j].moveLimit-1 &&
	           cells[i][j].moveLimit == cells[i+2][j].moveLimit-2 &&
	           cells[i][j].moveLimit == cells[i+3][j].moveLimit-3 ||
	           cells[i][j].moveLimit != 0 && cells[i][j].moveLimit == cells[i+1][j].moveLimit+1 &&
	          cells[i][j].moveLimit == cells[i+2][j].moveLimit+2 &&
	          cells[i][j].moveLimit == cells[i+3][j].moveLimit+3
	          )
	        {
	          if (cells[i+1][j].moveLimit < 7 )
	    			cells[i+1][j].moveLimit+=1;
	    		else
	    			cells[i+1][j].moveLimit=1;
	          return true;
	        }
	    return false;
	  }


  /**
   * Finds the same patterns, but only among settled tiles. Overlapping runs add a tile more than
   * once. Example: five equal values in a column give three triples and nine entries for five
   * tiles. finishMatches counts cells rather than entries.
   */
  public void collectMatches()
  {
    for (int j=0; j<7; j++)
      for (int j2=0; j2<=7; j2++)
        if ((cells[j][j2].undoCount == 1) && (cells[j][j2+1].undoCount == 1) && (cells[j][j2+2].undoCount == 1))
          if (cells[j][j2].moveLimit != 0 && cells[j][j2].moveLimit == cells[j][j2+1].moveLimit && cells[j][j2].moveLimit == cells[j][j2+2].moveLimit)
          {
            stateB.addElement(cells[j][j2]);
            stateB.addElement(cells[j][j2+1]);
            stateB.addElement(cells[j][j2+2]);
          }

    for (int j=0; j<7; j++)
        for (int j2=0; j2<=6; j2++)
        {
          if ((cells[j][j2].undoCount == 1) && (cells[j][j2+1].undoCount == 1) && (cells[j][j2+2].undoCount == 1) && (cells[j][j2+3].undoCount == 1))
            if (cells[j][j2].moveLimit != 0 && cells[j][j2].moveLimit == cells[j][j2+1].moveLimit-1 && cells[j][j2].moveLimit == cells[j][j2+2].moveLimit-2 && cells[j][j2].moveLimit == cells[j][j2+3].moveLimit-3 ||
                cells[j][j2].moveLimit != 0 && cells[j][j2].moveLimit == cells[j][j2+1].moveLimit+1 && cells[j][j2].moveLimit == cells[j][j2+2].moveLimit+2 && cells[j][j2].moveLimit == cells[j][j2+3].moveLimit+3)
            {
              stateB.addElement(cells[j][j2]);
              stateB.addElement(cells[j][j2+1]);
              stateB.addElement(cells[j][j2+2]);
              stateB.addElement(cells[j][j2+3]);
            }
        }

    for (int j=0; j<=4; j++)
        for (int j2=0; j2<10; j2++)
          if ((cells[j][j2].undoCount == 1) && (cells[j+1][j2].undoCount == 1) && (cells[j+2][j2].undoCount == 1))
            if (cells[j][j2].moveLimit != 0 && cells[j][j2].moveLimit == cells[j+1][j2].moveLimit && cells[j][j2].moveLimit == cells[j+2][j2].moveLimit)
            {
              stateB.addElement(cells[j][j2]);
              stateB.addElement(cells[j+1][j2]);
              stateB.addElement(cells[j+2][j2]);
            }

    for (int j=0; j<=3; j++)
        for (int j2=0; j2<10; j2++)
          if ((cells[j][j2].undoCount == 1) && (cells[j+1][j2].undoCount == 1) && (cells[j+2][j2].undoCount == 1) && (cells[j+3][j2].undoCount == 1))
            if (cells[j][j2].moveLimit != 0 && cells[j][j2].moveLimit == cells[j+1][j2].moveLimit-1 && cells[j][j2].moveLimit == cells[j+2][j2].moveLimit-2 && cells[j][j2].moveLimit == cells[j+3][j2].moveLimit-3 ||
                cells[j][j2].moveLimit != 0 && cells[j][j2].moveLimit == cells[j+1][j2].moveLimit+1 && cells[j][j2].moveLimit == cells[j+2][j2].moveLimit+2 && cells[j][j2].moveLimit == cells[j+3][j2].moveLimit+3)
            {
                stateB.addElement(cells[j][j2]);
                stateB.addElement(cells[j+1][j2]);
                stateB.addElement(cells[j+2][j2]);
                stateB.addElement(cells[j+3][j2]);
            }


    if (stateB.size() != 0)
      finishMatches();
  }

  /**
   * Turns the tiles in stateB into one new group: stamps them with a new id, sets them blinking,
   * then works out size, first cell, chain depth and the full-line flag.
   */
  public void finishMatches() {
    if (chkCnt++ > 30000)
      chkCnt=0;

    int rTrack=0;
    int col1=0;
    int xsum=0;
    int cpot=0, cmax=0;
    boolean fb=false;
    boolean c2=false;

    // Any matched tile that fell after a clear makes this a chain, and cpot keeps the highest
    // lastAction among them.
    for (int i=0; i<stateB.size(); i++)
    {
      SessionState tile = (SessionState)stateB.elementAt(i);
      tile.selectedRow = 1;
      tile.undoCount = 4;


      tile.pauseCount = chkCnt;
      if (tile.paused==true){
          c2=true;
          if (tile.lastAction>cpot)
            cpot=tile.lastAction;
      }
    }
    if (stateB.size()!=0) {
        addMover(chkCnt);
    }
    //find cmax row
    for( int i=0; i<stateA.size(); i++ )
    {
        GameState state = (GameState)stateA.elementAt(i);
        if (state.selectedRow>cmax) cmax=state.selectedRow;
    }



    // Counts the group's tiles, and the first one found in column-major order gives col1 and
    // rTrack.
    for (int j=0; j<7; j++)
        for (int j2=0; j2<10; j2++)
          if (cells[j][j2].pauseCount == chkCnt && cells[j][j2].undoCount == 4)
          {
            if (xsum == 0) {
            	col1  = j;
            	rTrack = j2;
            }
            xsum++;
            // A full row of seven marked tiles holding 1..7 in either direction.
            if (j==0 && cells[j][j2].undoCount == 4 && cells[j+1][j2].undoCount == 4 && cells[j+2][j2].undoCount == 4 &&
                cells[j+3][j2].undoCount == 4 && cells[j+4][j2].undoCount == 4 && cells[j+5][j2].undoCount == 4 && cells[j+6][j2].undoCount == 4 &&

                (cells[j][j2].moveLimit == 1 && cells[j+1][j2].moveLimit == 2 && cells[j+2][j2].moveLimit == 3 && cells[j+3][j2].moveLimit == 4 && cells[j+4][j2].moveLimit == 5 && cells[j+5][j2].moveLimit == 6 && cells[j+6][j2].moveLimit == 7 ||
                 cells[j][j2].moveLimit == 7 && cells[j+1][j2].moveLimit == 6 && cells[j+2][j2].moveLimit == 5 && cells[j+3][j2].moveLimit == 4 && cells[j+4][j2].moveLimit == 3 && cells[j+5][j2].moveLimit == 2 && cells[j+6][j2].moveLimit == 1))
                fb=true;

            // A column of seven from row 2 or higher holding 1..7 in either direction.
            if (j2<=2 && cells[j][j2].undoCount == 4 && cells[j][j2+1].undoCount == 4 && cells[j][j2+2].undoCount == 4 &&
                       cells[j][j2+3].undoCount == 4 && cells[j][j2+4].undoCount == 4 && cells[j][j2+5].undoCount == 4 && cells[j][j2+6].undoCount == 4 &&

                       (cells[j][j2].moveLimit == 1 && cells[j][j2+1].moveLimit == 2 && cells[j][j2+2].moveLimit == 3 && cells[j][j2+3].moveLimit == 4 && cells[j][j2+4].moveLimit == 5 && cells[j][j2+5].moveLimit == 6 && cells[j][j2+6].moveLimit == 7 ||
                        cells[j][j2].moveLimit == 7 && cells[j][j2+1].moveLimit == 6 && cells[j][j2+2].moveLimit == 5 && cells[j][j2+3].moveLimit == 4 && cells[j][j2+4].moveLimit == 3 && cells[j][j2+5].moveLimit == 2 && cells[j][j2+6].moveLimit == 1))
                fb=true;

          }


    for( int i=0; i<stateA.size(); i++ )
    {
        GameState state = (GameState)stateA.elementAt(i);
        if (state.rowCount == chkCnt)
        {
          state.moveCount = xsum;
          state.hintCount = col1;
          state.stepCount = rTrack;
          state.remaining = -14;
          // Chain depth is one more than the deepest group still pending.
          if (c2==true){
              state.selectedRow = cmax+1;
              state.startTime=cpot;
          }
          else
              state.selectedRow = 1;
          state.phase = 1;
          state.complete = fb;
        }
    }

    stateB.removeAllElements();
  }

  /**
   * Adds a group for the id only if none exists yet.
   */
  public void addMover(int data)
  {
    boolean dup = false;
    for (int i2=0; i2<stateA.size(); i2++)
    {
      if ( ((GameState)stateA.elementAt(i2)).rowCount == data )
        {
      dup = true;
    }
    }
    if (dup == false)
    {
      GameState state = new GameState(data);
      stateA.addElement(state);
    }
  }

  /**
   * Row 9 is skipped, so the incoming row never holds groups alive.
   */
  public void clearIdleMovers()
  {
    for (int i=0; i<7; i++)
      for (int i2=0; i2<9; i2++)
        if (cells[i][i2].undoCount != 0 && cells[i][i2].undoCount != 1 && cells[i][i2].undoCount != 7)
        {
          return;
        }
    stateA.removeAllElements();
  }



  /**
   * Always equals cursX + 1: both change together, and the bounds are checked at opposite ends, so
   * cursX stays in 0..5.
   */
  int cursX2 = 4;


  /**
   * During play, codes 101 to 104 move the cursor, 105 swaps the pair, 106 raises the board and
   * 107 pauses. While paused, 103 and 104 choose between leaving and resuming, and 105 confirms.
   */
  public void handleKey(int key)
  {
	  if (phase==1 ) // main game play
		  {
		   // 101/102 move the cursor row, 103/104 the column pair
		   if (key == 101 && cursY > 0)
		   {
		     cursY--;
		     taskRow--;
		   }
		   // The cursor stops at row 8 and never reaches the incoming row.
		   if (key == 102 && cursY < 8)
		   {
		     cursY++;
		     taskRow++;
		   }
		   if (key == 103 && cursX > 0)
		   {
		     cursX--;
		     cursX2--;
		   }
		   if (key == 104 && cursX2 < 6)
		   {
		     cursX++;
		     cursX2++;
		   }

		   // Swaps only a settled tile with another settled tile, an empty cell or a vanished
		   // cell.
		   if (key==105 && (cells[cursX][cursY].undoCount==0 && cells[cursX2][taskRow].undoCount==1 ||
			                   cells[cursX][cursY].undoCount==1 && cells[cursX2][taskRow].undoCount==0 ||
			                   cells[cursX][cursY].undoCount==1 && cells[cursX2][taskRow].undoCount==1 ||
			                   cells[cursX][cursY].undoCount==1 && cells[cursX2][taskRow].undoCount==6 ||
			                   cells[cursX][cursY].undoCount==6 && cells[cursX2][taskRow].undoCount==1 ))
		   {
		     // Values are exchanged, then each cell's target x is its own position while its drawn
		     // x takes the other cell's. Each tile therefore slides back home at 5 pixels per
		     // frame and appears to cross over.
		     int tmpRow = cells[cursX][cursY].moveLimit;
		     cells[cursX][cursY].moveLimit = cells[cursX2][taskRow].moveLimit;
		     cells[cursX2][taskRow].moveLimit = tmpRow;
		     cells[cursX][cursY].selectedTile = cells[cursX][cursY].cursorX;
		     cells[cursX2][taskRow].selectedTile = cells[cursX2][taskRow].cursorX;
		     tmpRow = cells[cursX][cursY].cursorX;
		     cells[cursX][cursY].cursorX = cells[cursX2][taskRow].cursorX;
		     cells[cursX2][taskRow].cursorX = tmpRow;
		     cells[cursX][cursY].tilesPlaced = 5;
		     cells[cursX2][taskRow].tilesPlaced = 5;
		     cells[cursX][cursY].undoCount = 2;
		     cells[cursX2][taskRow].undoCount = 2;
		     return;
		   }

		   if (key == 106)
		   {
			 // Raising by hand moves the board 2 pixels per press and can trigger the row shift at
			 // once.
			 slideOffset+=2;
		     if( slideOffset >= 5*4 )
		     {
		       pushRowsUp();
		     }
		   }

		   if (key == 107)
		   {
		     phase = 4;
		     // Pausing preselects resume (1).
		     pauseFlag=1;
		   }
		   return;
		  } // end of 1

	  	if (phase == 4) // pause menu selection
		  {
		    if (key == 103)
		      pauseFlag=0;
		    if (key == 104)
		      pauseFlag=1;
		    if (key == 105)
		      {
		    	if ( pauseFlag == 0 )
		    		puzzle.sceneManager.switchScene(1);
		        if ( pauseFlag == 1 )
		          phase = 1;
		      }
		    return;
		  }

  } //end of handleKey



  }
