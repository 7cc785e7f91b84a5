/*
 * Static helpers for the bundled assets and word data: copying or reassembling assets into files,
 * reading line-based text assets, scoring found words and building a round's word list.
 * buildWordList is the main path. It fills the shared substrings set from the root word through
 * collectSubstrings, then turns that set into a quoted list with joinQuoted. It passes that list
 * to DictionaryDatabase, sorts the words that come back and records a new GameRound in the game
 * database. The substrings field is shared by the two private helpers and is reset at the start of
 * each buildWordList call.
 */
package com.alrero.eachword.util2;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alrero.eachword.dictionary.DictionaryDatabase;
import com.alrero.eachword.database.GameDatabase;
import com.alrero.eachword.game.model.GameRound;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DictionaryAssets {
    /**
     * Accumulator that collectSubstrings writes to; buildWordList replaces it with an empty set
     * before each collection.
     */
    private static Set<String> substrings = new HashSet<>();

    /**
     * Rebuilds one file from every root asset whose name contains "dict.db.", appending them in
     * sorted name order, so the parts' sort order must be their join order. Returns false on any
     * exception, and outputFile may then hold a partial copy.
     */
    public static boolean copyDictionaryAssets(Context context, File outputFile) {
        try {
            AssetManager assetManager = context.getAssets();
            OutputStream outputStream = new FileOutputStream(outputFile);

            outputFile.createNewFile();
            byte[] buf = new byte[1024 * 16];
            int len;

            String[] list = assetManager.list("");
            // AssetManager.list guarantees no order, so sorting fixes the concatenation order.
            Arrays.sort(list);
            for (String input : list) {
                if (input.contains("dict.db.")) {
                    InputStream inputStream = assetManager.open(input);
                    while ((len = inputStream.read(buf)) != -1){
                        outputStream.write(buf, 0, len);
                    }

                    inputStream.close();
                }
            }
            outputStream.close();
        } catch (Exception e) {
            return false;
        }

        return true;
    }


    /**
     * Adds 100 times the square of each word's length to score. For example, ["cat","tree"] with
     * score 0 gives 900 + 1600 = 2500. An empty list returns 0, not the score passed in.
     */
    public static int scoreWords(List<String> words, int score) {
        if (words.size() == 0) return 0;

        for (String word: words) {
            score += (word.length() * word.length() * 100);
        }

        return score;
    }


    /**
     * Deletes only the direct entries of the app's cache directory; a subdirectory that still
     * holds files stays, because File.delete removes only empty directories.
     */
    public static void clearCache(Context ctx) {
        File[] dirContents = ctx.getCacheDir().listFiles();
        if (dirContents != null) {
            for (File f : dirContents) {
                f.delete();
            }
        }
    }

    /**
     * Recursively lists every ordered selection of the word's characters, not only contiguous
     * runs, and adds each one of three or more characters to the shared set. For "cats" this
     * yields cat, cas, cts, ats and cats. Each character is either kept or skipped, so a word of n
     * letters takes 2^n - 1 appends; duplicates from repeated letters collapse in the set.
     */
    private static Set<String> collectSubstrings(String word, StringBuffer sb, int off) {
        for (int i = off; i < word.length(); i++) {
            sb.append(word.charAt(i));
            if (sb.length() > 2) {
                substrings.add(sb.toString());
            }
            System.out.println(sb);
            // Recursion goes on from the next position, so characters keep their order from the
            // word.
            collectSubstrings(word, sb, i + 1);
            // Dropping the last character restores the buffer before the next choice at this depth
            // is tried.
            sb.deleteCharAt(sb.length() - 1);
        }
        return substrings;
    }

    /**
     * Copies all data from in to out. Does not close any streams.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024 * 16];
        int len;
        while ((len = in.read(buf)) != -1){
            out.write(buf, 0, len);
        }
    }

    /**
     * Copies an asset into the named subdirectory of the app's external files directory. If footer
     * is not empty, it is written right after the asset bytes in the platform default charset.
     * Only an IOException is turned into false.
     */
    public static boolean copyAssetToExternal(Context ctx, String assetName, String extFileName, String dirName, String footer) {
        AssetManager assetManager = ctx.getAssets();
        try  {
            InputStream ins = assetManager.open(assetName);

            String outputDir = ctx.getExternalFilesDir(dirName).getAbsolutePath();

            File outputFile = new File(outputDir, extFileName);
            OutputStream outs = new FileOutputStream(outputFile);
            copyStream(ins, outs);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outs);
            if (!footer.isEmpty()) {
                outputStreamWriter.append(footer);
            }
            outputStreamWriter.close();
            ins.close();
            outs.flush();
            outs.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Copies the asset into the "english" external files directory when the target file is missing
     * or was last modified before the fixed checkMillis timestamp. Returns true both after a copy
     * and when the existing file is kept, and false on any exception.
     */
    public static boolean copyAssetIfStale(Context context, String input) {
        try {

            File outputFile = new File(context.getExternalFilesDir("english"), input);
            boolean copy = false;

            long checkMillis = 1672305791949L;

            if (!outputFile.exists()) {
                copy = true;
            } else if (outputFile.lastModified() < checkMillis) {
                copy = true;
            }

            if (copy) {
                AssetManager assetManager = context.getAssets();
                OutputStream outputStream = new FileOutputStream(outputFile);

                outputFile.createNewFile();
                byte[] buf = new byte[1024 * 16];
                int len;

                InputStream inputStream = assetManager.open(input);
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                inputStream.close();
                outputStream.close();
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Builds and stores the answer list of a new round for rootWord. The words from the dictionary
     * query pass through a HashSet, so duplicates are dropped before sorting. The sorted list is
     * saved with the round under currentSessionId and also returned.
     */
    public static ArrayList<String> buildWordList(int currentSessionId, String rootWord, SQLiteDatabase dictDatabase, SQLiteDatabase gameDatabase) {
        Set<String> words = new HashSet<>();

        // Clearing the shared set here keeps substrings from an earlier root word out of this
        // query.
        substrings = new HashSet<>();
        StringBuffer sb = new StringBuffer();
        collectSubstrings(rootWord, sb, 0);
        String validSubstrings = joinQuoted(substrings);
        words.addAll(DictionaryDatabase.queryWords(validSubstrings, dictDatabase));

        ArrayList<String> wordList = new ArrayList<>(words);

        // Shortest words first, then alphabetical
        Collections.sort(wordList, new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                if (lhs.length() > rhs.length())
                    return 1;
                else if (lhs.length() < rhs.length())
                    return -1;
                else {
                    // Words of equal length fall back to String.compareTo, which orders by char
                    // code, so uppercase sorts before lowercase. For example, [tea, at, eat]
                    // becomes [at, eat, tea].
                    return lhs.compareTo(rhs);
                }
            }
        });

        GameRound round = new GameRound(currentSessionId, rootWord, wordList);
        GameDatabase.insertRound(round, gameDatabase);
        return wordList;
    }

    /**
     * Returns dictionary.txt as one entry per line, decoded as UTF-8. On an IOException it prints
     * the stack trace and returns whatever lines were read so far, possibly none.
     */
    public static ArrayList<String> readDictionary(Context context) {
        ArrayList<String> list = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("dictionary.txt"), "UTF-8"), 800 * 1024);
            String line = "";

            while ((line = reader.readLine()) != null)
                list.add(line);

            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Joins the strings as double-quoted literals separated by commas in the set's iteration
     * order, e.g. {cat, act} gives "cat","act". An empty set gives an empty string. The
     * trailing-comma check strips the separator added after the last literal.
     */
    private static String joinQuoted(Set<String> literals) {
        Iterator<String> it = literals.iterator();
        String s = "";
        while (it.hasNext()){
            s += "\"" + it.next() + "\",";
        }

        if (s.length() > 0 && s.charAt(s.length()-1)==',') {
            s = s.substring(0, s.length()-1);
        }

        return s;
    }

    /**
     * True only when a ConnectivityManager exists and reports an active network that is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (manager != null)
        {
            activeNetworkInfo = manager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Works like readDictionary but reads keys.txt, with a smaller read buffer.
     */
    public static ArrayList<String> readKeys(Context context) {
        ArrayList<String> list = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("keys.txt"), "UTF-8"), 16 * 1024);
            String line = "";

            while ((line = reader.readLine()) != null)
                list.add(line);

            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }
}
