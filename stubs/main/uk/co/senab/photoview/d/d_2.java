/*
 * Stand-in for PhotoView's photo-tap listener under an obfuscated name (the app calls it as
 * uk.co.senab.photoview.d.d_2 with a(view, x, y)): handed on to PhotoView 1.2.4's
 * PhotoViewAttacher.OnPhotoTapListener.onPhotoTap.
 */
package uk.co.senab.photoview.d;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

public abstract class d_2 implements PhotoViewAttacher.OnPhotoTapListener {
    public abstract void a(View view, float x, float y);

    @Override
    public void onPhotoTap(View view, float x, float y) {
        a(view, x, y);
    }
}
