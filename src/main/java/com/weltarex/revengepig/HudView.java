package com.weltarex.revengepig;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

//The score and the three balls to come, above the board.
public final class HudView
{
	ScoreDisplay2 scoreCounter=new ScoreDisplay2();
	public void draw(Canvas s,Paint r,GameView p) {
		r.setColor(Color.WHITE);
		r.setTextSize(22);
		for(int i=0;i<scoreCounter.digits.length;i++) s.drawText(String.valueOf(scoreCounter.digits[i]), 105+i*14, 30, r);
		r.setTextSize(14);
		s.drawText("NEXT", 150, 88, r);
		//each value as the board draws it
		GameBoard board=p.board;
		for(int i=0;i<board.spawnValues.length;i++) {
			int v=board.spawnValues[i],x=195+i*30,y=68;
			if(v==8) s.drawBitmap(board.sprites[8], x+2, y+2, r);
			else
			if(v>=9) {
				s.drawBitmap(board.effects.stageBitmaps[(v>=15 ? v%15 : v%9)*4+3], x+2, y+2, r);
				s.drawBitmap(board.sprites[v>=15 ? 10 : 9], x+1, y, r);
			}
			else s.drawBitmap(board.sprites[v], x, y, r);
		}
	}
}
