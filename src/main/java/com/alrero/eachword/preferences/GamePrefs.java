/*
 * Offers typed getters and setters over a SharedPreferences passed in by the caller. Each setter
 * applies its change at once, and the change is written to disk asynchronously. Counters are
 * raised by reading the current value and writing it back plus one. Defaults are false or 0,
 * except that sound and voice default to on and the unfinished round id defaults to -1.
 */
package com.alrero.eachword.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Game settings and statistics, kept in the {@link #GAME_NAME} preferences
 */
public class GamePrefs {

    /**
     * AwardsAdapter opens the preferences file under this name to read the statistics.
     */
    public static final String GAME_NAME = "EachWord";

    /**
     * These strings are the stored keys. Renaming one makes the saved value unreachable, and its
     * getter then returns the default.
     */
    private static final String DICTIONARY_INSTALLED = "dictionary_installed";
    private static final String LAST_GAME_PLAY_DATE = "last_game_play_date";
    private static final String GAMES_PLAYED_TODAY = "games_played_today";
    private static final String LAST_GAME_ID = "last_game_id";
    private static final String LAST_UNFINISHED_GAME_ID = "last_unfinished_game_id";
    private static final String SOUND_ENABLED = "sound_enabled";
    private static final String VOICE_ENABLED = "voice_enabled";
    private static final String TTS_INFO_DISPLAYED = "tts_info_displayed";
    private static final String FULLSCREEN_ENABLED = "fullscreen_enabled";
    private static final String SAVE_GAME_DATA_COUNT = "save_game_data_count";
    private static final String TOTAL_GAMES_FINISHED = "total_games_finished";
    private static final String POINTS_SCORED = "points_scored";
    private static final String MAX_SCORE = "max_score";

    private final SharedPreferences preferences;

    public GamePrefs(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    private void putBoolean(String key, boolean value) {
        // apply makes the new value visible to readers of the same SharedPreferences right away,
        // even before it reaches disk.
        preferences.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean isDictionaryInstalled() {
        return preferences.getBoolean(DICTIONARY_INSTALLED, false);
    }

    public void setDictionaryInstalled(boolean installed) {
        putBoolean(DICTIONARY_INSTALLED, installed);
    }

    public long getLastGamePlayDate() {
        // Returns 0 until a date has been stored. The value keeps whatever unit the caller passed
        // to the setter.
        return preferences.getLong(LAST_GAME_PLAY_DATE, 0L);
    }

    public void setLastGamePlayDate(long date) {
        preferences.edit().putLong(LAST_GAME_PLAY_DATE, date).apply();
    }

    public int getGamesPlayedToday() {
        return preferences.getInt(GAMES_PLAYED_TODAY, 0);
    }

    public void incrementGamesPlayedToday() {
        // Read and write are separate calls. From 4 the stored value becomes 5.
        putInt(GAMES_PLAYED_TODAY, getGamesPlayedToday() + 1);
    }

    public void resetGamesPlayedToday() {
        putInt(GAMES_PLAYED_TODAY, 0);
    }

    public int getLastGameId() {
        return preferences.getInt(LAST_GAME_ID, 0);
    }

    public void setLastGameId(int id) {
        putInt(LAST_GAME_ID, id);
    }

    // -1 when there is no round to resume
    public int getLastUnfinishedGameId() {
        return preferences.getInt(LAST_UNFINISHED_GAME_ID, -1);
    }

    public void setLastUnfinishedGameId(int id) {
        putInt(LAST_UNFINISHED_GAME_ID, id);
    }

    public boolean isSoundEnabled() {
        return preferences.getBoolean(SOUND_ENABLED, true);
    }

    public void setSoundEnabled(boolean enabled) {
        putBoolean(SOUND_ENABLED, enabled);
    }

    public boolean isVoiceEnabled() {
        return preferences.getBoolean(VOICE_ENABLED, true);
    }

    public void setVoiceEnabled(boolean enabled) {
        putBoolean(VOICE_ENABLED, enabled);
    }

    public boolean isTtsInfoDisplayed() {
        return preferences.getBoolean(TTS_INFO_DISPLAYED, false);
    }

    public void setTtsInfoDisplayed(boolean displayed) {
        putBoolean(TTS_INFO_DISPLAYED, displayed);
    }

    public boolean isFullscreenEnabled() {
        return preferences.getBoolean(FULLSCREEN_ENABLED, false);
    }

    public int getSaveGameDataCount() {
        // AwardsAdapter compares this count with the saved-games award threshold.
        return preferences.getInt(SAVE_GAME_DATA_COUNT, 0);
    }

    public void incrementSaveGameDataCount() {
        putInt(SAVE_GAME_DATA_COUNT, getSaveGameDataCount() + 1);
    }

    public int getTotalGamesFinished() {
        return preferences.getInt(TOTAL_GAMES_FINISHED, 0);
    }

    public void incrementTotalGamesFinished() {
        putInt(TOTAL_GAMES_FINISHED, getTotalGamesFinished() + 1);
    }

    public int getPointsScored() {
        return preferences.getInt(POINTS_SCORED, 0);
    }

    public void addPointsScored(int points) {
        // Adds to the running total. A negative argument lowers it, and the int sum is not checked
        // for overflow.
        putInt(POINTS_SCORED, getPointsScored() + points);
    }

    public int getMaxScore() {
        return preferences.getInt(MAX_SCORE, 0);
    }

    // keeps the highest score only
    public void updateMaxScore(int score) {
        // An equal score writes nothing.
        if (score > getMaxScore()) {
            putInt(MAX_SCORE, score);
        }
    }
}
