package com.selvoza.typography;

import android.app.Application;

/**
 * Application class. API_URL is the endpoint that OnlineGalleryActivity.request posts to.
 */
public class TypoGraphy extends Application {

    // the app's API server; the stand-in in stubs/api-server listens here
    public static final String API_URL = "http://localhost:8765/api";
}
