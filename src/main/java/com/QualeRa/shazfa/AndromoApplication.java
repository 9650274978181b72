package com.QualeRa.shazfa;

import android.app.Application;

/**
 * The application; it keeps the running instance so that code without a context of its own, such
 * as FileAssetProvider's messages, can reach the resources.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
