package com.weltarex.revengepig;

import android.graphics.Bitmap;

//The idle bird of stages 1-4: a frame sequence drawn at the bottom left of the board screen.
public final class LevelConfig
{
	Bitmap []bitmaps; //the frames
	int []indexes; //which frame each step shows
	int index; //the current step
	int posX,posY,targetW,targetH,sizeW,sizeH; //the point it is drawn about, its offset from the top left corner, and its size
	public LevelConfig(Bitmap []bitmaps,int []indexes) {
		this.bitmaps=bitmaps;
		this.indexes=indexes;
		sizeW=bitmaps[0].getWidth();
		sizeH=bitmaps[0].getHeight();
		targetW=sizeW/2;
		targetH=sizeH/2;
		//the first frame rests at (0, 445), so the animation plays in the same spot
		posX=targetW;
		posY=445+targetH;
	}
}
