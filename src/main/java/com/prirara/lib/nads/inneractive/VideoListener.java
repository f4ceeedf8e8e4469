/*
 * Forwards video playback events from the Inneractive SDK to the owning VideoAdHost's adListener
 * for its currentAd. Progress updates are ignored, and player errors become a generic error.
 */
package com.prirara.lib.nads.inneractive;

import com.fyber.inneractive.sdk.external.VideoContentListener;

class VideoListener implements VideoContentListener {
    final VideoAdHost owner;

    VideoListener(VideoAdHost owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onProgress(int i, int i2) {

    }

    @Override
    public void onCompleted() {
        owner.adListener.onVideoCompleted(owner.currentAd);
    }

    @Override
    public void onPlayerError() {
        owner.adListener.onError(owner.currentAd, "show ad failed!", null);
    }
};
