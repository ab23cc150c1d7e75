/*
 * Keeps the stage last started under "stage" in the app's private preferences: saveLevel writes
 * it, and loadLevel puts it back into LevelScreen.stage.
 */
package com.weltarex.revengepig;

import android.content.Context;
import android.content.SharedPreferences;

//Remembers the stage last started, for Level select.
public final class LevelStore
{
	private SharedPreferences prefs;
	public LevelStore(MID midlet) {
		prefs=midlet.getSharedPreferences("revengepig", Context.MODE_PRIVATE);
	}
	public void loadLevel() {
		// Stage 1 when nothing was saved yet.
		LevelScreen.stage=prefs.getInt("stage", 1);
	}
	public void saveLevel(int stage) {
		prefs.edit().putInt("stage", stage).apply();
	}
}
