package com.weltarex.revengepig;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

//Loads the game's pictures and draws parts of them.
public final class BitmapUtil
{
	/**
	 * Decodes a drawable at its own pixel size, since the game lays everything out on a 320x533
	 * screen.
	 */
	public static Bitmap loadBitmap(int id) {
		BitmapFactory.Options o=new BitmapFactory.Options();
		o.inScaled=false;
		return BitmapFactory.decodeResource(GameView.context.getResources(), id, o);
	}
	/**
	 * Draws b stretched to w x h, scaled by sx, sy and turned by angle degrees about its centre,
	 * with its top left corner at x, y.
	 */
	public static void drawScaled(Bitmap b, Canvas s, Paint r, int x, int y, int w, int h, float angle, float sx, float sy) {
		Matrix m=new Matrix();
		m.postScale(sx*w/b.getWidth(), sy*h/b.getHeight());
		m.postRotate(angle, sx*w/2, sy*h/2);
		m.postTranslate(x, y);
		s.drawBitmap(b, m, r);
	}
	/**
	 * Draws the w x h frame of b that starts at row frameY, with its top left corner at x, y.
	 */
	public static void drawClipped(Bitmap b, Canvas s, Paint r, int x, int y, int frameY, int w, int h) {
		s.drawBitmap(b, new Rect(0, frameY, w, frameY+h), new Rect(x, y, x+w, y+h), r);
	}
	/**
	 * Draws the top left w x h region of b at x, y.
	 */
	public static void drawRegion(Canvas s, Paint r, Bitmap b, int x, int y, int w, int h) {
		s.drawBitmap(b, new Rect(0, 0, w, h), new Rect(x, y, x+w, y+h), r);
	}
}
