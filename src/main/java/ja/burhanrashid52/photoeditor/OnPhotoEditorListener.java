/*
 * Callback interface that PhotoEditor calls on each change. The count passed with add and remove
 * events is the size of its undo history after that change, with strokes counted alongside views.
 */
package ja.burhanrashid52.photoeditor;

import android.view.View;

/**
 * Hears what happens on the editor: a text asking to be edited, views added and removed (with the
 * count of added ones), and the start and end of a change by touch.
 */
public interface OnPhotoEditorListener {
    void onEditTextChangeListener(View rootView, String text, int colorCode);

    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(ViewType viewType, int numberOfAddedViews);

    void onStartViewChangeListener(ViewType viewType);

    void onStopViewChangeListener(ViewType viewType);
}
