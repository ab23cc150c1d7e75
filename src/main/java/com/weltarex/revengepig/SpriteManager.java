package com.weltarex.revengepig;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

//Runs the short effects on the board. Types: 1 a cleared ball vanishing, 2 a new ball appearing,
//3 a score pop-up, 4 the bomb's blast on a cell, 5 the power ball's flash on a cell.
public final class SpriteManager
{
	MountainSprite []active=new MountainSprite[64]; //the live effects, null where free
	/**
	 * Four frames for each colour 1-6 at (colour-1)*4+k, growing from 6 to 24 px. Frame 3 is the
	 * ball the board draws at +2,+2 under a special ball's overlay.
	 */
	Bitmap []stageBitmaps=new Bitmap[24];
	private Bitmap bomb=BitmapUtil.loadBitmap(R.drawable.baozha2),
			blast=BitmapUtil.loadBitmap(R.drawable.ballbaozhaex0),
			flash=BitmapUtil.loadBitmap(R.drawable.bian3);
	public SpriteManager() {
		for(int i=0;i<6;i++) {
			Bitmap ball=BitmapUtil.loadBitmap(R.drawable.ball0+i);
			for(int k=0;k<4;k++) stageBitmaps[i*4+k]=Bitmap.createScaledBitmap(ball, 6*(k+1), 6*(k+1), true);
		}
	}
	/**
	 * Starts an effect whose cell has its top left corner at screen x, y. A full list drops it.
	 */
	public void spawnSprite(int type,int x,int y,int value) {
		Bitmap []frames;
		switch(type) {
		case 1:
			frames=ballFrames(value, true);break;
		case 2:
			frames=ballFrames(value, false);break;
		case 4:
			frames=new Bitmap[] {blast};break;
		case 5:
			frames=new Bitmap[] {flash};break;
		default:
			frames=new Bitmap[0];break; //a score pop-up is drawn as its number
		}
		for(int i=0;i<active.length;i++) {
			if(active[i]==null) {
				active[i]=new MountainSprite(type, x, y, value, frames, type==3 ? 2 : 0);
				return;
			}
		}
	}
	/**
	 * The frames of a ball value, growing or, when vanishing, shrinking. Special balls show their
	 * base colour and a bomb its own picture.
	 */
	private Bitmap []ballFrames(int value,boolean vanishing) {
		if(value==8) return new Bitmap[] {bomb};
		int colour=value>=15 ? value%15+1 : value>=9 ? value%9+1 : value;
		Bitmap []frames=new Bitmap[4];
		for(int k=0;k<4;k++) frames[k]=stageBitmaps[(colour-1)*4+(vanishing ? 3-k : k)];
		return frames;
	}
	public void drawAll(Canvas s,Paint r,GameView p) {
		for(MountainSprite e:active) {
			if(e==null) continue;
			if(e.type==3) {
				r.setColor(Color.WHITE);
				r.setTextSize(16);
				s.drawText(String.valueOf(e.value), e.x, e.y+20, r);
			}
			else {
				//frames are centred on the 28 px ball
				Bitmap b=e.frames[e.frameIndex];
				s.drawBitmap(b, e.x+14-b.getWidth()/2, e.y+14-b.getHeight()/2, r);
			}
		}
	}
}
