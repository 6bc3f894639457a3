package com.obvevex.model.mini.base;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps the application context for the code that has no other.
 */
public class MyApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
