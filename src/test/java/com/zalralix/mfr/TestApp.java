package com.zalralix.mfr;

import android.app.Application;

/**
 * The host's application for every test: it starts the stand-in web server and points the
 * program and log addresses at it before any screen can load InternetConnector.
 */
public class TestApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Rig.SERVER.getPort();
    }
}
