package com.mivorio.dev355241.app334141;

import android.widget.ImageView;

/**
 * A thumbnail to load: the view it goes into and the position whose icon it shows.
 */
final class ImageRequest {
    final ImageView imageView;
    final int position;

    ImageRequest(ImageView imageView, int position) {
        this.imageView = imageView;
        this.position = position;
    }
}
