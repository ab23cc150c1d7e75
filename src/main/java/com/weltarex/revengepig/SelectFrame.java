package com.weltarex.revengepig;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

//The frame round the selected ball.
public final class SelectFrame
{
	private static int selectX,selectY; //top left of the framed cell, (0,0) for none
	private int pulse; //counts frames, so the frame breathes in and out
	/**
	 * Frames the cell whose top left is at x, y; (0, 0) clears it.
	 */
	public static void setSelection(int x,int y) {
		selectX=x;
		selectY=y;
	}
	public void advance() {
		pulse=(pulse+1)%8;
	}
	public void draw(Canvas s,Paint r) {
		if(selectX==0&&selectY==0) return;
		int inset=pulse<4 ? pulse : 8-pulse;
		r.setColor(Color.WHITE);
		r.setStyle(Paint.Style.STROKE);
		r.setStrokeWidth(2);
		s.drawRect(selectX-1+inset, selectY-1+inset, selectX+27-inset, selectY+27-inset, r);
		r.setStyle(Paint.Style.FILL);
	}
}
