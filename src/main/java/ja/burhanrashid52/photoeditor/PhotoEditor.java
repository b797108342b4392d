/*
 * Keeps one undo history, addedViews, that mixes overlay Views and drawing strokes in the order
 * they were made, and a redo list, redoViews, for what undo took back. Views enter through
 * addView, which centres them, tags them with their ViewType and attaches a TouchHandler. Strokes
 * enter when DrawingView calls back onStrokeFinished, because the constructor registers this
 * object as its listener. undo and redo move the last item between the two lists and detach or
 * reattach it on the PhotoEditorView or its stroke list. saveAsFile draws the whole
 * PhotoEditorView into a bitmap and writes it out.
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits the picture of a PhotoEditorView: brush strokes and eraser strokes on its drawing layer,
 * and texts, emoji and bitmaps added on top, which move, scale and rotate under touch. Undo and
 * redo take back and restore the last added view or stroke.
 */
public class PhotoEditor implements PhotoEditorView.DrawingView.StrokeListener {
    private final Context context;
    private final PhotoEditorView parentView;
    private final PhotoEditorView.DrawingView drawingView;
    /**
     * When false, two-finger gestures on TEXT views still rotate them but leave their scale alone.
     * Images and emoji always scale.
     */
    private final boolean isTextPinchZoomable;
    /** Views and strokes in the order they were added. */
    private final List<Object> addedViews = new ArrayList<>();
    /**
     * Items taken back by undo, with the last one taken at the end. Any new view or stroke empties
     * this list, so redo only replays an unbroken run of undos.
     */
    private final List<Object> redoViews = new ArrayList<>();
    private OnPhotoEditorListener onPhotoEditorListener;

    private PhotoEditor(Builder builder) {
        context = builder.context;
        parentView = builder.parentView;
        drawingView = parentView.drawingView;
        // DrawingView calls its listener without a null check, so the listener is set here, before
        // anything can enable drawing.
        drawingView.listener = this;
        isTextPinchZoomable = builder.isTextPinchZoomable;
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener onPhotoEditorListener) {
        this.onPhotoEditorListener = onPhotoEditorListener;
    }

    public void addImage(Bitmap desiredImage) {
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(desiredImage);
        addView(imageView, ViewType.IMAGE);
    }

    public void addText(String text, TextViewStyler styler) {
        TextView textView = new TextView(context);
        textView.setText(text);
        // The size is in sp and is set before the styler runs, so a styler can override it.
        textView.setTextSize(32);
        if (styler != null) {
            styler.applyStyles(textView);
        }
        addView(textView, ViewType.TEXT);
    }

    public void editText(View view, String inputText, TextViewStyler styler) {
        // Only texts still in the undo history are changed. A text that was undone, cleared by a
        // save, or never added is left as it is.
        if (view instanceof TextView && addedViews.contains(view)) {
            ((TextView) view).setText(inputText);
            if (styler != null) {
                styler.applyStyles((TextView) view);
            }
        }
    }

    public void addEmoji(String emojiName) {
        TextView emojiView = new TextView(context);
        emojiView.setText(emojiName);
        emojiView.setTextSize(56);
        addView(emojiView, ViewType.EMOJI);
    }

    private void addView(View view, ViewType viewType) {
        // Adding a view turns brush mode off, so the next touch reaches the overlays instead of
        // starting a stroke. setBrushDrawingMode(true) turns drawing back on.
        drawingView.enabled = false;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The tag is how undo and redo later recover the type they report.
        view.setTag(viewType);
        view.setOnTouchListener(new TouchHandler(viewType));
        parentView.addView(view, params);
        addedViews.add(view);
        // A new item makes the redo history meaningless, so it is emptied.
        redoViews.clear();
        if (onPhotoEditorListener != null) {
            onPhotoEditorListener.onAddViewListener(viewType, addedViews.size());
        }
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        drawingView.enabled = brushDrawingMode;
        // Either way the brush leaves eraser mode; brushEraser is the only way into it.
        drawingView.eraser = false;
    }

    /** The brush size in pixels. */
    public void setBrushSize(float size) {
        drawingView.size = size;
    }

    /** The brush opacity from 0 to 100. */
    public void setOpacity(int opacity) {
        // Maps 0..100 to an alpha of 0..255 and truncates: 100 gives 255, and 50 gives 127.5,
        // which becomes 127. DrawingView reads the value when a stroke begins, so it applies from
        // the next stroke.
        drawingView.opacity = (int) (opacity / 100.0 * 255.0);
    }

    public void setBrushColor(int color) {
        drawingView.color = color;
    }

    public void brushEraser() {
        drawingView.enabled = true;
        drawingView.eraser = true;
    }

    @Override
    public void onStrokeStarted() {
        if (onPhotoEditorListener != null) {
            onPhotoEditorListener.onStartViewChangeListener(ViewType.BRUSH_DRAWING);
        }
    }

    @Override
    public void onStrokeFinished(PhotoEditorView.DrawingView.Stroke stroke) {
        // DrawingView has already added the stroke to its own list. It is recorded here only so
        // that undo keeps one order for strokes and views.
        addedViews.add(stroke);
        redoViews.clear();
        if (onPhotoEditorListener != null) {
            onPhotoEditorListener.onStopViewChangeListener(ViewType.BRUSH_DRAWING);
            onPhotoEditorListener.onAddViewListener(ViewType.BRUSH_DRAWING, addedViews.size());
        }
    }

    public boolean undo() {
        if (addedViews.isEmpty()) {
            return false;
        }
        // Takes the most recent item of either kind, so views and strokes undo in one interleaved
        // order.
        Object last = addedViews.remove(addedViews.size() - 1);
        redoViews.add(last);
        ViewType viewType = detach(last);
        if (onPhotoEditorListener != null) {
            onPhotoEditorListener.onRemoveViewListener(viewType, addedViews.size());
        }
        return true;
    }

    public boolean redo() {
        if (redoViews.isEmpty()) {
            return false;
        }
        Object last = redoViews.remove(redoViews.size() - 1);
        addedViews.add(last);
        ViewType viewType;
        if (last instanceof View) {
            // A view comes back on top of its siblings, with the layout params it kept while
            // detached, and with its translation, scale and rotation unchanged.
            parentView.addView((View) last);
            viewType = (ViewType) ((View) last).getTag();
        } else {
            // The stroke goes back at the end of the list, which is where it was removed from: any
            // stroke drawn after it came later in addedViews and was undone first.
            drawingView.strokes.add((PhotoEditorView.DrawingView.Stroke) last);
            drawingView.invalidate();
            viewType = ViewType.BRUSH_DRAWING;
        }
        if (onPhotoEditorListener != null) {
            onPhotoEditorListener.onAddViewListener(viewType, addedViews.size());
        }
        return true;
    }

    private ViewType detach(Object item) {
        if (item instanceof View) {
            parentView.removeView((View) item);
            return (ViewType) ((View) item).getTag();
        }
        // remove(Object) drops the first equal entry. Stroke does not override equals, so that
        // entry is this exact stroke.
        drawingView.strokes.remove(item);
        drawingView.invalidate();
        return ViewType.BRUSH_DRAWING;
    }

    /** True when nothing was added or taken back, so there is nothing to lose. */
    public boolean isCacheEmpty() {
        return addedViews.isEmpty() && redoViews.isEmpty();
    }

    /**
     * Writes the edited picture as a PNG to imagePath and reports the path, or the failure.
     */
    public void saveAsFile(String imagePath, SaveSettings saveSettings, OnSaveListener onSaveListener) {
        try {
            // The bitmap matches the view's current size. A view not yet laid out has a width of
            // 0, which makes createBitmap throw, and the failure then goes to onFailure.
            Bitmap bitmap = Bitmap.createBitmap(parentView.getWidth(), parentView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The white fill goes under everything, so pixels that the picture, the strokes and
            // the overlays leave clear are saved as white.
            if (!saveSettings.isTransparencyEnabled()) {
                canvas.drawColor(Color.WHITE);
            }
            // Draws the source image, the stroke layer and all overlays in their current z-order,
            // including the moves, scales and rotations applied by touch.
            parentView.draw(canvas);
            // try-with-resources closes the stream even if compress throws. PNG is lossless, so
            // the quality of 100 has no effect.
            try (FileOutputStream out = new FileOutputStream(imagePath)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Clearing happens only after the file is written. The views leave the screen, the
            // strokes leave the drawing, and both histories are emptied, so nothing from before
            // the save can be undone.
            if (saveSettings.isClearViewsEnabled()) {
                for (Object item : addedViews) {
                    detach(item);
                }
                addedViews.clear();
                redoViews.clear();
            }
            onSaveListener.onSuccess(imagePath);
        } catch (Exception e) {
            onSaveListener.onFailure(e);
        }
    }

    public interface OnSaveListener {
        void onSuccess(String imagePath);

        void onFailure(Exception exception);
    }

    /**
     * Moves an added view with one finger, scales and rotates it with two, and reports a tap on a
     * text as a request to edit it.
     */
    private class TouchHandler extends MultiTouchHandler.MultiTouchAdapter implements View.OnTouchListener {
        /**
         * Each added view gets its own handler, with its own detector and its own drag state.
         */
        private final MultiTouchHandler detector = new MultiTouchHandler(this);
        private final ViewType viewType;
        /**
         * The detector's move vector from the previous two-finger step, used as the reference for
         * the next rotation.
         */
        private final Vector2D previousSpan = new Vector2D();
        /**
         * Raw screen coordinates. lastX and lastY come from the previous event and drive dragging;
         * downX and downY come from the first touch and are used to detect a tap.
         */
        private float lastX, lastY, downX, downY;

        TouchHandler(ViewType viewType) {
            this.viewType = viewType;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The detector is given every event before the switch below reads isGesturing.
            detector.onTouch(view, event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getRawX();
                    downY = lastY = event.getRawY();
                    // Raises the touched view above its siblings in the parent. This changes the
                    // drawing order but not the undo order.
                    view.bringToFront();
                    if (onPhotoEditorListener != null) {
                        onPhotoEditorListener.onStartViewChangeListener(viewType);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While the detector reports a gesture, the view is not dragged. The last
                    // position is still updated below, so the view does not jump when only one
                    // finger stays down.
                    if (!detector.isGesturing()) {
                        // Raw coordinates are used because the translation moves the view under
                        // the finger, and view-local coordinates would move with it. For example,
                        // a last raw X of 100 and a new one of 112 add 12 to translationX.
                        view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                        view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (onPhotoEditorListener != null) {
                        onPhotoEditorListener.onStopViewChangeListener(viewType);
                        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
                        // A tap is an UP within touch slop of the DOWN on both axes. With a slop
                        // of 8 px, ending 5 px right and 3 px down counts as a tap, and ending 9
                        // px right counts as a drag. This check runs only when a listener is set.
                        boolean tapped = Math.abs(event.getRawX() - downX) < slop && Math.abs(event.getRawY() - downY) < slop;
                        if (tapped && viewType == ViewType.TEXT) {
                            // Only addText creates TEXT views, and they are TextViews.
                            TextView textView = (TextView) view;
                            onPhotoEditorListener.onEditTextChangeListener(textView, textView.getText().toString(), textView.getCurrentTextColor());
                        }
                    }
                    break;
            }
            // Always consumes the event, so the view keeps receiving the rest of the gesture.
            return true;
        }

        @Override
        public boolean onStart(View view, MultiTouchHandler detector) {
            // Seeds the rotation reference at the start of the gesture, so the first onMove turns
            // the view only by the motion since then.
            previousSpan.set(detector.getMoveVector());
            return true;
        }

        @Override
        public boolean onMove(View view, MultiTouchHandler detector) {
            if (viewType != ViewType.TEXT || isTextPinchZoomable) {
                // The factor multiplies onto the current scale, so steps of 1.5 and then 1.2 give
                // a scale of 1.8.
                float scale = detector.getScale();
                view.setScaleX(view.getScaleX() * scale);
                view.setScaleY(view.getScaleY() * scale);
            }
            Vector2D current = new Vector2D();
            current.set(detector.getMoveVector());
            // The previous vector is copied before previousSpan is overwritten with the current
            // one, which then becomes the reference for the next step.
            Vector2D previous = new Vector2D();
            previous.set(previousSpan);
            previousSpan.set(current);
            // Rotation accumulates in degrees, the unit that setRotation uses.
            view.setRotation(view.getRotation() + Vector2D.angleBetween(previous, current));
            return true;
        }
    }

    public static class Builder {
        private final Context context;
        private final PhotoEditorView parentView;
        /**
         * Text scales with pinch unless the caller turns this off.
         */
        private boolean isTextPinchZoomable = true;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.context = context;
            this.parentView = photoEditorView;
        }

        public Builder setPinchTextScalable(boolean textPinchZoomable) {
            isTextPinchZoomable = textPinchZoomable;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }
}
