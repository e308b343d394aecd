/*
 * Robolectric tests of the player screen and mediaService together. Setup serves the test album
 * and registers My_Song.mp3 with ShadowMediaPlayer as a 60 s track. It routes bindService to a
 * real service instance and launches the player with the extras the album screen sends.
 * Robolectric only records startService, so the intent the activity sent is handed to
 * onStartCommand by hand. Tests then drive the buttons, the seek bar and the looper, and read the
 * service's current player.
 */
package mivavia.com.balochiworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import mivavia.com.balochiworld.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	@Rule
	public TemporaryFolder music = new TemporaryFolder();
	private HttpServer server;
	private String album;
	private ActivityController<AndroidBuildingMusicPlayerActivity> controller;
	private AndroidBuildingMusicPlayerActivity activity;
	private mediaService service;

	/** Opens the player as the album screen does, with the host's part: the service started and bound. */
	@Before
	public void openPlayer() throws Exception {
		server = AlbumScreenTest.serveAlbum(music.getRoot());
		album = "http://localhost:" + server.getAddress().getPort() + "/audio/Ali_Khan_Band/First_Album/";
		Application app = RuntimeEnvironment.getApplication();
		// MediaInfo(60000, 0) gives the track a 60000 ms duration and no preparation delay, so it
		// becomes ready as soon as the looper idles.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(album + "My_Song.mp3"), new MediaInfo(60000, 0));
		service = Robolectric.setupService(mediaService.class);
		// The activity's bindService for mediaService receives this instance's binder, so the
		// screen and the test control the same player.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, mediaService.class),
				new ComponentName(app, mediaService.class), service.onBind(null));
		Intent intent = new Intent(app, AndroidBuildingMusicPlayerActivity.class).putExtra("key", album + "My_Song.mp3")
				.putExtra("ArtistName", "Ali Khan").putExtra("keyImage", album + "Ali_Khan_Band.png")
				.putExtra("Status", "Audio");
		controller = Robolectric.buildActivity(AndroidBuildingMusicPlayerActivity.class, intent).setup();
		activity = controller.get();
		// Passes the start intent the activity recorded to the service, with start id 1.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		// Runs the prepared callback, which starts playback.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Read fresh on each use because every start command replaces the player.
	 */
	private MediaPlayer player() {
		return service.getMediaPlayer();
	}

	/** Seeks complete on the main looper. */
	private void click(int id, int fromMs) {
		// Seeks to the starting point and idles so the seek completes. The click then seeks
		// relative to that position, and the second idle completes it.
		player().seekTo(fromMs);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void openingStreamsTheTrackAndShowsTitleArtistAndBackground() throws Exception {
		assertTrue(player().isPlaying());
		assertEquals(DataSource.toDataSource(album + "My_Song.mp3"), shadowOf(player()).getDataSource());
		assertEquals("My Song", text(R.id.songTitle));
		assertEquals("Ali Khan", text(R.id.songArtist));
		ImageView background = activity.findViewById(R.id.imgBgPlayer);
		AlbumScreenTest.idleUntil(() -> background.getDrawable() != null);
		assertNotNull(background.getDrawable());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aLaterStartReplacesTheTrack() {
		MediaPlayer first = player();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(album + "Night_Rain.mp3"), new MediaInfo(90000, 0));
		service.onStartCommand(new Intent().putExtra("URL", album + "Night_Rain.mp3"), 0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// END is the shadow's state after release(), so the first player was released when the new
		// track started.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(player().isPlaying());
		// 90000 is the duration registered for Night_Rain.mp3, which shows the new data source was
		// used.
		assertEquals(90000, player().getDuration());
	}

	@Test
	public void playButtonPausesAndResumesAndSwapsTheIcon() {
		ImageButton play = activity.findViewById(R.id.btnPlay);
		play.performClick();
		assertFalse(player().isPlaying());
		// getCreatedFromResId shows which drawable the button now shows.
		assertEquals(R.drawable.btn_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertTrue(player().isPlaying());
		assertEquals(R.drawable.btn_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void forwardAndBackSeekFiveSecondsWithinTheTrack() {
		// 10000 + 5000 = 15000. From 58000 the result stops at the 60000 duration. 10000 − 5000 =
		// 5000. From 3000 the result stops at 0.
		click(R.id.btnForward, 10000);
		assertEquals(15000, player().getCurrentPosition());
		click(R.id.btnForward, 58000);
		assertEquals(60000, player().getCurrentPosition());
		click(R.id.btnBackWard, 10000);
		assertEquals(5000, player().getCurrentPosition());
		click(R.id.btnBackWard, 3000);
		assertEquals(0, player().getCurrentPosition());
	}

	@Test
	public void labelsAndBarsFollowTheTrackAndTheBuffering() {
		// The listener field is private in MediaPlayer, so it is read by reflection and called as
		// the platform would, reporting 40% buffered.
		ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(player(), "mOnBufferingUpdateListener")
				.onBufferingUpdate(player(), 40);
		// 15050 ms of looper time moves the playing shadow player to about 15 s. The label reads
		// 0:15, the bar 15000 × 100 / 60000 = 25, and the secondary bar the 40 the service
		// recorded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15050));
		SeekBar bar = activity.findViewById(R.id.songProgressBar);
		assertEquals("0:15", text(R.id.songCurrentDurationLabel));
		assertEquals("1:00", text(R.id.songTotalDurationLabel));
		assertEquals(25, bar.getProgress());
		assertEquals(40, bar.getSecondaryProgress());
	}

	@Test
	public void releasingTheSeekBarSeeksToItsPercentage() {
		SeekBar bar = activity.findViewById(R.id.songProgressBar);
		bar.setProgress(50);
		// Calls the listener directly because setProgress alone is not a user drag. 50% of 60000
		// through progressToTimer is 30000.
		activity.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, player().getCurrentPosition());
	}

	@Test
	public void controlsDoNothingWhenNoTrackWasStarted() {
		// No "key" extra is given and no start command is sent, so the service has no player for
		// these controls.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidBuildingMusicPlayerActivity.class)
				.putExtra("keyImage", album + "Ali_Khan_Band.png").putExtra("Status", "Video");
		activity = Robolectric.buildActivity(AndroidBuildingMusicPlayerActivity.class, intent).setup().get();
		ImageButton play = activity.findViewById(R.id.btnPlay);
		play.performClick();
		activity.findViewById(R.id.btnForward).performClick();
		activity.findViewById(R.id.btnBackWard).performClick();
		activity.onStopTrackingTouch(activity.findViewById(R.id.songProgressBar));
		// The controls must not throw, and the icon stays on play.
		assertEquals(R.drawable.btn_play, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void destroyingThePlayerStopsItsRefresh() {
		TextView elapsed = activity.findViewById(R.id.songCurrentDurationLabel);
		controller.pause().stop().destroy();
		// Clears the label and then runs 500 ms of looper time; nothing may write it again once
		// the screen is destroyed.
		elapsed.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("", elapsed.getText().toString());
	}

	@Test
	public void backFinishesThePlayer() {
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
