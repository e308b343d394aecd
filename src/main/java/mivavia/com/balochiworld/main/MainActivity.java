package mivavia.com.balochiworld.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's start: shows the album named by the launching intent's extras "imageUrl",
 * "artistName" and "albumName".
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			getFragmentManager().beginTransaction().add(android.R.id.content, Fragment_Album_View.newInstance(
					intent.getStringExtra("imageUrl"), intent.getStringExtra("artistName"), intent.getStringExtra("albumName"))).commit();
		}
	}
}
