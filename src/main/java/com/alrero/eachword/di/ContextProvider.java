/*
 * Wraps AppModule.provideContext in a Provider so the component can ask for a Context when it
 * needs one; each get call goes back to the module.
 */
package com.alrero.eachword.di;

import android.content.Context;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextProvider implements Provider<Context> {
  private final AppModule module;

  public ContextProvider(AppModule module) {
    this.module = module;
  }

  public static ContextProvider create(AppModule module) {
    return new ContextProvider(module);
  }

  /**
   * Throws with the given message instead of letting a null Context through.
   */
  public static Context proxyProvideContext(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Context get() {
    return proxyProvideContext(module);
  }
}
