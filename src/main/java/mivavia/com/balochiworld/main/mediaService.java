/*
 * Plays one streamed track at a time. Each start command carrying a "URL" extra releases the
 * previous MediaPlayer, builds a new one and prepares it asynchronously, so it starts itself once
 * ready. Bound clients reach this same instance through LocalBinder to pause, resume, read the
 * player and read the last buffering percentage.
 */
package mivavia.com.balochiworld.main;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Streams the started intent's "URL" with MediaPlayer; the player screen binds to it for control.
 */
public class mediaService extends Service {
	private final IBinder binder = new LocalBinder();
	private MediaPlayer mediaPlayer;
	private int percent;

	public class LocalBinder extends Binder {
		public mediaService getService() {
			return mediaService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start without "URL", or a null intent, leaves the current player and its buffering
		// value untouched.
		if (intent != null && intent.getStringExtra("URL") != null) {
			release();
			// Cleared so a new track does not report the previous track's buffering until its own
			// first update arrives.
			percent = 0;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setLooping(intent.getBooleanExtra("isRepeat", false));
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				public void onBufferingUpdate(MediaPlayer mp, int bufferedPercent) {
					percent = bufferedPercent;
				}
			});
			try {
				mediaPlayer.setDataSource(intent.getStringExtra("URL"));
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				// If setDataSource or prepareAsync throws, the new unprepared player stays in
				// mediaPlayer; the error is only logged.
				Log.e(getClass().getName(), "cannot play " + intent.getStringExtra("URL"), e);
			}
		}
		return START_NOT_STICKY;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * pauseSong and startPlaying require a start command to have created the player first, because
	 * mediaPlayer is null until then.
	 */
	public void pauseSong() {
		mediaPlayer.pause();
	}

	public void startPlaying() {
		mediaPlayer.start();
	}

	public int getPercent() {
		return percent;
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}
}
