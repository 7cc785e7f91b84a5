/*
 * Assigns the given GamePrefs directly to a BaseActivity's package-visible settings field.
 */
package com.alrero.eachword.presentation.ui.activity;

import com.alrero.eachword.preferences.GamePrefs;

public final class BaseActivity_MembersInjector {
  public static void injectSettings(BaseActivity instance, GamePrefs settings) {
    instance.settings = settings;
  }
}
