/*
 * Writes debug lines to Logcat under one shared tag.
 */
package app.web.util;

import android.util.Log;

public class Logger {

    public static final Logger instance = new Logger();

    // lowest android.util.Log priority that is written
    public int level = Log.DEBUG;
    public String tag = "H5Game";

    public void log(String msg) {
        // Setting level to Log.INFO or higher silences both methods; a null message is written as
        // the text null.
        if (level <= Log.DEBUG) {
            Log.d(tag, msg == null ? "null" : msg);
        }
    }

    public void logTagged(String subTag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag + ":" + subTag, msg == null ? "null" : msg);
        }
    }
}
