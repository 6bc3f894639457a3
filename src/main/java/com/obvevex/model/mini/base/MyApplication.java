package com.obvevex.model.mini.base;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.media2.FormworkApi;

/**
 * The application: keeps the application context for the code that has no other.
 */
public class MyApplication extends Application {
    public static Context appContext;
    public static FirebaseAnalytics firebaseAnalytics;
    private static HttpProxyCacheServer proxy;

    /** The one video cache proxy of the app, made on first use. */
    public static synchronized HttpProxyCacheServer getProxy(Context context) {
        // Synchronized, so concurrent first calls make only one proxy. The application context is
        // kept, so no Activity is held by it.
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(context.getApplicationContext());
        }
        return proxy;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Set in onCreate, before any component of the app runs.
        FormworkApi.context = appContext;
        // Firebase is initialized before the analytics instance is taken from it.
        FirebaseApp.initializeApp(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
}
