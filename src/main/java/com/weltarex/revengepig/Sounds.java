package com.weltarex.revengepig;

import android.media.AudioManager;
import android.media.SoundPool;

//The game's short sounds. They play on the system stream, whose volume the sound switch and
//slider set.
public final class Sounds
{
	private static final SoundPool pool=new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
	static final Sounds touchPressSound=new Sounds(R.raw.touchpress),
			ballPressSound=new Sounds(R.raw.ballpress),
			fadeSound=new Sounds(R.raw.fade),
			explosionSound=new Sounds(R.raw.explosion);
	private final int soundId;
	private Sounds(int resId) {
		soundId=pool.load(GameView.context, resId, 1);
	}
	public void play() {
		pool.play(soundId, 1, 1, 1, 0, 1);
	}
}
