/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant, nested as
 * Manifest.permission.
 */
package mivavia.com.balochiworld;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="mivavia.com.balochiworld.permission.C2D_MESSAGE";
    }
}
