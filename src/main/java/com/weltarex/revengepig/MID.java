package com.weltarex.revengepig;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

//The game's one activity: it shows the GameView.
public final class MID extends Activity
{
	private static MID instance;
	GameView view;
	boolean networkAvailable; //a network was up at start, so the update prompt is raised while loading
	boolean alarmSet; //the update prompt shows
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		NetworkInfo network=((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		networkAvailable=network!=null&&network.isConnected();
		view=new GameView(this, this);
		setContentView(view);
	}
	public void scheduleUpdateAlarm() {
		alarmSet=true;
	}
	/**
	 * Hands the download of the update to Android's DownloadManager.
	 */
	public void startDownloadService() {
		DownloadManager.Request request=new DownloadManager.Request(Uri.parse(getString(R.string.update_url)));
		request.setTitle(getString(R.string.app_name));
		((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
	}
	/**
	 * Stops the render loop, releases the music and closes the game.
	 */
	public static void exitGame() {
		instance.view.running=false;
		if(instance.view.music!=null) instance.view.music.release();
		instance.finish();
	}
}
