/*
 * Opens a SQLite file named dict.db in the app's external english folder and reads word
 * definitions from its dictionary table. Each definition is then turned into a page named after
 * the word in the external temp folder, by passing it to DictionaryAssets.copyAssetToExternal with
 * the index.html asset. When a row's def column is empty, the definition comes from the rows of
 * the word named in its ref column, joined with line breaks. cacheDefinitions handles a batch and
 * starts one DefinitionDownloadTask per word it finds. fetchWordHtml handles one word on the
 * calling thread. filterUncached drops words whose page already exists.
 */
package com.alrero.eachword.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrero.eachword.util2.DictionaryAssets;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictionaryDatabase extends SQLiteOpenHelper {

    public DictionaryDatabase(Context context) {
        // With version 1, onCreate runs only when the file is new, and an existing dict.db keeps
        // its tables.
        super(context, context.getExternalFilesDir("english") + "/dict.db", null, 1);
    }

    /**
     * The words of the word list whose key (their letters, sorted) is one of the given quoted keys
     */
    public static List<String> queryWords(String quotedKeys, SQLiteDatabase database) {
        List<String> words=new ArrayList<String>();
        // The keys are spliced into the SQL text without binding, so they must already be quoted
        // and comma-separated.
        Cursor wordsCursor=database.rawQuery("select word from words where key in ("+quotedKeys+")",null);
        while(wordsCursor.moveToNext()) {
            words.add(wordsCursor.getString(0));
        }
        wordsCursor.close();
        return words;
    }

    /**
     * Returns true without writing when temp/<word>.html exists; otherwise returns whether the
     * copy succeeded.
     */
    public static boolean fetchHtml(Context context, String word, String definition) {
        File outputFolder = context.getExternalFilesDir("temp");
        File indexFile = new File(outputFolder, word + ".html");
        if (indexFile.exists()) {
            return true;
        }
        return DictionaryAssets.copyAssetToExternal(context, "index.html", word + ".html", "temp", definition);
    }


    /**
     * Unlike fetchHtml, this looks up the definition itself and writes a page only when the
     * definition is longer than 20 characters. A missing, empty or short definition returns false.
     */
    public static boolean fetchWordHtml(Context context, SQLiteDatabase database, String word) {
        File outputFolder = context.getExternalFilesDir("temp");
        File indexFile = new File(outputFolder, word + ".html");
        if (indexFile.exists()) {
            return true;
        }
        String definition=getDefinition(word,database);
        if (definition!=null && definition.length()>20)
            return DictionaryAssets.copyAssetToExternal(context, "index.html", word + ".html", "temp", definition);
        return false;
    }

    /**
     * Builds one placeholder per word: three words give (?,?,?) with lowercased arguments, matched
     * case-insensitively against wordId.
     */
    public static void cacheDefinitions(Context context, List<String> words, SQLiteDatabase database) {
        Map<String,String> definitions=new HashMap<String,String>();
        // one bound placeholder per word
        StringBuilder placeholders=new StringBuilder();
        String[] wordArgs=new String[words.size()];
        for (int i=0; i<wordArgs.length; i++) {
            placeholders.append(i==0 ? "?" : ",?");
            wordArgs[i]=String.valueOf(words.get(i)).toLowerCase();
        }
        String wordList="("+placeholders+")";
        try {
            Cursor wordsCursor=database.rawQuery("select * from dictionary where LOWER(wordId) in "+wordList,wordArgs);
            while(wordsCursor.moveToNext()) {
                String word=wordsCursor.getString(wordsCursor.getColumnIndex("wordId"));
                String def=wordsCursor.getString(wordsCursor.getColumnIndex("def"));
                if (def==null || def.isEmpty()) {
                    def = wordsCursor.getString(wordsCursor.getColumnIndex("ref"));
                    if (def != null && !def.isEmpty()) {
                        // The map is keyed by uppercased words, so a ref is reused only when it
                        // exactly matches an already-seen uppercased word; otherwise its rows are
                        // queried.
                        if (definitions.containsKey(def)) {
                            def=definitions.get(def);
                        } else {
                            def=getAllDefinitions(def,database);
                        }
                    }
                }
                // Words without any definition are skipped; each found word gets its own
                // background task, named in upper case.
                if (def!=null && !def.isEmpty()) {
                    definitions.put(word.toUpperCase(),def);
                    new DefinitionDownloadTask(context,word.toUpperCase(),def).execute("");
                }
            }
            wordsCursor.close();
        }
        catch(Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Checks temp/<word>.html with the word exactly as given, so its case must match the names the
     * pages were written under.
     */
    public static List<String> filterUncached(Context context, List<String> words) {
        List<String> uncached=new ArrayList<String>();
        File outputFolder = context.getExternalFilesDir("temp");
        for(String word:words) {
            File indexFile = new File(outputFolder, word + ".html");
            if (!indexFile.exists()) {
                uncached.add(word);
            }
        }
        return uncached;
    }

    /**
     * Starts from an empty string, so no matching row or a failed query returns "". With several
     * rows, the last row wins. An empty def falls back to the definitions of the ref word.
     */
    public static String getDefinition(String word, SQLiteDatabase database) {
        String def="";
        try {
            Cursor wordsCursor=database.rawQuery("select * from dictionary where LOWER(wordId)=?",new String[]{word.toLowerCase()});
            while(wordsCursor.moveToNext()) {
                def=wordsCursor.getString(wordsCursor.getColumnIndex("def"));
                if (def==null || def.isEmpty()) {
                      def = wordsCursor.getString(wordsCursor.getColumnIndex("ref"));
                      if (def != null && !def.isEmpty())
                          def = getAllDefinitions(def, database);
                }
            }
            wordsCursor.close();
        }
        catch(Exception ex) {
            System.out.println(ex.getMessage());
        }
        return def;
    }

    /**
     * Appends the def of every row matching the ref word, each followed by <br><br>. For example,
     * rows "a" and "b" give "a<br><br>b<br><br>". No rows give "". The ref is followed only one
     * level.
     */
    private static String getAllDefinitions(String def, SQLiteDatabase database) {
        String wordList="";
        try {
            Cursor wordsCursor=database.rawQuery("select * from dictionary where LOWER(wordId)=?",new String[]{def.toLowerCase()});
            while(wordsCursor.moveToNext()) {
                def=wordsCursor.getString(wordsCursor.getColumnIndex("def"));
                wordList=wordList+def+"<br><br>";
            }
            wordsCursor.close();
        }
        catch(Exception ex) {
            System.out.println(ex.getMessage());
        }
       return wordList;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Schema of the definitions table: wordId names the word, def holds its text, and ref
        // points to another wordId.
        String createStatement = "CREATE TABLE IF NOT EXISTS dictionary (id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                "wordId TEXT,"+
                                "def text, "+
                                "ref text "+")" ;
        db.execSQL(createStatement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
