/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package israel14.androidradio;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "israel14.androidradio.permission.C2D_MESSAGE";
    }
}
