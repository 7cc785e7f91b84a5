/*
 * Connects GamePlayActivity's view fields to the views of its inflated layout. The constructor
 * looks up each view by resource id inside the given root and writes it straight into the
 * activity's fields, casting where a concrete type is named, and then resolves one color from the
 * same context. All lookups finish in the constructor, so the activity can use the fields as soon
 * as it returns.
 */
package com.alrero.eachword.presentation.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrero.eachword.en.R;
import com.alrero.eachword.presentation.custom.layout.FlowLayout;

import mehdi.sakout.fancybuttons.FancyButton;

public class GamePlayActivity_ViewBinding implements Unbinder {
    /**
     * source is the root view searched; the activity fields must be accessible from this package,
     * since they are assigned directly.
     */
    public GamePlayActivity_ViewBinding(GamePlayActivity target, View source) {
        // Each lookup is required: if the id is absent, ButterKnife throws an exception whose
        // message includes the quoted field description.
        target.mTextDuration = Utils.findRequiredViewAsType(source, R.id.text_duration, "field 'mTextDuration'", TextView.class);
        target.mFlowLayout = Utils.findRequiredViewAsType(source, R.id.flow_layout, "field 'mFlowLayout'", FlowLayout.class);
        target.mInputLettersRow = Utils.findRequiredViewAsType(source, R.id.input_letter_panel_row_1, "field 'mInputLettersRow'", TableRow.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.words_scroll_view, "field 'mScrollView'", ScrollView.class);
        target.mInfoView = Utils.findRequiredViewAsType(source, R.id.info_view, "field 'mInfoView'", TextView.class);
        target.mTextSelection = Utils.findRequiredViewAsType(source, R.id.text_selection, "field 'mTextSelection'", TextView.class);
        target.mAnsweredTextCount = Utils.findRequiredViewAsType(source, R.id.answered_text_count, "field 'mAnsweredTextCount'", TextView.class);
        target.mWordsCount = Utils.findRequiredViewAsType(source, R.id.words_count, "field 'mWordsCount'", TextView.class);
        target.mFinishedText = Utils.findRequiredViewAsType(source, R.id.finished_text, "field 'mFinishedText'", TextSwitcher.class);
        // These two are bound as plain View, with no cast.
        target.mLoading = Utils.findRequiredView(source, R.id.loading, "field 'mLoading'");
        target.mContentLayout = Utils.findRequiredView(source, R.id.content_layout, "field 'mContentLayout'");
        // Seven input buttons with ids it0 to it6 are bound to numbered fields, so the layout must
        // define all seven.
        target.mInputText0 = Utils.findRequiredViewAsType(source, R.id.it0, "field 'mInputText0'", FancyButton.class);
        target.mInputText1 = Utils.findRequiredViewAsType(source, R.id.it1, "field 'mInputText1'", FancyButton.class);
        target.mInputText2 = Utils.findRequiredViewAsType(source, R.id.it2, "field 'mInputText2'", FancyButton.class);
        target.mInputText3 = Utils.findRequiredViewAsType(source, R.id.it3, "field 'mInputText3'", FancyButton.class);
        target.mInputText4 = Utils.findRequiredViewAsType(source, R.id.it4, "field 'mInputText4'", FancyButton.class);
        target.mInputText5 = Utils.findRequiredViewAsType(source, R.id.it5, "field 'mInputText5'", FancyButton.class);
        target.mInputText6 = Utils.findRequiredViewAsType(source, R.id.it6, "field 'mInputText6'", FancyButton.class);
        target.mDoneButton = Utils.findRequiredViewAsType(source, R.id.done_button, "field 'mDoneButton'", FancyButton.class);
        target.mClearButton = Utils.findRequiredViewAsType(source, R.id.clear_button, "field 'mClearButton'", FancyButton.class);
        target.mShuffleButton = Utils.findRequiredViewAsType(source, R.id.shuffle_button, "field 'mShuffleButton'", FancyButton.class);
        target.mGiveUpButton = Utils.findRequiredViewAsType(source, R.id.giveup_button, "field 'mGiveUpButton'", FancyButton.class);
        // The color is resolved through ContextCompat from the root view's context, so it follows
        // that context's resources and theme.
        Context context = source.getContext();
        target.mGrayColor = ContextCompat.getColor(context, R.color.gray);
    }

    /**
     * Unbinding leaves every field pointing at its view; nothing is cleared or released.
     */
    @Override
    public void unbind() {
        // Nothing to release.
    }
}
