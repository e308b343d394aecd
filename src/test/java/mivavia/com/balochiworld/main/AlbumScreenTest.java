/*
 * Robolectric tests of the album screen against the local WebServer, which serves a temporary
 * music folder. Before each test, both WebUrls bases are pointed at a fresh server on a free port.
 * Each test then launches MainActivity with the album's extras and runs the main looper until the
 * track fetch's dialog closes. The tests cover the listed tracks, the header and thumbnail, the
 * intent a tapped track sends to the player, recreation after another album screen was built, an
 * unknown album, and teardown while a fetch is still open.
 */
package mivavia.com.balochiworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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

import webserver.WebServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumScreenTest {
	@Rule
	public TemporaryFolder music = new TemporaryFolder();
	private HttpServer server;
	private String base;

	/** Starts the web server stand-in on a music folder holding one album of two tracks and its image. */
	static HttpServer serveAlbum(File root) throws Exception {
		// Follows the audio/<Artist>/<Album> layout that WebServer lists. The mp3 files can be
		// empty because only their names are read.
		File album = new File(root, "audio/Ali_Khan_Band/First_Album");
		album.mkdirs();
		new File(album, "My_Song.mp3").createNewFile();
		new File(album, "Night_Rain.mp3").createNewFile();
		try (FileOutputStream out = new FileOutputStream(new File(album, "Ali_Khan_Band.png"))) {
			// A real 4x4 PNG, so the image loads have a bitmap to decode.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Port 0 lets the system pick a free port, which startServer reads back from the server's
		// address.
		return WebServer.start(root, 0);
	}

	@Before
	public void startServer() throws Exception {
		server = serveAlbum(music.getRoot());
		base = "http://localhost:" + server.getAddress().getPort() + "/";
		// WebUrls.urls is static and shared by every test, so both bases are reset here before
		// each launch. The silent-server test later overrides index 1 on its own.
		WebUrls.urls[0] = base;
		WebUrls.urls[1] = base;
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private ActivityController<MainActivity> launch(String album) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("imageUrl", base + "audio/Ali_Khan_Band/" + album + "/Ali_Khan_Band.png")
				.putExtra("artistName", "Ali_Khan_Band").putExtra("albumName", album);
		// setup() runs create, start and resume, so the fetch and its dialog are already under way
		// when launch returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/**
	 * Runs the main looper until done, for at most 5 s: fetches run on pool threads and hand their
	 * results to the main looper, and Volley's ImageLoader delivers 100 ms later.
	 */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Runs at most 100 rounds of 50 ms real sleep plus 100 ms of looper time, about 5 s in
		// total. On timeout it returns quietly, leaving the caller's next assertion to fail.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private void waitForFetch() throws InterruptedException {
		// Assumes the screen showed a dialog for its fetch, because getLatestDialog gives null
		// when none was shown.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void listsTheAlbumsTracksWithHeaderAndThumbnail() throws Exception {
		MainActivity activity = launch("First_Album").get();
		// The screen hides the action bar while it is shown; the teardown test checks that it
		// comes back.
		assertFalse(activity.getActionBar().isShowing());
		waitForFetch();
		NetworkImageView thumbnail = activity.findViewById(R.id.img);
		// The header thumbnail loads through Volley, separately from the track list, so it needs
		// its own wait.
		idleUntil(() -> thumbnail.getDrawable() != null);

		ListView list = activity.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Makes the list build its child views, so getChildAt works without a layout pass.
		shadowOf(list).populateItems();
		assertEquals("My Song", ((TextView) list.getChildAt(0).findViewById(R.id.Track)).getText().toString());
		assertEquals("Night Rain", ((TextView) list.getChildAt(1).findViewById(R.id.Track)).getText().toString());
		// The header is expected to read "Ali Khan" for the artist extra "Ali_Khan_Band".
		assertEquals("Ali Khan", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
		assertNotNull(thumbnail.getDrawable());
	}

	@Test
	public void tappingATrackOpensThePlayerWithItsUrls() throws Exception {
		MainActivity activity = launch("First_Album").get();
		waitForFetch();
		ListView list = activity.findViewById(R.id.list);
		// Position 1 is Night_Rain because the server sorts the files by name.
		shadowOf(list).performItemClick(1);

		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(AndroidBuildingMusicPlayerActivity.class.getName(), player.getComponent().getClassName());
		// The track URL is the audio base plus audio/<artist>/<album>/<track>.mp3.
		assertEquals(base + "audio/Ali_Khan_Band/First_Album/Night_Rain.mp3", player.getStringExtra("key"));
		assertEquals("Ali Khan", player.getStringExtra("ArtistName"));
		assertEquals(base + "audio/Ali_Khan_Band/First_Album/Ali_Khan_Band.png", player.getStringExtra("keyImage"));
		assertEquals("Audio", player.getStringExtra("Status"));
	}

	@Test
	public void aRecreatedScreenKeepsItsAlbumAfterAnotherWasMade() throws Exception {
		ActivityController<MainActivity> controller = launch("First_Album");
		waitForFetch();
		// Builds another fragment for an album the server lacks. The recreated screen must still
		// list First_Album's two tracks, which shows that it keeps its own arguments.
		Fragment_Album_View.newInstance(base + "audio/Ali_Khan_Band/No_Such_Album/Ali_Khan_Band.png", "Ali_Khan_Band", "No_Such_Album");
		controller.recreate();
		waitForFetch();
		assertEquals(2, ((ListView) controller.get().findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void anAlbumTheServerLacksLeavesTheListEmpty() throws Exception {
		MainActivity activity = launch("No_Such_Album").get();
		waitForFetch();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A 404 from the listing leaves the list with no adapter at all rather than an empty one.
		assertNull(((ListView) activity.findViewById(R.id.list)).getAdapter());
	}

	@Test
	public void leavingWhileFetchingClosesTheDialogAndShowsTheActionBar() throws Exception {
		// A server that never answers keeps the fetch, and so the dialog, open.
		try (ServerSocket silent = new ServerSocket(0)) {
			// Only the listing base is redirected, to a bound socket that never accepts or
			// answers, so the fetch stays pending.
			WebUrls.urls[1] = "http://localhost:" + silent.getLocalPort() + "/";
			ActivityController<MainActivity> controller = launch("First_Album");
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// Tearing the screen down mid-fetch must dismiss the dialog and show the action bar
			// again.
			controller.pause().stop().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(controller.get().getActionBar().isShowing());
		}
	}
}
