/*
 * Fills the splash screen's package-private preferences field from outside that class, which works
 * because both share a package.
 */
package com.alrero.eachword;

import com.alrero.eachword.preferences.GamePrefs;

public final class SplashScreenMembersInjector {
    public SplashScreenMembersInjector() {
    }

    public static void injectPreferences(SplashScreen instance, GamePrefs preferences) {
        instance.preferences = preferences;
    }
}
