package com.alrero.eachword.presentation.ui.activity;

import com.alrero.eachword.preferences.GamePrefs;
import com.alrero.eachword.preferences.SoundPlayer;
import com.alrero.eachword.wordsession.BasePresenter;
import com.alrero.eachword.wordsession.WordSessionPresenter;

public final class GamePlayActivity_MembersInjector {
  public static void injectGameRepository(GamePlayActivity instance, BasePresenter gameRepository) {
    instance.puzzleHistory = gameRepository;
  }

  public static void injectSettings(GamePlayActivity instance, GamePrefs settings) {
    instance.gameStats = settings;
  }

  public static void injectWordRepository(GamePlayActivity instance,
      WordSessionPresenter wordRepository) {
    instance.wordPuzzle = wordRepository;
  }

  public static void injectAppConfig(GamePlayActivity instance, SoundPlayer appConfig) {
    instance.soundPlayer = appConfig;
  }
}
