/*
 * Holds a two-entry string table, "Artist" then "Songs", which code in the same package can read.
 */
package mivavia.com.balochiworld.main;

public class Android {
    static String code[] = {
            
            "Artist",
            "Songs"
    };
 
}
