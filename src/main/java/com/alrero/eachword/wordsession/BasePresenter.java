/*
 * Minimal presenter base that holds a completion listener and the injected GamePrefs.
 * notifyComplete forwards to the listener, so setListener must run first or the call throws a
 * NullPointerException.
 */
package com.alrero.eachword.wordsession;

import com.alrero.eachword.preferences.GamePrefs;
import com.alrero.eachword.view.CompletionListener;

public class BasePresenter {

    private CompletionListener listener;

    /**
     * Package-private so that BasePresenterInjector can assign it.
     */
    GamePrefs config;

    public void notifyComplete() {
        listener.onComplete();
    }

    public void setListener(CompletionListener listener) {
        this.listener = listener;
    }

    public void reset() {}
}
