package com.weltarex.revengepig;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

//Draws a number, such as a goal count, with its top left corner at a point.
public final class NumberRenderer
{
	private int x,y,number;
	public void setNumber(int x,int y,int n) {
		this.x=x;
		this.y=y;
		number=n;
	}
	public void draw(Canvas s,Paint r) {
		r.setColor(Color.WHITE);
		r.setTextSize(16);
		s.drawText(String.valueOf(number), x, y+13, r);
	}
}
