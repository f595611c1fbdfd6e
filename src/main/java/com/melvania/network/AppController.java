package com.melvania.network;

import android.app.Application;

import b.a.k.f_2;

/**
 * Entry Point for App
 */

public class AppController extends Application {

    // Support-library switch applied once when the class loads.
    static {
        f_2.a(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
