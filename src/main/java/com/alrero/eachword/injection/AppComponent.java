/*
 * Builds the injector for the activities. One AppModule feeds a Context provider and a
 * SharedPreferences provider, each wrapped in DoubleCheck so its first result is cached and
 * reused. Each inject call fills the activity's fields through the member-injector helpers and
 * creates a new GamePrefs, BasePresenter, WordSessionPresenter or SoundPlayer for every field, so
 * no two fields share one. Instances come from builder(), then setModule, then build.
 */
package com.alrero.eachword.injection;

import android.content.Context;
import android.content.SharedPreferences;

import com.alrero.eachword.SplashScreen;
import com.alrero.eachword.SplashScreenMembersInjector;
import com.alrero.eachword.di.AppModule;
import com.alrero.eachword.di.ContextProvider;
import com.alrero.eachword.di.PreferencesProvider;
import com.alrero.eachword.wordsession.BasePresenter;
import com.alrero.eachword.wordsession.BasePresenterFactory;
import com.alrero.eachword.wordsession.BasePresenterInjector;
import com.alrero.eachword.wordsession.WordSessionPresenter;
import com.alrero.eachword.preferences.GamePrefs;
import com.alrero.eachword.preferences.SoundPlayer;
import com.alrero.eachword.presentation.ui.activity.BaseActivity;
import com.alrero.eachword.presentation.ui.activity.BaseActivity_MembersInjector;
import com.alrero.eachword.presentation.ui.activity.GamePlayActivity;
import com.alrero.eachword.presentation.ui.activity.GamePlayActivity_MembersInjector;
import com.alrero.eachword.presentation.ui.activity.MainMenuActivity;
import com.alrero.eachword.presentation.ui.activity.MainMenuActivity_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AppComponent implements Injector {
  private Provider<Context> contextProvider;

  private Provider<SharedPreferences> sharedPreferencesProvider;

  @SuppressWarnings("unchecked")
  private void initialize(AppModule appModule) {
    // The Context provider must exist first, because the preferences provider is created around
    // it.
    this.contextProvider = DoubleCheck.provider(ContextProvider.create(appModule));
    this.sharedPreferencesProvider =
        DoubleCheck.provider(PreferencesProvider.create(appModule, contextProvider));
  }

  public static ComponentBuilder builder() {
    return new ComponentBuilder();
  }

  public static final class ComponentBuilder {
    private AppModule appModule;

    private ComponentBuilder() {}

    public ComponentBuilder setModule(AppModule appModule) {
      // A null module is rejected here, before build.
      Preconditions.checkNotNull(appModule);
      this.appModule = appModule;
      return this;
    }

    public Injector build() {
      // build fails if setModule was never called.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new AppComponent(appModule);
    }
  }

  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectSettings(instance, createPreferenceStore());
    return instance;
  }

  private BasePresenter injectBasePresenter(BasePresenter instance) {
    BasePresenterInjector.injectPrefs(instance, createPreferenceStore());
    return instance;
  }

  private GamePlayActivity injectGamePlayActivity(GamePlayActivity instance) {
    // GamePlayActivity gets the base settings field plus its own fields, each with a separate
    // GamePrefs over the same cached Context and SharedPreferences.
    BaseActivity_MembersInjector.injectSettings(instance, createPreferenceStore());
    GamePlayActivity_MembersInjector.injectGameStats(instance, createPreferenceStore());
    // The presenter gets its own GamePrefs injected before it is handed to the activity.
    GamePlayActivity_MembersInjector.injectPuzzleHistory(instance, createBasePresenter());
    GamePlayActivity_MembersInjector.injectWordPuzzle(instance, new WordSessionPresenter());
    GamePlayActivity_MembersInjector.injectSoundPlayer(instance, createSoundPlayer());
    return instance;
  }

  private MainMenuActivity injectMainMenuActivity(MainMenuActivity instance) {
    MainMenuActivity_MembersInjector.injectSessionManager(instance, createBasePresenter());
    MainMenuActivity_MembersInjector.injectSettings(instance, createPreferenceStore());
    return instance;
  }

  private SplashScreen injectSplashScreen(SplashScreen instance) {
    SplashScreenMembersInjector.injectPreferences(instance, createPreferenceStore());
    return instance;
  }

  private AppComponent(AppModule appModule) {
    initialize(appModule);
  }

  /**
   * The overload is chosen by the argument's static type, so an activity referenced as
   * BaseActivity receives only the settings field.
   */
  @Override
  public void inject(BaseActivity activity) {
    injectBaseActivity(activity);
  }

  @Override
  public void inject(GamePlayActivity activity) {
    injectGamePlayActivity(activity);
  }

  @Override
  public void inject(MainMenuActivity activity) {
    injectMainMenuActivity(activity);
  }

  @Override
  public void inject(SplashScreen activity) {
    injectSplashScreen(activity);
  }

  private BasePresenter createBasePresenter() {
    // BasePresenterFactory.create supplies the instance, and its prefs field is filled before it
    // is returned.
    return injectBasePresenter(BasePresenterFactory.create());
  }

  private GamePrefs createPreferenceStore() {
    // Creates a new GamePrefs on each call, over the single cached Context and SharedPreferences.
    return new GamePrefs(contextProvider.get(), sharedPreferencesProvider.get());
  }

  private SoundPlayer createSoundPlayer() {
    // The SoundPlayer gets its own GamePrefs rather than sharing the activity's.
    return new SoundPlayer(contextProvider.get(),createPreferenceStore());
  }
}
