/*
 * Starts the SDK once per process, in Application.onCreate, before any of the game's activities
 * exist.
 */
package com.ixvilia.demo;

import android.app.Application;

import com.ixvilia.ZzManager;

/** The game's Application: it starts the SDK. */
public class DemoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ZzManager.init(this);
    }
}
