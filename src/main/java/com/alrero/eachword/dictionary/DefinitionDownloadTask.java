/*
 * Builds the HTML page for one word and its definition off the main thread, by handing both to
 * DictionaryDatabase.fetchHtml.
 */
package com.alrero.eachword.dictionary;

import android.content.Context;
import android.os.AsyncTask;

public class DefinitionDownloadTask extends AsyncTask<String, Integer, Boolean> {

    private String definition;
    private String word;
    private Context context;

    public DefinitionDownloadTask(Context context, String word, String definition) {
        this.context=context;
        this.definition=definition;
        this.word=word;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Boolean doInBackground(String... strings) {
        return DictionaryDatabase.fetchHtml(context, this.word, this.definition);
    }
}
