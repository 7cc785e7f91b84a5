/*
 * Single callback that BasePresenter.notifyComplete invokes.
 */
package com.alrero.eachword.view;

public interface CompletionListener {
    void onComplete();
}
