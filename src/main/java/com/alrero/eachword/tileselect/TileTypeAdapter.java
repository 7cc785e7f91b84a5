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

public class TileTypeAdapter extends ArrayAdapter<String> {
    WordListLanguage selectedTile = null;
    private Activity activity;
    private List tileTypes;
    LayoutInflater inflater;

    public TileTypeAdapter(Activity parentActivity, int textViewResourceId, List tileTypes) {
        super(parentActivity, textViewResourceId, tileTypes);
        activity = parentActivity;
        this.tileTypes = tileTypes;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View buildItemView(int pos, View convertView, ViewGroup parent) {
        View listElement = inflater.inflate(R.layout.tile_selector_list_item, parent, false);
        TextView titleView;
        ImageView symbolView;

        selectedTile = null;
        selectedTile = (WordListLanguage) this.tileTypes.get(pos);

        titleView = listElement.findViewById(R.id.tile_title);
        symbolView = listElement.findViewById(R.id.symbol);

        titleView.setText(activity.getString(selectedTile.getTileTypeNameId()));
        symbolView.setImageDrawable(ContextCompat.getDrawable(activity, selectedTile.getImageDrawableId()));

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
