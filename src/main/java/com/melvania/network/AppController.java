package com.melvania.network;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Entry Point for App
 */

public class AppController extends Application {

    // Support-library switch applied once when the class loads.
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
