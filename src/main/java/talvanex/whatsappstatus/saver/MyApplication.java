/*
 * Keeps the running Application object and its context in static fields, assigned in onCreate when
 * the process starts.
 */
package talvanex.whatsappstatus.saver;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    private static MyApplication instance;
    private static Context appContext;


    public void onCreate() {
        super.onCreate();

        instance = this;
        appContext = getApplicationContext();
    }


}
