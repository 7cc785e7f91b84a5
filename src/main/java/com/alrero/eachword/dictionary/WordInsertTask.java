package com.alrero.eachword.dictionary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

public class WordInsertTask  extends AsyncTask<ArrayList<String>, Integer, Boolean> {

    private Context context;
    private SQLiteDatabase database;

    public WordInsertTask(Context context, SQLiteDatabase database) {
        this.context=context;
        this.database=database;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Boolean doInBackground(ArrayList<String>... arrays) {
        // Each list passed to execute is handled in turn, and only words without a page in temp
        // are looked up. Always returns true.
        for (ArrayList<String> words: arrays) {
            DictionaryDatabase.cacheDefinitions(context,
                    DictionaryDatabase.filterUncached(context,words), this.database);
        }
        return true;
    }
}
