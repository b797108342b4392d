/*
 * A FrameLayout that stacks, from bottom to top, a FIT_CENTER ImageView for the picture, a
 * full-size DrawingView for strokes, and whatever PhotoEditor adds later. DrawingView keeps its
 * brush settings in package-visible fields that PhotoEditor writes directly. When a stroke is
 * finished, DrawingView records it in its own list and then hands it to its listener, which uses
 * it for the undo history.
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture being edited (getSource()) under a drawing layer for brush strokes; the views that
 * PhotoEditor adds go on top of both.
 */
public class PhotoEditorView extends FrameLayout {
    private final ImageView source;
    /**
     * Package-private so that PhotoEditor can reach it directly.
     */
    final DrawingView drawingView;

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        source = new ImageView(context);
        source.setScaleType(ImageView.ScaleType.FIT_CENTER);
        drawingView = new DrawingView(context);
        addView(source, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the source, so strokes draw above the picture.
        addView(drawingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getSource() {
        return source;
    }

    /**
     * Draws strokes while enabled. An eraser stroke clears what the strokes before it drew.
     */
    static class DrawingView extends View {
        interface StrokeListener {
            void onStrokeStarted();

            void onStrokeFinished(Stroke stroke);
        }

        static class Stroke {
            final Path path = new Path();
            /**
             * The paint is fixed when the stroke begins, so later changes to brush settings never
             * alter strokes already drawn.
             */
            final Paint paint;

            Stroke(Paint paint) {
                this.paint = paint;
            }
        }

        final List<Stroke> strokes = new ArrayList<>();
        /**
         * Starts false. While it is false the view declines touches, so they reach the views
         * beneath it.
         */
        boolean enabled;
        boolean eraser;
        float size = 25f;
        int opacity = 255;
        int color = Color.BLACK;
        StrokeListener listener;
        /**
         * The stroke between DOWN and UP; null at other times. It is not yet in strokes while it
         * is being drawn.
         */
        private Stroke current;

        DrawingView(Context context) {
            super(context);
        }

        private Paint newPaint() {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(size);
            if (eraser) {
                // CLEAR removes pixels inside the offscreen layer made by onDraw, so colour and
                // alpha do not matter for the eraser.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                paint.setColor(color);
                paint.setAlpha(opacity);
            }
            return paint;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!enabled) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    current = new Stroke(newPaint());
                    current.path.moveTo(event.getX(), event.getY());
                    // listener is called without a null check, so it must be set before enabled
                    // can become true.
                    listener.onStrokeStarted();
                    break;
                case MotionEvent.ACTION_MOVE:
                    current.path.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    current.path.lineTo(event.getX(), event.getY());
                    // The stroke is added to strokes before the callback, so the listener receives
                    // a stroke that is already part of the drawing.
                    strokes.add(current);
                    listener.onStrokeFinished(current);
                    current = null;
                    break;
            }
            // Redraws on every event, so the path follows the finger.
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // All strokes draw into one offscreen layer. An eraser stroke therefore clears only
            // strokes drawn before it, and the picture in source below stays visible.
            int layer = canvas.saveLayer(null, null);
            for (Stroke stroke : strokes) {
                canvas.drawPath(stroke.path, stroke.paint);
            }
            if (current != null) {
                canvas.drawPath(current.path, current.paint);
            }
            // Composites the layer, with any erased areas, back onto the view.
            canvas.restoreToCount(layer);
        }
    }
}
