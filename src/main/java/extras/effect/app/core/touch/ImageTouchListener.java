/*
 * Pans and pinch-zooms an ImageView's picture by rewriting its image matrix on every touch event.
 * Each gesture starts from savedMatrix, copied when the gesture begins, and each move rebuilds
 * matrix from that copy. A move therefore applies the whole offset or scale since the gesture
 * began rather than adding to the last move. The mode field decides which gesture a move belongs
 * to.
 */
package extras.effect.app.core.touch;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves the touched ImageView's picture with one finger and scales it about the fingers' midpoint
 * with two, through the view's image matrix.
 */
public class ImageTouchListener implements View.OnTouchListener {
    public static final int NONE = 0;
    public static final int DRAG = 1;
    public static final int ZOOM = 2;

    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public int mode = NONE;
    public float startX, startY, midX, midY, oldDist;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first touch takes over the matrix the view shows now.
                if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
                    matrix.set(imageView.getImageMatrix());
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                }
                savedMatrix.set(matrix);
                startX = event.getX();
                startY = event.getY();
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Under 10 px apart no zoom starts and mode stays DRAG, which keeps a near-zero
                // divisor out of the scale ratio.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                } else if (mode == ZOOM && event.getPointerCount() > 1) {
                    // Fingers 100 px apart at the start and 150 px apart now give scale 1.5 about
                    // the saved midpoint.
                    float scale = spacing(event) / oldDist;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, midX, midY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture; moves do nothing until a new down or a
                // second finger.
                mode = NONE;
                break;
        }
        // The matrix is set after every event, and returning true keeps the rest of the touch
        // stream coming to this listener.
        imageView.setImageMatrix(matrix);
        return true;
    }

    /**
     * Straight-line distance between the first two pointers; the event must hold at least two.
     */
    public float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
