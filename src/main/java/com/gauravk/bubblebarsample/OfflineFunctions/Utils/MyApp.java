/*
 * Sets the static context once in onCreate, which runs before any activity starts, so code reading
 * MyApp.context after that finds it set.
 */
package com.gauravk.bubblebarsample.OfflineFunctions.Utils;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It keeps the application context for MyDBHelper, which has no other way
 * to reach one.
 */
public class MyApp extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
