/*
 * Static setters that fill MainMenuActivity's package-visible settings and sessionManager fields
 * by direct assignment, one call per field, without checks.
 */
package com.alrero.eachword.presentation.ui.activity;

import com.alrero.eachword.preferences.GamePrefs;
import com.alrero.eachword.wordsession.BasePresenter;

public final class MainMenuActivity_MembersInjector {
  public static void injectSettings(MainMenuActivity instance, GamePrefs settings) {
    instance.settings = settings;
  }

  public static void injectSessionManager(MainMenuActivity instance,
      BasePresenter sessionManager) {
    instance.sessionManager = sessionManager;
  }
}
