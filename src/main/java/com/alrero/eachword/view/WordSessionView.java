package com.alrero.eachword.view;

import java.util.List;

public interface WordSessionView {
    void addWord(String word, boolean active);

    void setWordCount(int score);

    void finishLoading();

    void setLoading(boolean loading);

    void setTitle(String title);

    void setSubtitle(String s);

    void setWords(List<String> words);

    void setBusy(boolean b);

    void setElapsedTime(int progress);

    void setFilteredWordList(List<String> words);

    void setTotalWords(int totalWords);

    void setMessage(String message);
}
