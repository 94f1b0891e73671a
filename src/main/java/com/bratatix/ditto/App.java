/*
 * Application subclass that only runs the default startup and adds no behavior.
 */
package com.bratatix.ditto;

import android.app.Application;

public final class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
