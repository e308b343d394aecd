package mivavia.com.balochiworld.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import mivavia.com.balochiworld.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example, kept out of the normal test run: the host's part only. It starts the app's
 * launcher for the album named by -Dartist and -Dalbum, lets the looper run until the list is
 * filled, and prints what the screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumExample {
	@Test
	public void run() throws Exception {
		String artist = System.getProperty("artist"), album = System.getProperty("album");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("imageUrl", WebUrls.urls[0] + "audio/" + artist + "/" + album + "/" + artist + ".png")
				.putExtra("artistName", artist).putExtra("albumName", album);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.list);
		AlbumScreenTest.idleUntil(() -> list.getAdapter() != null);
		System.out.println("Album screen: " + ((TextView) activity.findViewById(R.id.textView1)).getText());
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.Track)).getText());
		}
	}
}
