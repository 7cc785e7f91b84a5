/*
 * Holds one round: its tiles, the full word list and the user's word list, plus duration, a
 * finished flag, bonus and score. A list holding a single empty string is read back as empty. The
 * word-count label hides the exact total until finished is 1. calculateScore passes the user words
 * and bonus to DictionaryAssets.scoreWords.
 */
package com.alrero.eachword.game.model;

import com.alrero.eachword.util2.DictionaryAssets;

import java.util.ArrayList;
import java.util.List;

public class GameRound {
    private Integer score;
    private Integer id;
    private String name;
    private String tiles;
    private Integer duration;
    private Integer finished;
    private Integer bonus;
    private List<String> allWords = null;
    private List<String> userWords = null;

    /**
     * Only score is set, so the setters must fill both lists and finished before the getters that
     * read them are called.
     */
    public GameRound() {
        score=0;
    }

    public List<String> getAllWords() {
        // A list holding a single empty string is treated as no words.
        if (allWords.size()==1 && allWords.get(0).isEmpty())
            return new ArrayList<>();
        return allWords;
    }

    /**
     * Finished rounds show the exact count. Otherwise 120 total and 30 user words give "50+", 120
     * and 60 give "100+", and 80 and 60 fall through to "80".
     */
    public String getWordCountLabel() {
        if (finished==1)
            return Integer.toString(getAllWords().size());
        if (allWords.size()>50 && userWords.size()<=50)
            return "50+";
        if (allWords.size()>100 && userWords.size()>50)
            return "100+";
        return Integer.toString(getAllWords().size());
    }

    public Integer getBonus() {
        return bonus;
    }

    public Integer getDuration() {
        return duration;
    }

    /**
     * Unboxes the id, so it throws if id was never set.
     */
    public int getId() {
        return id;
    }

    public Integer getFinished() {
        return finished;
    }

    public String getName() {
        return name;
    }

    public Integer getScore() {
        return score;
    }

    public String getTiles() {
        return tiles;
    }

    public List<String> getUserWords() {
        if (userWords.size()==1 && userWords.get(0).isEmpty())
            return new ArrayList<>();
        return userWords;
    }

    public int calculateScore() {
       // Uses the raw user list, not getUserWords, so a single empty string is passed through
       // unchanged.
       return DictionaryAssets.scoreWords(this.userWords,this.bonus);
    }

    public void setAllWords(List<String> allWords) {
        this.allWords = allWords;
    }

    public void setBonus(Integer bonus) {
        this.bonus = bonus;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFinished(Integer finished) {
        this.finished = finished;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setTiles(String tiles) {
        this.tiles = tiles;
    }

    public void setUserWords(List<String> userWords) {
        this.userWords = userWords;
    }

    /**
     * The name starts equal to the tiles, the counters start at zero, and userWords starts as a
     * new empty list.
     */
    public GameRound(int id, String tiles, List<String> allWords) {
        this.score=0;
        this.tiles = tiles;
        this.allWords=allWords;
        this.userWords=new ArrayList<>();
        this.id=id;
        this.name=tiles;
        this.duration=0;
        this.finished=0;
        this.bonus=0;
        this.score=0;
    }

    @Override
    public String toString() {
        return "EachWordGameRound{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", tiles='" + tiles + '\'' +
                ", duration=" + duration +
                ", isFinished=" + finished +
                ", bonus=" + bonus +
                ", score=" + score +
                ", allWords=" + allWords +
                ", userWords=" + userWords +
                '}';
    }
}
