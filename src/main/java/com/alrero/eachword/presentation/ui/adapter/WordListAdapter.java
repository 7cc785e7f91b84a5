/*
 * Shows a list of words and filters them by prefix. Filter runs performFiltering on its worker
 * thread and publishResults on the main thread, which swaps the shown list and refreshes the view.
 * allWords keeps the full list, so each search starts again from every word rather than from the
 * last result.
 */
package com.alrero.eachword.presentation.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The dictionary's words; the filter keeps the words that start with the search text
 */
public class WordListAdapter extends BaseAdapter implements Filterable {

    /**
     * This is the list passed to the constructor, not a copy, and words also points to it until
     * the first filter result.
     */
    private final List<String> allWords;
    // the rows shown
    public List<String> words;

    public WordListAdapter(ArrayList<String> words) {
        this.allWords = words;
        this.words = words;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the filter changes the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(words.get(position));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching ignores case under Locale.ROOT, so "Ap" matches "apple". An empty
                // constraint matches every word. A null constraint throws here.
                String prefix = constraint.toString().toLowerCase(Locale.ROOT);
                List<String> matches = new ArrayList<>();
                for (String word : allWords) {
                    if (word.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                        matches.add(word);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the shown rows are replaced; allWords stays the same.
                words = (List<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
