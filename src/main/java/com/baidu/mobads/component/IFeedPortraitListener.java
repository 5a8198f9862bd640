/*
 * Callbacks for a finished video playback and for a playback error.
 */
package com.baidu.mobads.component;

public interface IFeedPortraitListener {
    public void playCompletion();

    public void playError();
}
