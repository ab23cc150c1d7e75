package com.weltarex.revengepig;

import android.graphics.Bitmap;

//An animated picture: the splash that fades in, and each effect that SpriteManager runs on the
//board.
public final class MountainSprite
{
	Bitmap []frames;
	/**
	 * The splash: frameIndex is the alpha that rises by speed each frame, and frames[0] is drawn at
	 * (delay, timer). An effect: frameIndex is the frame shown, which moves on every delay
	 * frames, speed is how far it rises each frame, and timer counts down to 0, when it ends.
	 */
	int frameIndex,speed,delay,timer;
	int type,x,y,value; //effect type (see SpriteManager), where it is drawn, and its value
	public MountainSprite() { //the splash
		frames=new Bitmap[] {BitmapUtil.loadBitmap(R.drawable.splash)};
		speed=15;
	}
	public MountainSprite(int type,int x,int y,int value,Bitmap []frames,int speed) {
		this.type=type;
		this.x=x;
		this.y=y;
		this.value=value;
		this.frames=frames;
		this.speed=speed;
		delay=3;
		timer=12;
	}
	public void advance() {
		timer--;
		y-=speed;
		if(timer%delay==0&&frameIndex<frames.length-1) frameIndex++;
	}
	/**
	 * Ends a type 2 effect: the new ball is written into the cell under x, y.
	 */
	public void finish(GameView p) {
		p.board.grid[(y-GameBoard.offsetY)/30][(x-GameBoard.offsetX)/30]=value;
	}
}
