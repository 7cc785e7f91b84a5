package com.alrero.eachword.wordsession;

public final class BasePresenterFactory implements f.a.a {
  public static BasePresenter create() {
    return new BasePresenter();
  }
}
