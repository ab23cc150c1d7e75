package com.weltarex.revengepig;

import android.content.Context;
import android.graphics.Bitmap;

//The loading screen and what it loads for the board screen.
public final class GameState
{
	Context context;
	Bitmap loadingBackground; //drawn at (backgroundX, backgroundY)
	Bitmap ballImage; //the bird that hops along while loading
	int backgroundX,backgroundY;
	int birdOffset; //how far the bird has moved, 0-120
	int frameCounter; //steps through speedTable
	int []speedTable={1,2,3,2};
	int stepCount; //loading steps done
	int progress; //stepCount/10
	int phase; //0 the first loading, 1 the loading before a level
	Bitmap []birdFrames;
	int []birdIndexes; //the idle bird's frame sequence
	LevelConfig birdAnimation; //the idle bird
	Bitmap overlay;
	public GameState(Context context) {
		this.context=context;
		loadingBackground=BitmapUtil.loadBitmap(R.drawable.loading);
		ballImage=BitmapUtil.loadBitmap(R.drawable.ball0);
	}
}
