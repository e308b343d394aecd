package mivavia.com.balochiworld.main;

/**
 * Bases of the app's web server: 0 for the audio files, 1 for selectracks.php. They point at the
 * web server stand-in (stubs/webserver) on this machine.
 */
public class WebUrls {
	public static String urls[] = { "http://localhost:8080/", "http://localhost:8080/" };
}
