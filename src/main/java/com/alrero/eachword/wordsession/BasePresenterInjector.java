/*
 * Assigns GamePrefs to a BasePresenter's package-private config field, which is why this class
 * sits in the same package.
 */
package com.alrero.eachword.wordsession;

import com.alrero.eachword.preferences.GamePrefs;

public final class BasePresenterInjector {
  public static void injectPrefs(BasePresenter instance, GamePrefs prefs) {
    instance.config = prefs;
  }

}
