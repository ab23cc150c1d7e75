/*
 * Runs one level of a colour-lines puzzle. The player taps a ball and then an empty cell, and the
 * ball travels along a breadth-first shortest path. Lines of five or more equal values in a row or
 * column are removed and scored. The host calls startLevel (and setGoals) first, then update and
 * draw each frame, and passes touches to onTouch; the static state field picks which branch each
 * of these three runs. The int grid, indexed grid[row][column], is shared by drawing, path search,
 * match clearing and spawn placement, and the moving ball is taken off it while it travels. New
 * balls are started as kind-2 effects in SpriteManager, whose finish update calls when their timer
 * runs out, and the level is judged on score and per-colour goal counts 35 update calls after a
 * move begins.
 */
package com.weltarex.revengepig;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.Random;

//Where user interacts with the game.
//Here essentially all the game logic resides.
public final class GameBoard
{
	/**
	 * Indexed by ball value: the constructor fills slots 1 to 6 with plain ball images, 8 with the
	 * bomb, 9 with the power-ball overlay and 10 with the overlay for balls that pass over others.
	 */
	Bitmap[] sprites=new Bitmap[15];
	private NodeChain pathFinder;//used for path finding
	private Bitmap winBitmap=BitmapUtil.loadBitmap(R.drawable.gamewin);
	private Bitmap loseBitmap=BitmapUtil.loadBitmap(R.drawable.gamelose);
	/**
	 * Set in onTouch when a path is accepted; update lands the ball or centres the bomb and
	 * power-ball effect here, and clearMatches places its score popup here.
	 */
	private GridNode endCell;//cell that ball is moving to
	private GridNode startCell;//cell that ball is on
	/**
	 * Filled from pathFinder.nodes; update nulls each entry once the ball reaches it, so the first
	 * non-null entry is always the next target and drawSelection draws only the legs still ahead.
	 */
	private GridNode []path; //the successive nodes the moving ball travels to
	/**
	 * Cells hit by the last bomb or power ball; placeSpawns puts no ball on them, then shrinks the
	 * array back to a single null slot.
	 */
	private GridNode []clearingCells;
	private GridNode []spawnCells;
	SpriteManager effects;
	int [][]grid; //logical grid of the balls positions on the game board
	/**
	 * Value codes as rollSpawnValues makes them: 1 to pieceKinds plain, 8 bomb, 9 upward power
	 * ball, 15 upward pass-over ball; drawGrid draws 9 to 14 and 15 to 20.
	 */
	int []spawnValues; // values of spawn (future) balls to appear
	private int selectedType; // type of the selected ball
	private int animX, animY; //current x and y of the selected ball (used for animation)
	/**
	 * goalCountN is how many balls of colour N are still to be cleared; clearMatches subtracts
	 * from them, and pieceScore is the points for each cleared ball.
	 */
	private int pieceScore=100,goalCount1=100,goalCount2=100,goalCount3=100,goalCount4=100,goalCount5=100,goalCount6=100;
	/**
	 * fadeAlpha is the alpha of the win or lose banner; checkTimer counts update calls while
	 * checkPending is set.
	 */
	private int fadeAlpha,bannerX=0,bannerY=0,checkTimer,hudX=20,hudY=440;
	private boolean touched,levelCleared,levelStarted=false,animating,checkPending,boardFull;
	/**
	 * 0 while no ball is chosen, 1 after a ball has been tapped and onTouch waits for an empty
	 * target cell.
	 */
	private byte selectionState;
	/**
	 * draw also has branches 3 and 4, which draw exactly like 0.
	 */
	static int state; // 0=game, 1=level cleared, 2=board full, 5=paused, 6=settings
	private SelectFrame selectFrame=new SelectFrame(); // gfx frame
	private Random random=new Random();//for random numbers
	/**
	 * startLevel sizes it to rows*columns, so even every cell of the board matching at once fits.
	 */
	private CircularQueue matchBuffer; //array that stores nodes that are involved in a >=5 match
	private NumberRenderer goalDisplay =new NumberRenderer();//number display
	public static int offsetX=0,offsetY=130;//the x,y offsets of how to draw the board in relation to (0,0) of the screen
	/**
	 * startLevel resets these to a 10x10 board with pieceKinds equal to the number of colours it is given.
	 */
	private static int columns=10,rows=12,pieceKinds=6;//#of columns, #of rows, #of different ball types
	/**
	 * The six plain images are loaded by adding i to R.drawable.ball0, so those resource ids must
	 * be consecutive.
	 */
	public GameBoard() {
		for(int i=0;i<6;i++) sprites[i+1]=BitmapUtil.loadBitmap(R.drawable.ball0+i); //ball images for types 1-6
		sprites[8]=BitmapUtil.loadBitmap(R.drawable.baozha2);
		sprites[9]=BitmapUtil.loadBitmap(R.drawable.bian3);
		sprites[10]=BitmapUtil.loadBitmap(R.drawable.fly3);
		spawnValues=new int[3];
		spawnCells=new GridNode[3];
		effects=new SpriteManager();
	}
	/**
	 * Draws only on stages 5 to 8; other stages show no goal panel.
	 */
	private void drawGoals(Canvas screen,Paint r) { //shows the amount of balls needed to be cleared for a specific color
		switch(LevelScreen.stage) {
			case 5:
		case 6:
		case 7:
		case 8:
			// Colour i goes in a two-row grid of three: columns at hudX, hudX+82 and hudX+164,
			// rows at hudY+25 and hudY+55, e.g. colour 5 sits at (102, 495) with hudX 20 and hudY
			// 440.
			for(int i=1;i<7;i++) {
				switch(i) {
				case 2:
					BitmapUtil.drawScaled(sprites[i], screen, r, hudX+82, hudY+25, 28, 28, 0, 0.8f, 0.8f);
					// A met or overshot goal is drawn as 0, moved 40 px further right than a live
					// count.
					if(goalCount2<=0) {
						goalDisplay.setNumber(hudX+23+40+82, hudY+25, 0);
					}
					else goalDisplay.setNumber(hudX+23+82, hudY+25, goalCount2);
					goalDisplay.draw(screen, r);
				break;
				case 1:
					BitmapUtil.drawScaled(sprites[i], screen, r, hudX, hudY+25, 28, 28, 0, 0.8f, 0.8f);
					if(goalCount1<=0) {
						goalDisplay.setNumber(hudX+23+40, hudY+25, 0);
					}
					else goalDisplay.setNumber(hudX+23, hudY+25, goalCount1);
					goalDisplay.draw(screen, r);
				break;
				case 3:
					BitmapUtil.drawScaled(sprites[i], screen, r, hudX+164, hudY+25, 28, 28, 0, 0.8f, 0.8f);
					if(goalCount3<=0) {
						goalDisplay.setNumber(hudX+23+40+164, hudY+25, 0);
						}
					else goalDisplay.setNumber(hudX+23+164, hudY+25, goalCount3);
					goalDisplay.draw(screen, r);
				break;
				case 4:
					BitmapUtil.drawScaled(sprites[i], screen, r, hudX, hudY+30+25, 28, 28, 0, 0.8f, 0.8f);
					if(goalCount4<=0) {
						goalDisplay.setNumber(hudX+23+40, hudY+30+25, 0);
					}
					else goalDisplay.setNumber(hudX+23, hudY+30+25, goalCount4);
					goalDisplay.draw(screen, r);
				break;
				case 5:
					BitmapUtil.drawScaled(sprites[i], screen, r, hudX+82, hudY+30+25, 28, 28, 0, 0.8f, 0.8f);
					if(goalCount5<=0) {
						goalDisplay.setNumber(hudX+23+40+82, hudY+30+25, 0);
					}
					else goalDisplay.setNumber(hudX+23+82, hudY+30+25, goalCount5);
					goalDisplay.draw(screen, r);
					goalDisplay.draw(screen, r);
				break;
				case 6:
					BitmapUtil.drawScaled(sprites[i], screen, r, hudX+164, hudY+30+25, 28, 28, 0, 0.8f, 0.8f);
					if(goalCount6<=0) {
						goalDisplay.setNumber(hudX+23+40+164, hudY+30+25, 0);
					}
					else goalDisplay.setNumber(hudX+23+164, hudY+30+25, goalCount6);
					goalDisplay.draw(screen, r);
				break;
				}
			}
		break;
		}
	}
	/**
	 * Fills all three spawn slots: a special ball with odds that grow with the stage, otherwise a
	 * plain colour from 1 to pieceKinds.
	 */
	private void rollSpawnValues() { //creates new (future)balls
		for(int i=0;i<3;i++) {
			// On a stage outside 1 to 8 no case matches and chance stays 0, so every slot gets a
			// plain ball.
			int chance=0;
			switch(LevelScreen.stage) {
			case 1:
			case 2:
			case 3:
				chance=Math.abs(random.nextInt())%30;break;
			case 4:
				chance=Math.abs(random.nextInt())%25;break;
			case 5:
				chance=Math.abs(random.nextInt())%25;break; //chance to spawn a special ball
			case 6:
				chance=Math.abs(random.nextInt())%20;break; //chance to spawn a special ball
			case 7:
				chance=Math.abs(random.nextInt())%15;break; //chance to spawn a special ball
			case 8:
				chance=Math.abs(random.nextInt())%10;break; //chance to spawn a special ball
			}
			// Only one residue of the modulus gives a special ball, so the odds are 1 in 30 on
			// stages 1 to 3 and 1 in 10 on stage 8.
			if(chance==1) //spawns a special ball
			{
				switch(Math.abs(random.nextInt())%3) {
				case 0:
					spawnValues[i]=8; //spawn bomb
					break;
				case 1:
					// With pieceKinds 6 this yields 9 to 14; the colour is recovered later as
					// value%9+1, e.g. 11 gives colour 3.
					spawnValues[i]=9+Math.abs(random.nextInt())%pieceKinds; //spawns a power ball
					break;
				case 2:
					spawnValues[i]=15+Math.abs(random.nextInt())%pieceKinds; //spawns a ball that can move over other balls
					break;
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else {
				spawnValues[i]=1+Math.abs(random.nextInt())%pieceKinds; //normal ball spawns
			}
		}
	}
	/**
	 * Returns at once unless a move is running; the ball is drawn from animX and animY because its
	 * grid cell was cleared when the move began.
	 */
	private void drawSelection(Canvas s, Paint r) { //draws the moving ball and its path
		if(!animating) return;
		// Special balls draw their colour image plus an overlay, e.g. 17 draws sprites[3] then
		// sprites[10].
		if(selectedType>=9&&selectedType<15) {
			s.drawBitmap(sprites[selectedType%9+1], animX+2, animY+2, r);
			s.drawBitmap(sprites[9], animX+1, animY, r);
		}
		else
		if(selectedType>=15) {
			s.drawBitmap(sprites[selectedType%15+1], animX+2, animY+2, r);
			s.drawBitmap(sprites[10], animX+1, animY, r);
		}
		else s.drawBitmap(sprites[selectedType], animX+2, animY+2, r); //draw the ball at it's currently animated x and y
		//draws the remaining path
		for(int i=0;i<path.length;i++) {
			if(path[i]==null) continue;
			// Line ends are cell centres: column 2 with offsetX 11 gives 2*30+11+13 = 84.
			int destX=path[i].x*30+offsetX+13,
					destY=path[i].y*30+offsetY+13,
					origX=0,origY=0;
			if(path[i+1]==null) continue;
			origX=path[i+1].x*30+offsetX+13;
			origY=path[i+1].y*30+offsetY+13;
			s.drawLine(destX, destY, origX, origY, r);
		}
	}
	/**
	 * Finds every run of five or more identical grid values in rows and columns, removes them,
	 * adds score and lowers the goal count, and returns whether anything was removed.
	 */
	private boolean clearMatches(GameView p) { //removes every line of 5 or more equal balls and scores it
		// The buffer is emptied first, because update calls this every frame.
		for(int i=0;i<matchBuffer.items.length;i++) matchBuffer.items[i]=null;
		matchBuffer.tail=0;
		matchBuffer.size=0;
		matchBuffer.head=0;
		for(int i=0;i<rows;i++) {
			for(int j=0;j<columns;j++) {
				if(grid[i][j]==0) continue;
				int currentPiece=grid[i][j];
				// Runs are only started where at least five cells remain; a run that starts
				// mid-line is found again from a later cell, and containsNode keeps each cell in
				// the buffer once.
				if(j+4<columns) { //checks for horizontal matches
					int runLength=0;
					for(int k=0;k<columns;k++) {
						if(j+k<columns&&grid[i][j+k]==currentPiece) runLength++;
						else break;
					}
					if(runLength>=5) {
						for(int k=0;k<runLength;k++) {
							if(!NodeChain.containsNode(matchBuffer, new GridNode(j+k,i)))
								matchBuffer.add(new GridNode(j+k,i));
						}
					}
				}
				if(i+4<rows) { //checks for vertical matches
					int runLength=0;
					for(int k=0;k<rows;k++) {
						if(i+k<rows&&grid[i+k][j]==currentPiece) runLength++;
						else break;
					}
					if(runLength>=5) {
						for(int k=0;k<runLength;k++) {
							if(!NodeChain.containsNode(matchBuffer, new GridNode(j,i+k)))
								matchBuffer.add(new GridNode(j,i+k));
						}
					}
				}
			}
		}
		// Several lines can clear at once (a power ball recolours a whole row and column), so
		// startLevel gives the buffer room for every cell.
		if(matchBuffer.size!=0) { //after the matches have been cleared, updates scores and counters
			// The popups are placed at the last move's destination, whatever line was cleared.
			int scoreX=endCell.x*30+offsetX,scoreY=endCell.y*30+offsetY;
			Sounds.fadeSound.play();
			// A five-ball clear scores 5*100 = 500, six score 600+100, and seven or more score
			// size*100+200, e.g. 8 balls give 1000.
			if(matchBuffer.size==5) {
				effects.spawnSprite(3, scoreX, scoreY, matchBuffer.size*pieceScore);
				p.stats.scoreCounter.addScore(matchBuffer.size*pieceScore);
			}
			else
				if(matchBuffer.size==6) {
					effects.spawnSprite(3, scoreX, scoreY, matchBuffer.size*pieceScore);
					effects.spawnSprite(3, scoreX, scoreY-30, 100);
					p.stats.scoreCounter.addScore(matchBuffer.size*pieceScore+100);
				}
			else
				if(matchBuffer.size>=7) {
					effects.spawnSprite(3, scoreX, scoreY, matchBuffer.size*pieceScore);
					effects.spawnSprite(3, scoreX, scoreY-30, 200);
					p.stats.scoreCounter.addScore(matchBuffer.size*pieceScore+200);
				}
			// type ends up holding the value of the last buffered cell, and the whole buffer size
			// is charged to that colour's goal; values 8 and up change no goal.
			int type=0;
			for(int i=0;i<matchBuffer.size;i++) {
				scoreX=matchBuffer.items[i].x*30+offsetX;
				scoreY=matchBuffer.items[i].y*30+offsetY;
				type=grid[matchBuffer.items[i].y][matchBuffer.items[i].x];
				effects.spawnSprite(1, scoreX, scoreY, type);
				grid[matchBuffer.items[i].y][matchBuffer.items[i].x]=0;
			}
			switch(type) {
			case 1:
				goalCount1-=matchBuffer.size;
				break;
			case 2:
				goalCount2-=matchBuffer.size;
				break;
			case 3:
				goalCount3-=matchBuffer.size;
				break;
			case 4:
				goalCount4-=matchBuffer.size;
				break;
			case 5:
				goalCount5-=matchBuffer.size;
				break;
			case 6:
				goalCount6-=matchBuffer.size;
				break;
			}
			return true;
		}
		return false;
	}
	/**
	 * Picks up to three distinct random empty cells that are not in clearingCells and starts a
	 * kind-2 effect carrying each spawn value there; the grid itself is not written here.
	 */
	private void placeSpawns() { //generates the new balls
		GridNode []freeCells=new GridNode[columns*rows];
		//collects the cells on board that are not occupied by a ball and are not being cleared
		for(int i=0;i<columns*rows;i++) freeCells[i]=null;
		int freeCount=0;
		for(int i=0;i<grid.length;i++) {
			for(int j=0;j<grid[i].length;j++) {
				if(grid[i][j]==0) {
					boolean isFree=true;
					for(int k=0;k<clearingCells.length;k++) {
						if(clearingCells[k]!=null&&GridNode.samePosition(clearingCells[k], new GridNode(j,i))) {
							isFree=false;
							break;
						}
					}
					if(isFree) {
						freeCount++;
						// Cells are appended in order, so the first freeCount slots are filled
						// and the rest stay null.
						for(int k=0;k<columns*rows;k++) {
							if(freeCells[k]==null) {
								freeCells[k]=new GridNode(j,i);
								break;
							}
						}
					}
				}
			}
		}
		if(freeCount!=0) {
			// With fewer than three free cells, only that many of spawnValues are used, e.g. 2
			// free cells place spawnValues[0] and [1].
			int spawnCount=(freeCount<3) ? freeCount : 3; // # of balls to spawn (max3)
			for(int i=0;i<spawnCount;i++) {
				int randSpawn=Math.abs(random.nextInt())%freeCount; // finds which cells to spawn balls on
				spawnCells[i]=freeCells[randSpawn];
				// A picked slot is nulled below, so redrawing until non-null keeps the cells
				// distinct. This ends because spawnCount never exceeds freeCount.
				while(freeCells[randSpawn]==null) {
					randSpawn=Math.abs(random.nextInt())%freeCount;
					spawnCells[i]=freeCells[randSpawn];
				}
				freeCells[randSpawn]=null;
			}
			for(int i=0;i<spawnCount;i++) {
				if(spawnCells[i]!=null)
				{
					int cellX=spawnCells[i].x*30+offsetX,cellY=spawnCells[i].y*30+offsetY;
					if(spawnValues[i]==8)effects.spawnSprite(2, cellX, cellY, spawnValues[i]);//spawns a bomb
					else
					if(spawnValues[i]>=9&&spawnValues[i]<15)effects.spawnSprite(2, cellX, cellY, spawnValues[i]);//spawns a power ball
					else
					if(spawnValues[i]>=15)effects.spawnSprite(2, cellX, cellY, spawnValues[i]);//spawns a ball that can move over other balls
					else
					if(spawnValues[i]<8)effects.spawnSprite(2, cellX, cellY, spawnValues[i]); //spawns a normal ball
				}
			}
			// This reset happens only when a free cell was found, so on a full board the cleared
			// cells stay listed.
			clearingCells=null;
			clearingCells=new GridNode[1];
			clearingCells[0]=null;
		}
	}
	/**
	 * Each cell is 30 px; special balls draw their colour from effects.stageBitmaps and then the
	 * overlay one pixel left and two up of the ball.
	 */
	private void drawGrid(Canvas s, Paint r) {
		for(int i=0;i<rows;i++) {
			for(int j=0;j<columns;j++) {
				if(grid[i][j]==0) continue;
				switch(grid[i][j]) {
				case 8:
					s.drawBitmap(sprites[8], offsetX+j*30+2, offsetY+i*30+2, r);
					break;
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
					// For a power ball the colour index is (value%9)*4+3, e.g. 11 gives 2*4+3 =
					// 11.
					s.drawBitmap(effects.stageBitmaps[(grid[i][j]%9)*4+3], offsetX+j*30+2, offsetY+i*30+2, r);
					s.drawBitmap(sprites[9], offsetX+j*30+1, offsetY+i*30, r);
					break;
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
					s.drawBitmap(effects.stageBitmaps[(grid[i][j]%15)*4+3], offsetX+j*30+2, offsetY+i*30+2, r);
					s.drawBitmap(sprites[10], offsetX+j*30+1, offsetY+i*30, r);
					break;
				default:
					// Plain values 1 to 6 are drawn from sprites without the 2 px inset the
					// special balls use.
					s.drawBitmap(sprites[grid[i][j]], offsetX+j*30, offsetY+i*30, r);
					break;
				}
			}
		}
	}
	public final void clearTouch() {
		touched=false;
	}
	/**
	 * Deals plain colours 1..colours, the stage's number of colours.
	 */
	public final void startLevel(int colours) {
		// Resets every per-level field, then rolls and places the opening three balls and rolls
		// again, so the preview shows the next turn's values; clearingCells and grid are set
		// before placeSpawns, which reads both.
		checkPending=false;
		checkTimer=0;
		levelStarted=true;
		fadeAlpha=0;
		offsetX=11;
		offsetY=133;
		columns=10;
		rows=10;
		pieceKinds=colours;
		state=0;
		animating=false;
		animX=animY=0;
		boardFull=levelCleared=false;
		selectionState=0;
		// A new array of the same length drops effects left from an earlier start.
		effects.active=new MountainSprite[effects.active.length]; //effects of an earlier start are dropped
		pathFinder=new NodeChain();
		grid=new int[rows][columns];
		for(int i=0;i<grid.length;i++) {
			for(int j=0;j<grid[i].length;j++) {
				grid[i][j]=0;
			}
		}
		path=new GridNode[1];
		matchBuffer=new CircularQueue(rows*columns);
		clearingCells=new GridNode[1];
		rollSpawnValues();
		placeSpawns();
		rollSpawnValues();
	}
	/**
	 * Six targets, one for each plain colour; update only checks goals 1 to 4 on stage 5, 1 to 5
	 * on stage 6 and all six on stages 7 and 8.
	 */
	public final void setGoals(int goal1,int goal2,int goal3,int goal4,int goal5,int goal6) {
		goalCount1=goal1;
		goalCount2=goal2;
		goalCount3=goal3;
		goalCount4=goal4;
		goalCount5=goal5;
		goalCount6=goal6;
	}
	/**
	 * Routes one touch by state: board taps and the pause button while playing, the two banner
	 * buttons after a win or loss, and the pause and settings menus.
	 */
	public final void onTouch(MotionEvent e, GameView p) {
		touched=true;
		// Integer division truncates toward zero, so a touch up to 29 px left of the board still
		// maps to column 0, e.g. x 0 with offsetX 11 gives -11/30 = 0.
		int selectX=((int)e.getX()-offsetX)/30,
				selectY=((int)e.getY()-offsetY)/30,
				realX=(int) e.getX(),realY=(int) e.getY();
		switch(state) {
		case 0:
			if(selectX>=0&&selectX<columns&&selectY>=0&&selectY<rows) {
				GridNode n=new GridNode(selectX,selectY);
				if(!animating) {
					int ballType=grid[n.y][n.x];
					// Tapping any ball, even with one already chosen, starts a fresh selection.
					if(ballType!=0) selectionState=0;
					switch(selectionState) {
					case 0:
						Sounds.ballPressSound.play();
						if(ballType!=0) {
							startCell=n;
							selectionState=1;
							selectedType=ballType;
						}
						break;
					case 1:
						Sounds.ballPressSound.play();
						// A tap on another occupied cell was handled above, so only an empty cell
						// reaches the search.
						if(ballType!=0) break;
						endCell=n;
						boolean pathExists=false;
						// Balls valued 15 and up may travel across occupied cells; all others may
						// enter only empty cells.
						if(selectedType>=15) {
							//this ball ignores the other balls on its way
							// Breadth-first search with FIFO queues, so the first path to reach
							// endCell has the fewest steps. This search checks only bounds, not
							// occupancy.
							startCell.parent=null;
							// Bounds come from NodeChain.boardWidth and boardHeight, not columns
							// and rows, so they must not exceed the grid for the occupancy checks
							// below.
							CircularQueue open=new CircularQueue(400),
									closed=new CircularQueue(400);
							open.add(startCell);
							while(true) {
								if(open.size==0) {
									pathExists=false;
									break;
								}
								GridNode current=open.peek();
								if(GridNode.samePosition(current, endCell)) {
									pathExists=true;
									pathFinder.clear();
									pathFinder.loadChain(current);
									break;
								}
								int nodeX=current.x-1,nodeY=current.y;
								if(nodeX>=0&&nodeY>=0&&nodeX<NodeChain.boardWidth&&nodeY<NodeChain.boardHeight
										&&!NodeChain.containsNode(open, new GridNode(nodeX,nodeY, current))&&!NodeChain.containsNode(closed, new GridNode(nodeX,nodeY,current)))
									open.add(new GridNode(nodeX,nodeY,current));
								nodeX=current.x+1;nodeY=current.y;
								if(nodeX>=0&&nodeY>=0&&nodeX<NodeChain.boardWidth&&nodeY<NodeChain.boardHeight
										&&!NodeChain.containsNode(open, new GridNode(nodeX,nodeY, current))&&!NodeChain.containsNode(closed, new GridNode(nodeX,nodeY,current)))
									open.add(new GridNode(nodeX,nodeY,current));
								nodeX=current.x;nodeY=current.y-1;
								if(nodeX>=0&&nodeY>=0&&nodeX<NodeChain.boardWidth&&nodeY<NodeChain.boardHeight
										&&!NodeChain.containsNode(open, new GridNode(nodeX,nodeY, current))&&!NodeChain.containsNode(closed, new GridNode(nodeX,nodeY,current)))
									open.add(new GridNode(nodeX,nodeY,current));
								nodeX=current.x;nodeY=current.y+1;
								if(nodeX>=0&&nodeY>=0&&nodeX<NodeChain.boardWidth&&nodeY<NodeChain.boardHeight
										&&!NodeChain.containsNode(open, new GridNode(nodeX,nodeY, current))&&!NodeChain.containsNode(closed, new GridNode(nodeX,nodeY,current)))
									open.add(new GridNode(nodeX,nodeY,current));
								// The head is moved to closed only after its four neighbours are
								// queued, each carrying current as its parent, which loadChain
								// follows to build the path.
								open.removeHead();
								closed.add(current);
							}
						}
						else {
							//breadth-first search over empty cells only
							// Only empty cells are entered. endCell is known to be empty, and the
							// start cell is the root, so its own ball does not block.
							CircularQueue open=new CircularQueue(400),
									closed=new CircularQueue(400);
							open.add(startCell);
							while(true) {
								if(open.size==0) {
									pathExists=false;
									break;
								}
								GridNode current=open.peek();
								if(GridNode.samePosition(current, endCell)) {
									pathExists=true;
									pathFinder.clear();
									pathFinder.loadChain(current);
									break;
								}
								int nodeX=current.x-1,nodeY=current.y;
								if(nodeX>=0&&nodeY>=0&&nodeX<NodeChain.boardWidth&&nodeY<NodeChain.boardHeight
										&&!NodeChain.containsNode(open, new GridNode(nodeX,nodeY, current))&&!NodeChain.containsNode(closed, new GridNode(nodeX,nodeY,current))
										&&grid[nodeY][nodeX]==0)
									open.add(new GridNode(nodeX,nodeY,current));
								nodeX=current.x+1;nodeY=current.y;
								if(nodeX>=0&&nodeY>=0&&nodeX<NodeChain.boardWidth&&nodeY<NodeChain.boardHeight
										&&!NodeChain.containsNode(open, new GridNode(nodeX,nodeY, current))&&!NodeChain.containsNode(closed, new GridNode(nodeX,nodeY,current))
										&&grid[nodeY][nodeX]==0)
									open.add(new GridNode(nodeX,nodeY,current));
								nodeX=current.x;nodeY=current.y-1;
								if(nodeX>=0&&nodeY>=0&&nodeX<NodeChain.boardWidth&&nodeY<NodeChain.boardHeight
										&&!NodeChain.containsNode(open, new GridNode(nodeX,nodeY, current))&&!NodeChain.containsNode(closed, new GridNode(nodeX,nodeY,current))
										&&grid[nodeY][nodeX]==0)
									open.add(new GridNode(nodeX,nodeY,current));
								nodeX=current.x;nodeY=current.y+1;
								if(nodeX>=0&&nodeY>=0&&nodeX<NodeChain.boardWidth&&nodeY<NodeChain.boardHeight
										&&!NodeChain.containsNode(open, new GridNode(nodeX,nodeY, current))&&!NodeChain.containsNode(closed, new GridNode(nodeX,nodeY,current))
										&&grid[nodeY][nodeX]==0)
									open.add(new GridNode(nodeX,nodeY,current));
								open.removeHead();
								closed.add(current);
							}
						}
						// When no path exists, selectionState stays 1 so the player can tap
						// another empty cell.
						if(pathExists) {
							animating=true;
							path=pathFinder.nodes;
							animX=path[0].x*30+offsetX;
							animY=path[0].y*30+offsetY;
							// The moving ball leaves the grid now and is written back at endCell
							// when update ends the move.
							grid[startCell.y][startCell.x]=0;
							selectionState=0;
						}
						break;
					}
				}
				// The frame follows any tap inside the board, even one ignored during a move.
				SelectFrame.setSelection(selectX*30+offsetX+1, selectY*30+offsetY+1);
			}
			// The pause button is the top-right area, 250 to 320 by 0 to 40 px.
			if(realX>=250&&realX<=320&&realY>=0&&realY<=40) {
				Sounds.touchPressSound.play();
				state=5;
				p.pauseMusic();
			}
		break;
		case 1:
			// Buttons respond only once the banner has fully faded in.
			if(fadeAlpha==255) {
				if(realX>=50&&realX<=270&&realY>=290&&realY<=335) {
					Sounds.touchPressSound.play();
					LevelScreen.stage++;
					levelStarted=false;
					// Clearing stage 8 wraps back to stage 1 and sets p.state to 18, like the
					// lower button.
					if(LevelScreen.stage>8) {
					LevelScreen.stage=1;
						p.state=18;
					}
					else p.state=19;
				}
				if(realX>=50&&realX<=270&&realY>=350&&realY<=395) {
					Sounds.touchPressSound.play();
					p.state=18;
				}
			}
		break;
		case 2:
			if(fadeAlpha==255) {
				if(realX>=50&&realX<=270&&realY>=290&&realY<=335) {
					Sounds.touchPressSound.play();
					p.state=19;
				}
				if(realX>=50&&realX<=270&&realY>=350&&realY<=395) {
					Sounds.touchPressSound.play();
					p.state=18;
				}
		}
		break;
		case 5:
			// Four 45 px bands from top: resume, p.state 19, settings, p.state 18.
			if(realX>=45&&realX<=270) {
				if(realY>=200&&realY<=245) {
					Sounds.touchPressSound.play();
					state=0;
					p.music.start();
				}
				else
				if(realY>=260&&realY<=305) {
					Sounds.touchPressSound.play();
					p.state=19;
				}
				else
				if(realY>=315&&realY<=360) {
					Sounds.touchPressSound.play();
					state=6;
				}
				else
				if(realY>=370&&realY<=415) {
					Sounds.touchPressSound.play();
					p.state=18;
				}
			}
		break;
		case 6:
			// Toggle column for music, sound and vibration; the lower bar returns to the pause
			// menu.
			if(realX>=245&&realX<=285) {
				if(realY>=155&&realY<=185) {
					Sounds.touchPressSound.play();
					p.musicOn=!p.musicOn;
				}
				else
				if(realY>=225&&realY<=255) {
					Sounds.touchPressSound.play();
					p.soundOn=!p.soundOn;
				}
				else
				if(realY>=295&&realY<=325) {
					Sounds.touchPressSound.play();
					p.vibrationOn=!p.vibrationOn;
				}
			}
			if(realX>=50&&realX<=270&&realY>=360&&realY<=400) {
				Sounds.touchPressSound.play();
				state=5;
			}
		break;
		}
	}
	/**
	 * Per-frame step: in play it moves the ball, resolves the landed piece, advances effects,
	 * clears lines, detects a full board and runs the delayed win test; the banner states only
	 * fade in.
	 */
	public final void update(GameView p) {
		switch(state) {
		case 0:
			fadeAlpha=0;
			if(animating) {
				// Set on every animating frame while checkTimer keeps counting, so the win test
				// runs 35 calls after the first frame of the move.
				checkPending=true;
				int destX=0,destY=0;
				boolean stillMoving=false;
				// Steps 10 px toward the first unreached node, x before y; since cells are 30 px
				// apart the ball lands exactly, e.g. a two-step path takes one frame to drop
				// path[0], three per step and one more to end, 8 calls in all.
				for(int i=0;i<path.length;i++) {
					if(path[i]==null) continue;
					destX=path[i].x*30+offsetX;
					destY=path[i].y*30+offsetY;
					if(destX!=animX) {
						if(destX>animX) animX+=10;
						else animX-=10;
					}
					else
					if(destY!=animY) {
						if(destY>animY) animY+=10;
						else animY-=10;
					}
					if(destX==animX&&destY==animY) {
						path[i]=null;
					}
					stillMoving=true;
					break;
				}
				if(!stillMoving) {
					animating=false;
					SelectFrame.setSelection(0, 0);
					// A bomb is not written to the grid; it empties the up to nine cells of the
					// 3x3 block around endCell that lie on the board.
					if(selectedType==8) {
						if(p.vibrationOn) p.vibrator.vibrate(p.vibratePattern, -1);
						Sounds.explosionSound.play();
						int blastX=endCell.x-1,blastY=endCell.y-1,cellCount=0;
						clearingCells=new GridNode[9];
						for(int i=0;i<clearingCells.length;i++) clearingCells[i]=null;
						for(int i=0;i<3;i++) {
							for(int j=0;j<3;j++) {
								if(blastX+j<0||blastX+j>=columns||blastY+i<0||blastY+i>=rows) continue;
								else {
									destX=(blastX+j)*30+offsetX;
									destY=(blastY+i)*30+offsetY;
									effects.spawnSprite(4, destX, destY, 0);
									clearingCells[cellCount]=new GridNode(blastX+j,blastY+i);
									cellCount++;
									if(grid[blastY+i][blastX+j]!=0) grid[blastY+i][blastX+j]=0;
							}
							}
						}
						}
					else
						if(selectedType>=9&&selectedType<15) {
							// Only occupied cells of endCell's row and column are recoloured, e.g.
							// value 12 paints them colour 4; endCell itself was empty, so the
							// power ball leaves no ball behind.
							int rowX=endCell.x,rowY=endCell.y,cellCount2=0;
							// The crossing cell is listed twice, which is why rows+columns slots
							// are needed.
							clearingCells=new GridNode[rows+columns];
							for(int i=0;i<clearingCells.length;i++) clearingCells[i]=null;
							int type=selectedType;
							if(type>=9&&type<15)type=type%9+1;
							else
							if(type>=15)type=type%15+1;
							for(int i=0;i<rows;i++) {
								clearingCells[cellCount2]=new GridNode(rowX,i);
								cellCount2++;
								destX=rowX*30+offsetX;
								destY=i*30+offsetY;
								effects.spawnSprite(5, destX, destY, 0);
								if(grid[i][rowX]!=0) grid[i][rowX]=type;
							}
							for(int i=0;i<columns;i++) {
								clearingCells[cellCount2]=new GridNode(i,rowY);
								cellCount2++;
								destX=i*30+offsetX;
								destY=rowY*30+offsetY;
								effects.spawnSprite(5, destX, destY, 0);
								if(grid[rowY][i]!=0) grid[rowY][i]=type;
							}
						}
					else
						if(selectedType>=15) grid[endCell.y][endCell.x]=selectedType%15+1;
					else
						grid[endCell.y][endCell.x]=selectedType;
					if(!clearMatches(p)) {
						// Only plain moves that cleared nothing bring new balls; bombs, power
						// balls and pass-over balls never do.
						if(selectedType<8) {
							placeSpawns();
							rollSpawnValues();
						}
						clearMatches(p);
					}
				}
			}
		selectFrame.advance();
		for(int i=0;i<effects.active.length;i++) {
			if(effects.active[i]!=null) {
				effects.active[i].advance();
				// A kind-2 effect is finished with the view before it is dropped, once its timer
				// reaches zero.
				if(effects.active[i].timer==0) {
					if(effects.active[i].type==2) effects.active[i].finish(p);
					effects.active[i]=null;
				}
			}
		}
		// The board counts as full only when every row has no empty cell.
		int fullRows=0;
		for(int i=0;i<rows;i++) {
			boolean rowFull=true;
			for(int j=0;j<columns;j++) {
				if(grid[i][j]==0) {rowFull=false;break;}
			}
			if(rowFull) fullRows++;
		}
		if(fullRows==rows) boardFull=true;
		else boardFull=false;
		// Runs every frame, so lines that appear on the grid outside a move are cleared too.
		clearMatches(p);
		if(boardFull){
			state=2;
		}
		if(checkPending) {
			checkTimer++;
			if(checkTimer>=35) {
				checkTimer=0;
				checkPending=false;
				boolean win=false;
				// A stage outside 1 to 8 never wins; stages 5 and up also need their goals met.
				switch(LevelScreen.stage) {
					case 1:
						if(p.stats.scoreCounter.score>=9000) win=true; break;
					case 2:
						if(p.stats.scoreCounter.score>=11000) win=true; break;
					case 3:
						if(p.stats.scoreCounter.score>=13000) win=true; break;
					case 4:
						if(p.stats.scoreCounter.score>=20000) win=true; break;
					case 5:
						if(p.stats.scoreCounter.score>=22000&&goalCount1<=0&&goalCount2<=0&&goalCount3<=0&&goalCount4<=0) win=true;break;
					case 6:
						if(p.stats.scoreCounter.score>=25000&&goalCount1<=0&&goalCount2<=0&&goalCount3<=0&&goalCount4<=0&&goalCount5<=0) win=true;break;
					case 7:
						if(p.stats.scoreCounter.score>=30000&&goalCount1<=0&&goalCount2<=0&&goalCount3<=0&&goalCount4<=0&&goalCount5<=0&&goalCount6<=0) win=true;break;
					case 8:
						if(p.stats.scoreCounter.score>=35000&&goalCount1<=0&&goalCount2<=0&&goalCount3<=0&&goalCount4<=0&&goalCount5<=0&&goalCount6<=0) win=true;break;
				}
				levelCleared=win;
				if(levelCleared) {
					state=1;
				}
			}
		}
		break;
		case 1:
			// Adds 20 per call and clamps, so 0, 20, ..., 240 then 255, reached on the 13th call.
			if(fadeAlpha!=255) fadeAlpha+=20;
			if(fadeAlpha>=255) fadeAlpha=255;break;
		case 2:
			if(fadeAlpha!=255) fadeAlpha+=20;
			if(fadeAlpha>=255) fadeAlpha=255;break;
		case 5:
			selectFrame.advance();break;
		case 6:
			selectFrame.advance();break;
		}
	}
	/**
	 * Draws the board, goals and stats under whatever overlay state needs; the play branch also
	 * draws effects, the banner branches draw no effects.
	 */
	public final void draw(Canvas s, Paint r,GameView p) {
		switch(state) {
		case 0:
			drawGrid(s,r);
			// Red is set for the path lines drawSelection draws.
			r.setColor(Color.RED);
			drawSelection(s, r);
			selectFrame.draw(s, r);
			effects.drawAll(s, r,p);
			drawGoals(s,r);
			p.stats.draw(s, r, p);
		break;
		case 1:
			drawGrid(s,r);
			r.setColor(Color.RED);
			drawSelection(s, r);
			selectFrame.draw(s, r);
			drawGoals(s, r);
			p.stats.draw(s, r, p);
			// The paint is shared, so alpha is restored to 255 after the banner.
			if(fadeAlpha!=255) r.setAlpha(fadeAlpha);
			s.drawBitmap(winBitmap,bannerX,bannerY, r);
			r.setAlpha(255);
		break;
		case 2:
			drawGrid(s,r);
			r.setColor(Color.RED);
			drawSelection(s, r);
			selectFrame.draw(s, r);
			drawGoals(s, r);
			p.stats.draw(s, r, p);
			if(fadeAlpha!=255) r.setAlpha(fadeAlpha);
			s.drawBitmap(loseBitmap, bannerX, bannerY, r);
			r.setAlpha(255);
		break;
		case 3:
			drawGrid(s,r);
			r.setColor(Color.RED);
			drawSelection(s, r);
			selectFrame.draw(s, r);
			effects.drawAll(s, r,p);
			drawGoals(s,r);
			p.stats.draw(s, r, p);
		break;
		case 4:
			drawGrid(s, r);
			r.setColor(Color.RED);
			drawSelection(s, r);
			selectFrame.draw(s, r);
			effects.drawAll(s, r,p);
			drawGoals(s, r);
			p.stats.draw(s, r, p);
		break;
		case 5:
			drawGrid(s, r);
			drawGoals(s, r);
			p.stats.draw(s, r,p);
			selectFrame.draw(s, r);
			s.drawBitmap(p.pauseScreen, 0, 0, r);
		break;
		case 6:
			drawGrid(s,r);
			drawGoals(s, r);
			p.stats.draw(s, r, p);
			s.drawBitmap(p.settingsBg, 0, 0, r);
			if(p.musicOn) {
				s.drawBitmap(p.button2, 265-p.button2.getWidth()/2, 170-p.button2.getHeight()/2, r);
			}
			if(p.soundOn) {
				s.drawBitmap(p.button2, 265-p.button2.getWidth()/2, 238-p.button2.getHeight()/2, r);
			}
			if(p.vibrationOn) {
				s.drawBitmap(p.button2, 265-p.button2.getWidth()/2, 306-p.button2.getHeight()/2, r);
			}
			// Slider knobs are centred on the stored volume value as an x position.
			s.drawBitmap(p.button1, p.musicVolume-p.button1.getWidth()/2, 170-p.button1.getHeight()/2, r);
			s.drawBitmap(p.button1, p.soundVolume-p.button1.getWidth()/2, 240-p.button1.getHeight()/2, r);
			// The off mark shows when the option is off or the volume lies within 9 of 80, e.g. 85
			// gives 5/10 = 0.
			if((p.soundVolume-80)/10==0||!p.soundOn) {
				s.drawBitmap(p.cancelButton, 63, 237, r);
			}
			if((p.musicVolume-80)/10==0||!p.musicOn) {
				s.drawBitmap(p.cancelButton, 63, 173, r);
			}
			if(!p.vibrationOn) {
				s.drawBitmap(p.cancelButton, 63, 310, r);
			}
		break;
		}
	}
}
