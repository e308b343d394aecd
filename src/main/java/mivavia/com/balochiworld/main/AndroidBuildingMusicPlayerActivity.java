/*
 * Plays one audio track described by the launching Intent's extras. It starts and binds a
 * mediaService, passing the stream URL, title and artist. Play/pause, 5-second seeks and seek-bar
 * drags then go through the bound service's MediaPlayer. A background AsyncTask downloads the
 * backdrop image from the "keyImage" URL while a progress dialog is shown. A Handler runnable
 * re-posts itself every 100 ms to refresh the duration labels and progress bar from the service;
 * it is removed while the user drags the bar and in onDestroy. An interstitial ad is requested
 * during creation and shown as soon as it loads.
 */
package mivavia.com.balochiworld.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import mivavia.com.balochiworld.R;

public class AndroidBuildingMusicPlayerActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

	private InterstitialAd interstitial;
	private ImageButton btnPlay, btnForward, btnShare;
	private ImageButton btnBackward;

	private SeekBar songProgressBar;
	private TextView songTitleLabel, songArtistLabel;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;
	private ImageView bgImg;
	private Handler mHandler = new Handler();
	private Utilities utils;
	/**
	 * Used by the forward button, which clamps the target at the track duration.
	 */
	private int seekForwardTime = 5000; // 5000 milliseconds
	private int seekBackwardTime = 5000; // 5000 milliseconds

	private ProgressDialog mProgressDialog;
	/**
	 * Sent to the service as the "isRepeat" extra on each playSong call.
	 */
	private boolean isRepeat = false;
	private int currentSongIndex;
	private String artist;

	Bundle extras = null;
	String status = null;

	int groupP;
	int childP;
	enum State {
		Retrieving, Stopped, Preparing, Playing, Paused
	}

	/**
	 * playSong sets this to Preparing and then Playing; the play button toggles it between Playing
	 * and Paused.
	 */
	State mState = State.Retrieving;
	

	/**
	 * Non-null only once playSong has run, which onDestroy uses to decide whether to unbind.
	 */
	Intent pbsi;
	String URL;
	private ProgressDialog pDialog;
	private mediaService mp3Service;
	/**
	 * mp3Service stays null until the bind completes, and without an "Audio" status nothing binds,
	 * so the controls do nothing until then.
	 */
	private ServiceConnection mediaServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast assumes the binder is mediaService's in-process LocalBinder.
			mp3Service = ((mediaService.LocalBinder) binder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Do nothing
		}
	};

	VideoView videoview;
	int songIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		adSettings();

		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.player);
		} catch (NullPointerException e) {
			Log.e(getClass().getName(), "NULL POINTER HANDLED Here On create");
		}

		btnPlay = findViewById(R.id.btnPlay);
		btnForward = findViewById(R.id.btnForward);
		btnBackward = findViewById(R.id.btnBackWard);
		songProgressBar = findViewById(R.id.songProgressBar);

		songArtistLabel = findViewById(R.id.songArtist);
		songTitleLabel = findViewById(R.id.songTitle);
		songCurrentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = findViewById(R.id.songTotalDurationLabel);

		bgImg = findViewById(R.id.imgBgPlayer);
		btnShare = findViewById(R.id.btnShare);

		utils = new Utilities();

		// The Intent must carry extras with "keyImage" and "Status": a missing bundle throws here,
		// and a missing "Status" throws at the equals call below.
		extras = getIntent().getExtras();
		String idkey = extras.getString("keyImage");

		GetImageTask task = new GetImageTask();
		task.execute(new String[] { idkey });

		songProgressBar.setOnSeekBarChangeListener(this);

		status = extras.getString("Status");

		// Only "Audio" starts playback and locks portrait; any other status, such as "Video",
		// leaves the orientation free.
		if (status.equals("Audio")) {

			// Index 0 makes playSong send "Audio" as the service's Status extra.
			playSong(0);

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}

		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mp3Service == null) {
					return;
				}
				// The icon shows the action the next tap performs: btn_play while paused,
				// btn_pause while playing.
				if (mp3Service.getMediaPlayer().isPlaying()) {
					try {
						if (mp3Service.getMediaPlayer() != null) {
							mp3Service.pauseSong();
							btnPlay.setImageResource(R.drawable.btn_play);
							mState = State.Paused;
						}
					} catch (NullPointerException e) {
						Log.e(getClass().getName(), "NULL POINTER HANDLED!!!!");
					}

				} else {
					if (mp3Service.getMediaPlayer() != null) {
						mp3Service.startPlaying();

						btnPlay.setImageResource(R.drawable.btn_pause);
						mState = State.Playing;
					}
				}
			}

		});

		// Example: at 58,000 ms in a 60,000 ms track, 58,000 + 5,000 = 63,000 exceeds the
		// duration, so it seeks to 60,000.
		btnForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mp3Service == null) {
					return;
				}
				// get current song position
				int currentPosition = mp3Service.getMediaPlayer().getCurrentPosition();
				// check if seekForward time is lesser than song duration
				if (currentPosition + seekForwardTime <= mp3Service.getMediaPlayer().getDuration()) {
					// forward song
					mp3Service.getMediaPlayer().seekTo(currentPosition + seekForwardTime);
				} else {
					// forward to end position
					mp3Service.getMediaPlayer().seekTo(mp3Service.getMediaPlayer().getDuration());
				}
			}
		});

		// Example: at 3,000 ms, 3,000 − 5,000 = −2,000 is below zero, so it seeks to 0.
		btnBackward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mp3Service == null) {
					return;
				}
				// get current song position
				int currentPosition = mp3Service.getMediaPlayer().getCurrentPosition();
				// check if seekBackward time is greater than 0 sec
				if (currentPosition - seekBackwardTime >= 0) {
					// backward song
					mp3Service.getMediaPlayer().seekTo(currentPosition - seekBackwardTime);
				} else {
					// backward to starting position
					mp3Service.getMediaPlayer().seekTo(0);
				}
			}
		});

	}

	/**
	 * Runs on a String URL and yields a Bitmap that becomes the background image; the dialog
	 * opened before the download is dismissed when it ends.
	 */
	private class GetImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			// this is executed on the main thread before
			// the task is executed in the background
			mProgressDialog = ProgressDialog.show(AndroidBuildingMusicPlayerActivity.this, "Buffering",
					"Please Wait Before Loading All content", true);
		}

		@Override
		protected Bitmap doInBackground(String... urls) {

			Bitmap map = null;
			// With several URLs, only the last bitmap is returned; onCreate passes exactly one.
			for (String url : urls) {
				map = downloadImage(url);

			}
			return map;
		}

		// Sets the Bitmap returned by doInBackground
		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result, from a failed download, clears the image view.
			mProgressDialog.dismiss();
			bgImg.setImageBitmap(result);
		}

		// Creates Bitmap from InputStream and returns it
		private Bitmap downloadImage(String url) {

			Bitmap bitmap = null;
			InputStream stream = null;

			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// A sample size of 1 decodes the image at full resolution.
			bmOptions.inSampleSize = 1;
			try {
				// The stream is null when the connection fails or the response is not 200, and
				// BitmapFactory then returns null.
				stream = getHttpConnection(url);
				bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return bitmap;
		}

		// Makes HttpURLConnection and returns InputStream
		private InputStream getHttpConnection(String urlString) throws IOException {

			InputStream stream = null;
			URL url = new URL(urlString);
			// An IOException from openConnection escapes this method and is caught in
			// downloadImage.
			URLConnection connection = url.openConnection();

			try {
				// The cast sits inside the try, so a non-HTTP URL's ClassCastException is caught
				// and null is returned.
				HttpURLConnection httpConnection = (HttpURLConnection) connection;
				httpConnection.setRequestMethod("GET");
				httpConnection.connect();

				// Any status other than 200, including redirects, leaves the stream null.
				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					stream = httpConnection.getInputStream();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return stream;
		}
	}

	/**
	 * Builds an ad request that registers two test devices, loads an interstitial, and shows it
	 * from onAdLoaded as soon as loading finishes.
	 */
	public void adSettings() {
		AdRequest adRequest = new AdRequest.Builder()
				// Add a test device to show Test Ads
				.addTestDevice("YOUR_TEST_DEVICE_ID").addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
	}

	public void displayInterstitial() {
		// Showing only when loaded avoids calling show on an ad that has not finished loading.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public void onBackPressed() {
		Log.i(getCallingPackage(), "back button pressed");
		super.onBackPressed();
	}

	/**
	 * Builds the service Intent from the "key" URL and "ArtistName", starts the service and binds
	 * to it. It then starts progress polling and fills the labels. Because the service is started
	 * as well as bound, playback continues after unbinding. songIndex 1 sends "Video", 0 sends
	 * "Audio", and any other value sends no Status. The parameter shadows the field of the same
	 * name.
	 */
	public void playSong(int songIndex) {
		mState = State.Preparing;
		pbsi = new Intent(AndroidBuildingMusicPlayerActivity.this, mediaService.class);

		// This local bundle shadows the extras field but reads the same Intent.
		Bundle extras = getIntent().getExtras();
		String urlcheck = extras.getString("key");
		String Artist = extras.getString("ArtistName");

		btnPlay.setImageResource(R.drawable.btn_pause);

		pbsi.putExtra("URL", urlcheck);
		pbsi.putExtra("isRepeat", isRepeat);

		// get file name
		String fileName = urlcheck.substring(urlcheck.lastIndexOf('/') + 1);

		// Drops the last four characters, such as ".mp3". Example: ".../Some_Song.mp3" gives
		// "Some_Song.mp3", then "Some_Song", then the title "Some Song". A file name shorter than
		// four characters throws here.
		String TrimFname = fileName.substring(0, fileName.length() - 4);

		if (TrimFname.contains("_")) {
			String title = TrimFname.replace("_", " ");
			pbsi.putExtra("songTitle", title);
		} else {
			pbsi.putExtra("songTitle", TrimFname);
		}
		pbsi.putExtra("artist", Artist);

		// putExtra returns the Intent, so this line stores the URL again and uses the Intent's
		// string form as the log tag.
		Log.e(pbsi.putExtra("URL", urlcheck) + "", "inside PlaySong PUt Extra K ooper");

		if (songIndex == 1) {
			pbsi.putExtra("Status", "Video");
		} else if (songIndex == 0) {
			pbsi.putExtra("Status", "Audio");
		}
		this.startService(pbsi);

		// The bind is asynchronous, so mp3Service is still null until onServiceConnected runs; the
		// refresh runnable and the buttons tolerate that.
		Intent connectionIntent = new Intent(AndroidBuildingMusicPlayerActivity.this, mediaService.class);
		bindService(connectionIntent, mediaServiceConnection, Context.BIND_AUTO_CREATE);

		// Updating progress bar
		updateSeekbar();

		Log.e(getClass().getName(), "inside playSong");

		mState = State.Playing;

		updateSongAndArtist();
	}

	/**
	 * Function to update seekbar
	 * */

	public void updateSeekbar() {
		// Resets the bar to 0 and schedules the first refresh.
		mState = State.Playing;
		songProgressBar.setProgress(0);

		// A maximum of 100 makes the bar a percentage scale, matching the values the runnable
		// passes to setProgress and setSecondaryProgress.
		songProgressBar.setMax(100);

		// Updating progress bar
		updateProgressBar();
	}

	public void updateProgressBar() {
		// The first refresh runs after 100 ms; the runnable then reschedules itself.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * Derives the title exactly as playSong does and writes the title and artist labels.
	 */
	public void updateSongAndArtist() {

		Bundle extras = getIntent().getExtras();
		String urlcheck = extras.getString("key");
		String Artist = extras.getString("ArtistName");

		String fileName = urlcheck.substring(urlcheck.lastIndexOf('/') + 1);

		String TrimFname = fileName.substring(0, fileName.length() - 4);

		if (TrimFname.contains("_")) {
			String title = TrimFname.replace("_", " ");
			songTitleLabel.setText(title);
			songArtistLabel.setText(Artist);

		} else {
			songTitleLabel.setText(TrimFname);
			songArtistLabel.setText(Artist);
		}
	}

	/**
	 * Refreshes the duration labels and progress bar every 100 milliseconds
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
		// Before the bind completes, mp3Service is null, so the outer catch absorbs the exception
		// and the labels are refreshed from zero values. When the player is not playing, the
		// values also stay zero. The final postDelayed keeps the loop going until removeCallbacks
		// stops it.
		public void run() {
			long totalDuration = 0;
			long currentDuration = 0;
			int seekBarPercent = 0;

			try {
				if (mp3Service.getMediaPlayer().isPlaying()) {

					try {
						totalDuration = mp3Service.getMediaPlayer().getDuration();

						currentDuration = mp3Service.getMediaPlayer().getCurrentPosition();

						// The service's percentage is shown as the bar's secondary progress.
						seekBarPercent = mp3Service.getPercent();
					}

					catch (NullPointerException e) {
						Log.e(getClass().getName(), "NULL POINTER HANDLED Runnable Try");

						// Restarts the bar at 0 and posts another refresh when the player fails
						// partway through the reads.
						updateSeekbar();
					}

				}
			} catch (NullPointerException e) {
				Log.e(getClass().getName(), "NULL POINTER HANDLED Runnable Catch");

			}

			// Displaying Total Duration time

			songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));

			// Displaying time completed playing

			songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));

			// Updating progress bar
			int progress = utils.getProgressPercentage(currentDuration, totalDuration);

			songProgressBar.setProgress(progress);
			songProgressBar.setSecondaryProgress(seekBarPercent);

			// Running this thread after 100 milliseconds
			mHandler.postDelayed(this, 100);
		}
	};

	/**
	 * Left empty: the dragged position is applied only on release, in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

	}

	/**
	 * When user starts moving the progress handler
	 * */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * When user stops moving the progress hanlder
	 * */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Removing before re-posting leaves exactly one queued refresh after the drag.
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (mp3Service != null) {
			int totalDuration = mp3Service.getMediaPlayer().getDuration();
			// Turns the bar value, on the 0–100 scale from setMax, and the track duration into the
			// position passed to seekTo.
			int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

			// forward or backward to certain seconds
			mp3Service.getMediaPlayer().seekTo(currentPosition);
		}

		// update timer progress again
		updateProgressBar();
	}

	@Override
	public void onDestroy() {
		// Stops the refresh loop so it no longer touches views after destruction.
		mHandler.removeCallbacks(mUpdateTimeTask);
		// Only playSong binds; the started service plays on.
		if (pbsi != null) {
			// Unbinds only when playSong issued a bind; otherwise unbindService would be called
			// for a connection that was never bound.
			unbindService(mediaServiceConnection);
		}
		super.onDestroy();
		Log.e(getClass().getName(), "main activity destroyed");
	}

}
