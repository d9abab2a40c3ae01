/*
 * Stores the application context in a static field; create it before PrefsManager or
 * AppUtils.refreshFile run.
 */
package app.web.util;

import android.content.Context;

public class AppInitializer {

    // the application context that the utilities work with
    public static Context context;

    public AppInitializer(Context context) {
        AppInitializer.context = context.getApplicationContext();
    }
}
