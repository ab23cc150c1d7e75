package com.weltarex.revengepig;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

//The stage intro and the start of a stage.
public final class LevelScreen
{
	static int stage=1; //1-8
	private static final int []COLOURS={4,5,6,6,6,6,6,6}; //plain colours dealt on stages 1-8
	/**
	 * Balls of colours 1-6 to clear on stages 1-8. Only stages 5-8 show and check them: stage 5
	 * goals 1-4, stage 6 goals 1-5, stages 7 and 8 all six.
	 */
	private static final int [][]GOALS={{0,0,0,0,0,0},{0,0,0,0,0,0},{0,0,0,0,0,0},{0,0,0,0,0,0},
		{10,10,10,10,0,0},{10,10,10,10,10,0},{10,10,10,10,10,10},{15,15,15,15,15,15}};
	Bitmap background=BitmapUtil.loadBitmap(R.drawable.intro);
	int scrollX,scrollY;
	/**
	 * Starts the stage on the board, remembers it for Level select and shows the loading that
	 * leads into the game.
	 */
	public static void applyLevel(GameView view) {
		view.levelStore.saveLevel(stage);
		view.board.startLevel(COLOURS[stage-1]);
		int []goals=GOALS[stage-1];
		view.board.setGoals(goals[0], goals[1], goals[2], goals[3], goals[4], goals[5]);
		view.state=17;
	}
	/**
	 * Shows the stage, its target score and its number of colours on the intro.
	 */
	public static void drawStats(Canvas s,Paint r,GameView view,int stage,int targetScore,int colours) {
		s.drawBitmap(view.levelNumberImage, 90, 150, r);
		s.drawBitmap(view.scoreNumberImage, 90, 220, r);
		s.drawBitmap(view.scoreNumberImage, 90, 290, r);
		r.setColor(Color.WHITE);
		r.setTextSize(18);
		s.drawText("STAGE "+stage, 100, 177, r);
		s.drawText("TARGET "+targetScore, 100, 247, r);
		s.drawText("COLOURS "+colours, 100, 317, r);
	}
}
