/*
 * Restores a saved word round from the game database, pushes its state into a WordSessionView, and
 * keeps an elapsed counter running. setView must come before start and before the timer ticks,
 * because both call the view directly. start loads the round by id and fills the view. It then
 * either replays a finished round by revealing the unfound words or starts the timer. Each tick
 * increments progress and writes it back as the round's duration. startTimer has an effect only
 * after start and while wordsPrepared is false.
 */
package com.alrero.eachword.wordsession;

import android.database.sqlite.SQLiteDatabase;

import com.alrero.eachword.database.GameDatabase;
import com.alrero.eachword.game.model.GameRound;
import com.alrero.eachword.view.WordSessionView;
import com.alrero.eachword.util.ElapsedTimer;

import java.util.List;

public class WordSessionPresenter {

    /**
     * Null until setView is called; the tick listener and start dereference it without a check.
     */
    private WordSessionView view = null;
    private ElapsedTimer timer;
    private SQLiteDatabase database;
    private boolean wordsPrepared;
    private int wordListId;
    private boolean loading = false;
    /**
     * Elapsed count in ticks, seeded from the saved duration so that a resumed round carries on
     * from where it stopped.
     */
    private int progress = 0;
    private int foundWordCount;
    /**
     * Set by start; until then startTimer does nothing.
     */
    private boolean started;
    private List<String> words;
    private List<String> filteredWords;
    GameRound savedSession;

    public WordSessionPresenter() {
        timer = new ElapsedTimer(1000L);
        timer.addTickListener(new ElapsedTimer.TickListener() {
            @Override
            public void onTick(long elapsedTime) {
                // The counter drives the value, not the elapsedTime argument, so each tick adds
                // exactly one. For example, a saved duration of 42 becomes 43 and is written to
                // the database.
                view.setElapsedTime(++progress);
                GameDatabase.updateDuration(wordListId, progress, database);
            }
        });
    }

    public List<String> getFilteredWords() {
        return filteredWords;
    }

    public int getProgress() {
        return progress;
    }

    public int getWordListId() {
        return wordListId;
    }

    public List<String> getWords() {
        return words;
    }

    public GameRound getSavedSession() {
        return savedSession;
    }

    public ElapsedTimer getTimer() {
        return timer;
    }

    public void start(int wordListId, SQLiteDatabase database) {
        // loading is true only while this call's body runs, so the guard turns away only a nested
        // call made from a view callback.
        if (loading) return;

        this.database = database;
        loading = true;
        this.wordListId = wordListId;
        view.setBusy(true);
        savedSession = GameDatabase.getRound(wordListId, this.database);
        filteredWords = savedSession.getUserWords();
        words = savedSession.getAllWords();
        progress = savedSession.getDuration();
        view.setElapsedTime(progress);
        view.setFilteredWordList(filteredWords);
        view.setWordCountLabel(savedSession.getWordCountLabel());
        foundWordCount = filteredWords.size();
        view.setFoundWordCount(foundWordCount);
        view.setTiles(savedSession.getTiles());
        view.setScore(savedSession.calculateScore());
        view.setTitle("");

        loading = false;
        started = true;

        // For a finished round, every word not in filteredWords is added as missed; e.g. words
        // [at, eat, tea] with [eat] found adds at and tea. Setting wordsPrepared keeps later
        // startTimer calls idle.
        if (savedSession.getFinished() == 1) {
            view.setLoading(false);
            for (String word: words) {
                if (!filteredWords.contains(word)){
                    view.addWord(word, false);
                }
            }
            view.finishRound();
            wordsPrepared = true;
        } else {
            wordsPrepared = false;
            this.startTimer();
        }
        // Runs for both finished and unfinished rounds, with the found words.
        view.checkGoal(filteredWords);
        view.setBusy(false);
    }

    public void startTimer() {
        if (!wordsPrepared && started)
            timer.start();
    }

    public void setView(WordSessionView view) {
        this.view = view;
    }

    /**
     * Setting this to true keeps startTimer from restarting the timer, as happens for a finished
     * round.
     */
    public void setWordsPrepared(boolean wordsPrepared) {
        this.wordsPrepared = wordsPrepared;
    }

    public void setFilteredWords(List<String> filteredWords) {
        this.filteredWords = filteredWords;
    }

    public void stopTimer() {
        timer.stop();
    }
}
