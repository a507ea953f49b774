package com.synovan.alquran30juz;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Puts a screen's background image into its view.
 */
final class ImageLoader {

    static void loadBackground(ImageView imageView, Resources resources, int drawableId) {
        imageView.setImageDrawable(resources.getDrawable(drawableId));
    }
}
