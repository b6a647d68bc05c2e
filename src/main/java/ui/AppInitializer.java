package ui;

import android.app.Application;

import startup.AppStartup;

/**
 * Run by the first screen: makes sure the app's one-time set-up has happened, also when the
 * application class did not run it.
 */
public class AppInitializer {

    public void init(Application application) {
        new AppStartup().onInit(application);
    }
}
