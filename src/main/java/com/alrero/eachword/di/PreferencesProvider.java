/*
 * Wraps AppModule.provideSharedPreferences in a Provider, taking the Context from a second
 * provider on each get call, so the preferences are opened with whatever Context that provider
 * yields.
 */
package com.alrero.eachword.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PreferencesProvider implements Provider<SharedPreferences> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public PreferencesProvider(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static PreferencesProvider create(
      AppModule module, Provider<Context> contextProvider) {
    return new PreferencesProvider(module, contextProvider);
  }

  public static SharedPreferences proxyProvideSharedPreferences(
      AppModule instance, Context context) {
    // Throws with the given message rather than passing a null SharedPreferences on to callers.
    return Preconditions.checkNotNull(
        instance.provideSharedPreferences(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SharedPreferences get() {
    // The Context provider is asked first, then its result goes to the module.
    return proxyProvideSharedPreferences(module, contextProvider.get());
  }
}
