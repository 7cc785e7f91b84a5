/*
 * Stores game rounds in the rounds table of games.db. Its static helpers take the SQLiteDatabase
 * from the caller and convert between rows and GameRound. Word lists are joined with "," when
 * written and split on "," when read back.
 */
package com.alrero.eachword.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alrero.eachword.game.model.GameRound;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The saved rounds; word lists are stored joined with ","
 */
public class GameDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "rounds";

    public GameDatabase(Context context) {
        super(context, "games.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // readRound reads columns by index 0 to 5 in this order. Queries pass null columns, which
        // returns them in table order, so reordering this schema breaks reading.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, tiles TEXT, duration INTEGER, "
                + "finished INTEGER, all_words TEXT, user_words TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static List<String> split(String words) {
        // Splitting "cat,dog" gives a mutable list [cat, dog]. A word that contains a comma would
        // come back as two words.
        return new ArrayList<>(Arrays.asList(words.split(",")));
    }

    private static GameRound readRound(Cursor cursor) {
        GameRound round = new GameRound(cursor.getInt(0), cursor.getString(1), split(cursor.getString(4)));
        round.setDuration(cursor.getInt(2));
        round.setFinished(cursor.getInt(3));
        round.setUserWords(split(cursor.getString(5)));
        return round;
    }

    private static void update(int id, ContentValues values, SQLiteDatabase db) {
        // Changes only the columns in values. It does nothing when no row has that id.
        db.update(TABLE, values, "id=?", new String[]{String.valueOf(id)});
    }

    public static void insertRound(GameRound round, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("id", round.getId());
        values.put("tiles", round.getTiles());
        values.put("duration", round.getDuration());
        values.put("finished", round.getFinished());
        values.put("all_words", TextUtils.join(",", round.getAllWords()));
        values.put("user_words", TextUtils.join(",", round.getUserWords()));
        // An existing id has its row replaced, so this call both saves a new round and overwrites
        // an old one.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static GameRound getRound(int id, SQLiteDatabase db) {
        Cursor cursor = db.query(TABLE, null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        // Returns null when no row has the id. The cursor is closed in both cases.
        GameRound round = cursor.moveToFirst() ? readRound(cursor) : null;
        cursor.close();
        return round;
    }

    public static List<GameRound> getAllRounds(SQLiteDatabase db) {
        List<GameRound> rounds = new ArrayList<>();
        // Ordered by id descending, so the highest id comes first.
        Cursor cursor = db.query(TABLE, null, null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            rounds.add(readRound(cursor));
        }
        cursor.close();
        return rounds;
    }

    public static void updateUserWords(int id, List<String> userWords, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("user_words", TextUtils.join(",", userWords));
        update(id, values, db);
    }

    public static void updateTiles(int id, String tiles, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("tiles", tiles);
        update(id, values, db);
    }

    public static void updateDuration(int id, int seconds, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("duration", seconds);
        update(id, values, db);
    }

    public static void markFinished(int id, List<String> userWords, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("user_words", TextUtils.join(",", userWords));
        // The history adapter shows a round as finished only when this column is 1.
        values.put("finished", 1);
        update(id, values, db);
    }

    public static void deleteRound(int id, SQLiteDatabase db) {
        db.delete(TABLE, "id=?", new String[]{String.valueOf(id)});
    }

    public static void deleteAllRounds(SQLiteDatabase db) {
        db.delete(TABLE, null, null);
    }
}
