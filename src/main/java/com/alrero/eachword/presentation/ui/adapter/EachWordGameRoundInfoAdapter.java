/*
 * Fills one history row per GameRound. Each row shows the tiles and a details line built from
 * R.string.history_details with the found-word count, the total word count, the score, the
 * duration formatted by TimeFormat, and a finished or unfinished status. The delete button passes
 * its round to the OnDeleteListener.
 */
package com.alrero.eachword.presentation.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alrero.eachword.en.R;
import com.alrero.eachword.game.model.GameRound;
import com.alrero.eachword.util.TimeFormat;

/**
 * The rows of the history dialog: one saved round each, with a delete button (none on a TV)
 */
public class EachWordGameRoundInfoAdapter extends ArrayAdapter<GameRound> {

    public interface OnDeleteListener {
        void onDelete(GameRound round);
    }

    private final int layout;
    private final boolean tvMode;
    /**
     * Must be set before any delete button is clicked, or the click throws a NullPointerException.
     */
    private OnDeleteListener onDeleteListener;

    public EachWordGameRoundInfoAdapter(Context context, int layout, boolean tvMode) {
        super(context, layout);
        this.layout = layout;
        this.tvMode = tvMode;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, so every view in it is set again on each call.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        final GameRound round = getItem(position);
        ((TextView) row.findViewById(R.id.historyTiles)).setText(round.getTiles());
        // Only 1 counts as finished; any other value shows unfinished.
        String status = getContext().getString(round.getFinished() == 1 ? R.string.finished : R.string.unfinished);
        ((TextView) row.findViewById(R.id.historyDetails)).setText(getContext().getString(R.string.history_details,
                round.getUserWords().size(), round.getAllWords().size(), round.calculateScore(),
                TimeFormat.formatTime(round.getDuration()), status));
        View deleteButton = row.findViewById(R.id.deleteButton);
        deleteButton.setVisibility(tvMode ? View.GONE : View.VISIBLE);
        // A new listener is attached on each bind, so a recycled row deletes the round it now
        // shows.
        deleteButton.setOnClickListener(v -> onDeleteListener.onDelete(round));
        return row;
    }
}
