package com.alrero.eachword.dictionary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

public class WordLookupTask extends AsyncTask<String, Integer, Boolean> {
    private SQLiteDatabase database;

    private Context context;

    public WordLookupTask(Context context, SQLiteDatabase database) {
        this.context=context;
        this.database=database;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Boolean doInBackground(String... strings) {
        // Only the first argument is looked up. With none, it returns false without touching the
        // database.
        if (strings.length> 0) {
            return DictionaryDatabase.fetchWordHtml(context, this.database, strings[0]);
        }
        return false;
    }
}
