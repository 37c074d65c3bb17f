/*
 * Holds two distinct integer constants shared across the app as request codes.
 */
package prime.guardiancabin.consts;

public class AppConstants {
    public static final int LOCATION_REQUEST = 1000;
    public static final int GPS_REQUEST = 1001;
}
