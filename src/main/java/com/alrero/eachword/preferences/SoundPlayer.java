package com.alrero.eachword.preferences;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the game's sounds while sound is enabled in {@link GamePrefs}
 * <br>
 * 0 = word found, 1 = wrong word, 2 = game over
 */
public class SoundPlayer {

    /**
     * Indexed by the sound number in the class comment: 0, 1 or 2. Any other number throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] TONES = {
            ToneGenerator.TONE_PROP_ACK,
            ToneGenerator.TONE_PROP_NACK,
            ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD
    };
    private static final int DURATION_MILLIS = 200;

    private final GamePrefs settings;
    private ToneGenerator toneGenerator;

    public SoundPlayer(Context context, GamePrefs settings) {
        this.settings = settings;
    }

    public void playSound(int sound) {
        if (!settings.isSoundEnabled()) {
            return;
        }
        // Created on the first sound played while sound is on, so a muted game never holds a
        // generator; after release() the next sound creates a new one.
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }
        toneGenerator.startTone(TONES[sound], DURATION_MILLIS);
    }

    // lets the tone generator go when the screen that plays the sounds closes
    public void release() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
