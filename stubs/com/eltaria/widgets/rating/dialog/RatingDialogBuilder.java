/*
 * A session is counted on each build() call, not on show(), so building twice in one run counts
 * two sessions; the returned dialog's show() does nothing until the stored count reaches the
 * session count and no submit has been recorded.
 */
package com.eltaria.widgets.rating.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.eltaria.apputils.AppUtils;

/**
 * Stand-in for the rating prompt library: counts the sessions, and from the given session on, until answered,
 * asks for a rating (android.R.id.progress) to submit (android.R.id.button1); a rating at or above the threshold
 * opens the app's store page, a lower one asks for feedback (android.R.id.edit) for the feedback listener
 */
public class RatingDialogBuilder {

    public interface FeedbackListener {
        void onFeedback(String feedback);
    }

    private final Context context;
    private float threshold;
    private int sessionCount;
    private int buttonColor;
    private FeedbackListener feedbackListener;

    public RatingDialogBuilder(Context context) {
        this.context = context;
    }

    public RatingDialogBuilder setThreshold(float threshold) {
        this.threshold = threshold;
        return this;
    }

    public RatingDialogBuilder setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
        return this;
    }

    public RatingDialogBuilder setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
        return this;
    }

    public RatingDialogBuilder setFeedbackListener(FeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
        return this;
    }

    public Dialog build() {
        final SharedPreferences prefs = context.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE);
        int sessions = prefs.getInt("sessions", 0) + 1;
        prefs.edit().putInt("sessions", sessions).apply();
        final boolean due = sessions >= sessionCount && !prefs.getBoolean("answered", false);

        final Dialog dialog = new Dialog(context) {
            @Override
            public void show() {
                if (due) {
                    super.show();
                }
            }
        };
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setId(android.R.id.progress);
        ratingBar.setNumStars(5);
        final EditText feedbackInput = new EditText(context);
        feedbackInput.setId(android.R.id.edit);
        feedbackInput.setVisibility(View.GONE);
        Button submitButton = new Button(context);
        submitButton.setId(android.R.id.button1);
        submitButton.setText("Submit");
        submitButton.setBackgroundColor(context.getColor(buttonColor));
        submitButton.setOnClickListener(v -> {
            prefs.edit().putBoolean("answered", true).apply();
            if (feedbackInput.getVisibility() == View.VISIBLE) {
                feedbackListener.onFeedback(feedbackInput.getText().toString());
                dialog.dismiss();
            } else if (ratingBar.getRating() >= threshold) {
                AppUtils.openStorePage(context, context.getPackageName());
                dialog.dismiss();
            } else {
                feedbackInput.setVisibility(View.VISIBLE);
                submitButton.setText("Send");
            }
        });
        layout.addView(ratingBar);
        layout.addView(feedbackInput);
        layout.addView(submitButton);
        dialog.setContentView(layout);
        return dialog;
    }
}
