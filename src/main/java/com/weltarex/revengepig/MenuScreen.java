package com.weltarex.revengepig;

import android.graphics.Bitmap;

//The main menu's picture.
public final class MenuScreen
{
	Bitmap background=BitmapUtil.loadBitmap(R.drawable.mainmenu);
}
