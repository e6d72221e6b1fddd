package com.seltador.buyi.application;

import android.app.Application;

public class ByApplication extends Application {

    /**
     * The push payload that opened the app, kept by MainActivity for the web app.
     */
    public static String cacheJGMessage;
}
