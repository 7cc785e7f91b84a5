/*
 * Static setters, one per field, that a caller uses to fill GamePlayActivity's package-visible
 * fields with a presenter, preferences, a session presenter and a sound player. Each assigns the
 * argument as given, with no null check, so the fields are only usable after every setter has run.
 */
package com.alrero.eachword.presentation.ui.activity;

import com.alrero.eachword.preferences.GamePrefs;
import com.alrero.eachword.preferences.SoundPlayer;
import com.alrero.eachword.wordsession.BasePresenter;
import com.alrero.eachword.wordsession.WordSessionPresenter;

public final class GamePlayActivity_MembersInjector {
  public static void injectPuzzleHistory(GamePlayActivity instance, BasePresenter puzzleHistory) {
    instance.puzzleHistory = puzzleHistory;
  }

  public static void injectGameStats(GamePlayActivity instance, GamePrefs gameStats) {
    instance.gameStats = gameStats;
  }

  public static void injectWordPuzzle(GamePlayActivity instance,
      WordSessionPresenter wordPuzzle) {
    instance.wordPuzzle = wordPuzzle;
  }

  public static void injectSoundPlayer(GamePlayActivity instance, SoundPlayer soundPlayer) {
    instance.soundPlayer = soundPlayer;
  }
}
