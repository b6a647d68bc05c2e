/*
 * Application entry point: onInit runs the base setup and then AppStartup. On a configuration
 * change it refreshes the text formatter, follows the system night mode when theme mode is 0,
 * updates the language and then calls super.
 */
package com.prisario.gallery.base;

import android.app.Application;
import android.content.res.Configuration;

import com.prisario.base.activity.BApplication;

import app.gallery.AppSettings;
import app.gallery.TextFormatter;

import locale.LanguageHelper;

import skin.GalleryThemeProvider;

import startup.AppStartup;

import ui.theme.ThemeManager;

public class MyApplication extends BApplication {

    @Override
    public void onInit(Application application) {
        super.onInit(application);
        new AppStartup().onInit(application);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TextFormatter.refresh();
        if (AppSettings.getInstance().getThemeMode() == 0) {
            // Example: with mode 0 and the night bits equal to UI_MODE_NIGHT_YES, the provider's
            // dark theme is posted; any other mode leaves the theme as it is.
            boolean isNight = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES;
            // The provider must be a GalleryThemeProvider, or this cast throws.
            GalleryThemeProvider provider = (GalleryThemeProvider) ThemeManager.getInstance().getProvider();
            ThemeManager.getInstance().postTheme(isNight ? provider.getDarkTheme() : provider.getLightTheme());
        }
        LanguageHelper.update(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }
}
