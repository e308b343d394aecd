/*
 * Shows the track list of one album. newInstance stores the image URL, artist and album as
 * fragment arguments. onCreateView builds a tracks query from the artist and album and runs an
 * AsyncTask that fetches the JSON off the main thread. onPostExecute turns each "tracks" entry
 * into a map, lists the track names with underscores shown as spaces, and sets the album art and
 * artist label. Tapping a row rebuilds the mp3 and png URLs and opens
 * AndroidBuildingMusicPlayerActivity with "Audio" status. The action bar is hidden when the view
 * is created and shown again in onDestroy.
 */
package mivavia.com.balochiworld.main;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;

import mivavia.com.balochiworld.R;
import mivavia.com.balochiworld.app.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Album_View extends Fragment {
	public Intent intent;
	String urlTopass;
	// JSON Node names
	private static final String TAG_ARTIST = "Artist";
	private static final String TAG_ALBUM = "Album";
	private static final String TAG_TRACK = "track";
	private static final String TAG_TRACKS = "tracks";
	private static final String bundleArtistId = "";
	private static final String bundleAlbumId = "";
	private static final String bundleAlbId = "";
	/**
	 * The key under which newInstance stores the argument array and onCreateView reads it back;
	 * using the same constant keeps the two in step.
	 */
	private static final String values = "";
	ListAdapter adapter;
	ListView list;
	TextView Track;
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	/**
	 * cat is the base for media file URLs (cat + "audio/..."); caturl is the base for the track
	 * query (caturl + "selectracks.php").
	 */
	String cat = WebUrls.urls[0];
	String caturl = WebUrls.urls[1], idkey;

	int check;
	private ProgressDialog pDialog;
	// tracks JSONArray
	JSONArray tracks = null;
	/**
	 * One map per track, keyed by Artist, Album and track; onCreateView replaces it with a fresh
	 * list.
	 */
	ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
	/**
	 * Its newlist is set to the same list object as oslist, so both see the same entries.
	 */
	SongModel smd;
	// URL to get tracks JSON
	private String url, selectedAlbId, selectedAlbumId;
	int songIndex, position;
	private ImageButton btnPlay;
	int groupP;
	int childP;
	enum State {
		Retrieving, Stopped, Preparing, Playing, Paused
	}

	State mState = State.Retrieving;
	Intent pbsi;
	private SeekBar songProgressBar;
	private TextView songTitleLabel, songArtistLabel;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;
	private Handler mHandler = new Handler();
	private Utilities utils;
	String album, artist, previous_id, URL, Aname;
	private mediaService mp3Service;

	private String[] albumArguments;
	/**
	 * Static, so the latest newInstance call overwrites it; each fragment keeps its own as its
	 * arguments.
	 */
	static Bundle bundle;
	Bundle extras = null;

	/**
	 * The array order is image URL, artist name, album name; later code reads the entries by index
	 * 0, 1 and 2.
	 */
	public static Fragment newInstance(String Imageurl, String Artistname, String AlbumName) {

		Fragment_Album_View f = new Fragment_Album_View();

		bundle = new Bundle();
		bundle.putStringArray(values, new String[] { Imageurl, Artistname, AlbumName });
		f.setArguments(bundle);
		return f;

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Reads the fragment's own arguments, which also survive its recreation.
		albumArguments = getArguments().getStringArray(values);

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.hide();

		View rootView = inflater.inflate(R.layout.album_list_layout, container, false);

		oslist = new ArrayList<HashMap<String, String>>();
		smd = new SongModel();

		// the url must be set before the background task reads it
		url = caturl + "selectracks.php?artid=" + albumArguments[1] + "&albid=" + albumArguments[2];

		try {
			new JSONParse().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

		utils = new Utilities();

		return rootView;
	}

	/**
	 * Async task class to get json by making HTTP call
	 * */
	private class JSONParse extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			Track = getActivity().findViewById(R.id.Track);
			// Showing progress dialog
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Getting Data ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {

			JSONParser jParser;
			// json stays null on any failure; onPostExecute then hits a NullPointerException,
			// which its catch absorbs.
			JSONObject json = null;
			try {
				jParser = new JSONParser();
				// Getting JSON from URL
				json = jParser.getJSONFromUrl(url);
			} catch (Exception e) {
				Log.e("DEBUGTAG", e.toString());
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// Dismiss the progress dialog
			pDialog.dismiss();
			try {
				// Getting JSON Array from URL
				tracks = json.getJSONArray(TAG_TRACKS);

				for (int i = 0; i < tracks.length(); i++) {
					JSONObject c = tracks.getJSONObject(i);

					// Storing JSON item in a Variable
					String Artist = c.getString(TAG_ARTIST);
					String Album = c.getString(TAG_ALBUM);
					String track = c.getString(TAG_TRACK);
					// Spaces are for display only; the click handler turns them back into
					// underscores to rebuild the file name.
					String track_without_underscores = track.replace("_", " ");

					// adding elements to the new hashmap mapped by
					// respective keys
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(TAG_ARTIST, Artist);
					map.put(TAG_ALBUM, Album);
					map.put(TAG_TRACK, track_without_underscores);

					// adding the map in to the arraylist(oslist)

					oslist.add(map);

					// These lookups and the adapter run once per track; the final pass leaves an
					// adapter over every entry and the last track's artist in the label.
					list = getActivity().findViewById(R.id.list);

					ListAdapter adapter = new SimpleAdapter(getActivity(), oslist, R.layout.album_list, new String[] { TAG_TRACK }, new int[] { R.id.Track });

					smd.newlist = oslist;
					NetworkImageView thumbNail = getActivity().findViewById(R.id.img);
					// thumbnail url
					thumbNail.setImageUrl(albumArguments[0], imageLoader);
					TextView txt = getActivity().findViewById(R.id.textView1);

					// Only the first two parts are kept: "Ali_Khan" becomes "Ali Khan", and
					// "A_B_C" becomes "A B". A value like "A_" splits to one part, so parts[1]
					// throws and the generic catch ends the loop.
					if (Artist.contains("_")) {
						String[] parts = Artist.split("_");
						txt.setText(parts[0] + " " + parts[1]);

						// Stored in a field so every row's click passes the same display name to
						// the player.
						Aname = parts[0] + " " + parts[1];
					} else {
						txt.setText(Artist);
						Aname = Artist;
					}

					list.setAdapter(adapter);

					// Listener to handle list item click (opens the player
					// activity)

					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

							String track = oslist.get(position).get(TAG_TRACK);
							String track_with_underscores = track.replace(" ", "_");

							// Uses the raw Artist and Album values. Example: the row "My Song"
							// becomes cat + "audio/Artist/Album/My_Song.mp3", with the image at
							// cat + "audio/Artist/Album/Artist.png".
							String UrlToPass = cat + "audio/" + oslist.get(position).get(TAG_ARTIST) + "/" + oslist.get(position).get(TAG_ALBUM)
									+ "/" + track_with_underscores + ".mp3";

							String Urlimg = cat + "audio/" + oslist.get(position).get(TAG_ARTIST) + "/" + oslist.get(position).get(TAG_ALBUM) + "/"
									+ smd.newlist.get(position).get(TAG_ARTIST) + ".png";

							Intent intent = new Intent(getActivity(), AndroidBuildingMusicPlayerActivity.class);
							// These extra keys are the ones AndroidBuildingMusicPlayerActivity
							// reads in onCreate and playSong.
							intent.putExtra("key", UrlToPass);
							intent.putExtra("ArtistName", Aname);
							intent.putExtra("keyImage", Urlimg);
							intent.putExtra("Status", "Audio");
							startActivity(intent);

						}

					});

				}
			} catch (JSONException e) {
				// Any failure stops filling the list partway through and is only logged, so rows
				// already added stay visible.
				e.printStackTrace();
			} catch (NullPointerException e) {
				// do nothing just avoid crash
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onDestroy() {
		// Cancels the dialog when the fragment is destroyed before the task finishes.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.cancel();

		}

		// Restores the action bar hidden in onCreateView; this requires the fragment to still be
		// attached to its activity.
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.show();

		super.onDestroy();
		Log.e(getClass().getName(), "main activity destroyed");
	}

}
