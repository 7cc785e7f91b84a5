/*
 * Contract for the screen that WordSessionPresenter drives. The presenter pushes a loaded round's
 * tiles, score, elapsed time, found words and labels through these methods and toggles the busy
 * state around loading. For a finished round it reveals missed words with addWord(word, false)
 * before calling finishRound.
 */
package com.alrero.eachword.view;

import java.util.List;

public interface WordSessionView {
    void addWord(String word, boolean found);

    void setScore(int score);

    void finishRound();

    void setLoading(boolean loading);

    void setTitle(String title);

    void setTiles(String tiles);

    void checkGoal(List<String> foundWords);

    void setBusy(boolean busy);

    void setElapsedTime(int progress);

    void setFilteredWordList(List<String> words);

    void setFoundWordCount(int count);

    void setWordCountLabel(String label);
}
