/*
 * Binds MainMenuActivity's annotated fields to views found in the given source view. It also
 * attaches debounced click handlers that call the activity's new game, history, awards and word
 * list methods. Each lookup is required, so a missing or wrongly typed view stops binding with a
 * message naming the field. The constructor must run before the activity reads any bound field.
 */
package com.alrero.eachword.presentation.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alrero.eachword.en.R;

public class MainMenuActivity_ViewBinding implements Unbinder {
  public MainMenuActivity_ViewBinding(final MainMenuActivity target, View source) {
    View view;
    // The same found view is cast into the field and given the click listener, so one id serves
    // both the field and the click method.
    view = Utils.findRequiredView(source, R.id.new_game, "field 'mEasyButton' and method 'onNewGameEasyClick'");
    target.mEasyButton = Utils.castView(view, R.id.new_game, "field 'mEasyButton'", Button.class);
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap triggers the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNewGameEasyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.history, "field 'mHistoryButton' and method 'openHistoryListDialog'");
    target.mHistoryButton = Utils.castView(view, R.id.history, "field 'mHistoryButton'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openHistoryListDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.awards, "field 'mAwardsButton' and method 'openAwardsListDialog'");
    target.mAwardsButton = Utils.castView(view, R.id.awards, "field 'mAwardsButton'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openAwardsListDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.wordListButton, "field 'mWordListButton' and method 'openDictionary'");
    target.mWordListButton = Utils.castView(view, R.id.wordListButton, "field 'mWordListButton'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openDictionary();
      }
    });
    // These views are bound as fields only; the resume button's click is wired in the activity's
    // onCreate.
    target.mResumeButton = Utils.findRequiredViewAsType(source, R.id.resume_game, "field 'mResumeButton'", Button.class);
    target.mNewGameProgress = Utils.findRequiredView(source, R.id.new_game_loading_layout, "field 'mNewGameProgress'");
    target.mNewGameContent = Utils.findRequiredView(source, R.id.new_game_content_layout, "field 'mNewGameContent'");
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mOptionsPanel = Utils.findRequiredViewAsType(source, R.id.optionsPanel, "field 'mOptionsPanel'", LinearLayout.class);
    target.goProButton = Utils.findRequiredViewAsType(source, R.id.goProButton, "field 'goProButton'", ImageButton.class);
    target.mAudioButton = Utils.findRequiredViewAsType(source, R.id.audioOnOffButton, "field 'mAudioButton'", ImageButton.class);
    target.mVoiceButton = Utils.findRequiredViewAsType(source, R.id.ttsOnOffButton, "field 'mVoiceButton'", ImageButton.class);
  }

  /**
   * Empty, so the activity keeps its view references after unbind is called.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
