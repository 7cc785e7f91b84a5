package com.alrero.eachword.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The word list that the puzzles are built from: wordlist.db, which the splash screen copies from the assets
 * <br>
 * Table words: key (the word's letters, sorted) and word
 */
public class WordListDatabase extends SQLiteOpenHelper {

    public WordListDatabase(Context context) {
        super(context, context.getExternalFilesDir("english") + "/wordlist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS words (key TEXT, word TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
