/*
 * Holds the Adlib API key and a test-mode flag as mutable statics.
 */
package cyvalor.msgeditor.ads;

public class AdlibConstans {
    // change here
    public static String ADLIB_API_KEY = "YOUR_ADLIB_API_KEY";
    public static boolean ADLIB_TEST_MODE = false;
}
