/*
 * Creates a bare BasePresenter with neither a listener nor a config set.
 */
package com.alrero.eachword.wordsession;

public final class BasePresenterFactory {
  public static BasePresenter create() {
    return new BasePresenter();
  }
}
