package com.weltarex.revengepig;

import android.graphics.Bitmap;

//The picture behind the board, one for each group of stages.
public final class Background
{
	Bitmap background;
	int offsetX,offsetY;
	public void setBackground(int resId) {
		background=BitmapUtil.loadBitmap(resId);
	}
}
