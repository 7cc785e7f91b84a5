/*
 * Shows each WordListLanguage as a row with its localized name and its icon, using one row layout
 * for both the closed view and the drop-down list. getView and getDropDownView both delegate to
 * buildItemView. buildItemView inflates a fresh row on each call, takes the entry at the given
 * position from the list the adapter holds, and fills in the title text and drawable from that
 * entry's resource ids.
 */
package com.alrero.eachword.tileselect;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alrero.eachword.en.R;

import java.util.List;

public class TileTypeAdapter extends ArrayAdapter<WordListLanguage> {
    /**
     * Holds the entry of the row built most recently and is overwritten on every buildItemView
     * call.
     */
    WordListLanguage language = null;
    private Activity activity;
    private List<WordListLanguage> languages;
    LayoutInflater inflater;

    /**
     * textViewResourceId only reaches ArrayAdapter; the rows themselves come from
     * tile_selector_list_item.
     */
    public TileTypeAdapter(Activity parentActivity, int textViewResourceId, List<WordListLanguage> languages) {
        super(parentActivity, textViewResourceId, languages);
        activity = parentActivity;
        this.languages = languages;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View buildItemView(int pos, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call inflates a new row; attachToRoot is false
        // because the list attaches the returned row itself.
        View listElement = inflater.inflate(R.layout.tile_selector_list_item, parent, false);
        TextView titleView;
        ImageView symbolView;

        language = this.languages.get(pos);

        titleView = listElement.findViewById(R.id.tile_title);
        symbolView = listElement.findViewById(R.id.symbol);

        titleView.setText(activity.getString(language.getNameId()));
        symbolView.setImageDrawable(ContextCompat.getDrawable(activity, language.getImageDrawableId()));

        return listElement;
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        return buildItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildItemView(position, convertView, parent);
    }

}
