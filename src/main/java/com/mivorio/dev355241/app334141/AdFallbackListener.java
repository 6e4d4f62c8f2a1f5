package com.mivorio.dev355241.app334141;

import android.view.View;

/**
 * Lets an ad panel ask for the next network after its own ad fails.
 */
public interface AdFallbackListener {
    void resetFallbackIndex();

    void loadNextFallbackNetwork(View view);
}
