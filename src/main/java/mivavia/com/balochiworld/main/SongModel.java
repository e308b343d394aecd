package mivavia.com.balochiworld.main;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The album's track rows, as listed.
 */
public class SongModel {
	public ArrayList<HashMap<String, String>> newlist;
}
