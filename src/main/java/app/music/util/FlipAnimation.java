/*
 * Flips an image view around its horizontal axis by rotating a Camera about X, moving linearly
 * from a start angle to an end angle. The framework calls initialize before any
 * applyTransformation call, and initialize creates the Camera, so the camera field stays null
 * until the animation is started.
 */
package app.music.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class FlipAnimation extends Animation {
    public final float fromDegrees;
    public final float toDegrees;
    public final float pivotOffset;
    public Camera camera;
    public final ImageView imageView;

    public FlipAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY, ImageView imageView) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.imageView = imageView;
        // Width is read at construction. It is 0 if the view has not been laid out, which puts the
        // pivot on the view's left edge.
        pivotOffset = imageView.getWidth() / 2.0f;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend of the two angles; for example, from 0 to 180 at interpolatedTime 0.5 gives
        // 90 degrees.
        final float degrees = fromDegrees
                + ((toDegrees - fromDegrees) * interpolatedTime);
        final float x = pivotOffset;
        // Height is read on every frame, while the horizontal pivot was fixed when the animation
        // was constructed.
        final float y = imageView.getHeight() / 2.0f;
        final Camera camera = this.camera;
        final Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateX(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting the origin to the pivot before the rotation and back after it makes the flip
        // turn about the view's centre line rather than its top-left corner.
        matrix.preTranslate(-x, -y);
        matrix.postTranslate(x, y);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }
}
