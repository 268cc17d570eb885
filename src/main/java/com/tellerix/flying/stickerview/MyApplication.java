package com.tellerix.flying.stickerview;

import android.app.Application;

/**
 * Holds the app mode that decides which pen tabs PenSelectUI shows.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private int mode;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
