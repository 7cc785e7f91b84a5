/*
 * Shows the awards as checked list rows. The statistics are read from GamePrefs once, in the
 * constructor, so later progress appears only in a new adapter.
 */
package com.alrero.eachword.presentation.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.alrero.eachword.en.R;
import com.alrero.eachword.preferences.GamePrefs;

/**
 * The awards, each checked once the statistics that the game writes reach its threshold
 */
public class AwardsAdapter extends ArrayAdapter<String> {

    /**
     * NAMES, THRESHOLDS and stats are parallel by index, so adding an award needs an entry in all
     * three.
     */
    private static final int[] NAMES = {R.string.award_first_game, R.string.award_ten_games,
            R.string.award_points, R.string.award_best_score, R.string.award_saved_games};
    private static final int[] THRESHOLDS = {1, 10, 50000, 10000, 25};

    private final int[] stats;

    public AwardsAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_checked);
        GamePrefs settings = new GamePrefs(context, context.getSharedPreferences(GamePrefs.GAME_NAME, Context.MODE_PRIVATE));
        // The first two entries are both the finished-game count. With 12 finished games, the
        // first two awards are checked against thresholds 1 and 10.
        stats = new int[]{settings.getTotalGamesFinished(), settings.getTotalGamesFinished(),
                settings.getPointsScored(), settings.getMaxScore(), settings.getSaveGameDataCount()};
        for (int name : NAMES) {
            add(context.getString(name));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        // For example, 30000 points scored against the threshold of 50000 leaves the third row
        // unchecked.
        view.setChecked(stats[position] >= THRESHOLDS[position]);
        // the awards dialog is black
        view.setTextColor(Color.WHITE);
        return view;
    }
}
