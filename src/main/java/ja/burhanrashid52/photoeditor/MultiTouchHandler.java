/*
 * Tracks a two-finger gesture from the MotionEvents a view passes to onTouch and reports its
 * start, moves and end to an OnMultiTouchListener. onTouch picks a primary and a secondary pointer
 * id and keeps a copy of the event where the gesture began. Each updateVectors call measures the
 * current event against that copy to get the vector between the pointers, its midpoint and a scale
 * factor, which the listener reads through the getters while its callbacks run. Lengths and scale
 * are cached lazily with -1 as the "not computed" mark, and reset clears the event copies and
 * pointer ids.
 */
package ja.burhanrashid52.photoeditor;

import android.view.MotionEvent;
import android.view.View;

class MultiTouchHandler {
    /**
     * Receives onStart, onMove and onEnd; the result of onStart decides whether the gesture counts
     * as started.
     */
    private final OnMultiTouchListener listener;

    /**
     * A single shared instance that each update overwrites with the current vector from primary to
     * secondary pointer, so a caller holding it sees later values.
     */
    private Vector2D moveVector;
    /**
     * startEvent is the reference the vectors are measured from, and prevEvent is the last event
     * given to updateVectors; both are copies from MotionEvent.obtain and are recycled before
     * being replaced or dropped.
     */
    private MotionEvent startEvent, prevEvent;

    private float focusX, focusY;
    private float startVectorX, startVectorY;
    private float currentVectorX, currentVectorY;
    /**
     * -1 means "not computed yet"; updateVectors sets these two and scale back to -1 for every new
     * event.
     */
    private float currentLength, startLengthCache;
    private float scale;
    private float currentPressure, startPressure;
    private long timeDelta;

    private int primaryPointerId, secondaryPointerId;
    /**
     * reset does not clear primaryIsFirst, which decides which old id stays primary when a third
     * finger lands mid-gesture; once invalid is set, onTouch ignores events until the next
     * ACTION_DOWN.
     */
    private boolean primaryIsFirst, started, invalid;

    MultiTouchHandler(OnMultiTouchListener listener) {
        this.listener = listener;
        moveVector = new Vector2D();
    }

    // Returns the index of the first pointer that is neither the pointer with id1 nor the index id2, or -1.
    private int findThirdPointerIndex(MotionEvent e, int id1, int id2) {
        int thirdIndex = 0;

        int pointerCount = e.getPointerCount();
        int firstPrefId = e.findPointerIndex(id1);
        while (thirdIndex < pointerCount) {
            // Example: with three pointers, id1 at index 0 and id2 = 1, the result is index 2;
            // with two pointers both are excluded, the loop runs out and -1 is returned.
            if (thirdIndex != id2 && thirdIndex != firstPrefId) {
                break;
            }
            thirdIndex++;
        }

        if (thirdIndex >= pointerCount) {
            thirdIndex = -1;
        }

        return thirdIndex;
    }

    private float getCurrentLength() {
        float length = currentLength;
        if (length == -1f) {
            // Example: a vector of (30, 40) gives length 50, which is reused until the next update
            // clears the cache.
            length = (float) Math.sqrt(currentVectorX * currentVectorX +
                    currentVectorY * currentVectorY);
            currentLength = length;
        }
        return length;
    }

    private float getStartLength() {
        float length = startLengthCache;
        if (length == -1f) {
            length = (float) Math.sqrt(startVectorX * startVectorX +
                    startVectorY * startVectorY);
            startLengthCache = length;
        }
        return length;
    }

    private void reset() {
        if (startEvent != null) {
            startEvent.recycle();
            startEvent = null;
        }
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        started = false;
        primaryPointerId = secondaryPointerId = -1;
        invalid = false;
    }

    private void updateVectors(final View v, final MotionEvent event) {
        if (prevEvent != null) {
            prevEvent.recycle();
        }
        prevEvent = MotionEvent.obtain(event);

        // Clearing the caches here makes the lazy getters recompute against this event instead of
        // returning values from the previous one.
        currentLength = startLengthCache = scale = -1f;
        moveVector.set(0, 0);

        final MotionEvent startEvent = this.startEvent;
        // Precondition: startEvent is non-null, since onTouch sets it on each path before calling
        // this method.
        int startDownPrefId = startEvent.findPointerIndex(primaryPointerId);
        int startDownSecdId = startEvent.findPointerIndex(secondaryPointerId);
        int curDownFirstId = event.findPointerIndex(primaryPointerId);
        int curDownSecdId = event.findPointerIndex(secondaryPointerId);
        // If a tracked pointer is missing from either event the measurements have no meaning, so
        // the gesture is marked invalid and the listener gets onEnd if the gesture had begun.
        if (startDownPrefId < 0 || startDownSecdId < 0 ||
                curDownFirstId < 0 || curDownSecdId < 0) {
            invalid = true;
            if (started) {
                listener.onEnd(v, this);
            }
            return;
        }

        float x0 = startEvent.getX(startDownPrefId);
        float y0 = startEvent.getY(startDownPrefId);
        float rawX1 = startEvent.getX(startDownSecdId);
        float rawY1 = startEvent.getY(startDownSecdId);
        float x2 = event.getX(curDownFirstId);
        float y2 = event.getY(curDownFirstId);
        float rawX3 = event.getX(curDownSecdId);
        float rawY3 = event.getY(curDownSecdId);
        // Vector from the primary to the secondary pointer in the current event.
        float x1 = rawX3 - x2;
        float y1 = rawY3 - y2;
        moveVector.set(x1, y1);
        startVectorX = rawX1 - x0;
        startVectorY = rawY1 - y0;
        currentVectorX = x1;
        currentVectorY = y1;
        // Midpoint of the current pointers: primary at (100, 200) and secondary at (300, 200) give
        // vector (200, 0) and focus (200, 200).
        focusX = x2 + x1 * 0.5f;
        focusY = y2 + y1 * 0.5f;

        timeDelta = event.getEventTime() - startEvent.getEventTime();
        // The two pointers' pressures are summed so onTouch can compare the total now with the
        // total at the reference event.
        currentPressure = event.getPressure(curDownFirstId) + event.getPressure(curDownSecdId);
        startPressure = startEvent.getPressure(startDownPrefId) +
                startEvent.getPressure(startDownSecdId);
    }

    Vector2D getMoveVector() {
        return moveVector;
    }

    float getFocusX() {
        return focusX;
    }

    float getFocusY() {
        return focusY;
    }

    /**
     * Ratio of the current to the starting distance between the pointers: 100 at start and 150 now
     * gives 1.5. A zero start length gives Infinity or NaN under float division. The value is
     * cached until the next update.
     */
    public float getScale() {
        float value = this.scale;
        if (value == -1f) {
            value = getCurrentLength() / getStartLength();
            this.scale = value;
        }
        return value;
    }

    /**
     * True from a start the listener accepted until the next reset.
     */
    boolean isGesturing() {
        return started;
    }

    boolean onTouch(View view, MotionEvent e) {
        final int action = e.getActionMasked();
        boolean handled = true;

        // A first finger begins from a clean state. This is the only way out of the invalid state,
        // because every other path returns before it can reach a reset.
        if (action == MotionEvent.ACTION_DOWN) {
            reset();
        }
        // Returning false tells the caller that the event was not consumed.
        if (invalid) {
            return false;
        }

        if (!started) {
            switch(action) {
                case MotionEvent.ACTION_DOWN:
                    primaryPointerId = e.getPointerId(0);
                    primaryIsFirst = true;
                    break;
                case MotionEvent.ACTION_UP:
                    reset();
                    break;
                // A second finger starts the gesture. This event becomes the reference and the new
                // pointer becomes secondary. If the remembered primary is gone, or is the new
                // pointer itself, another pointer takes its place.
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (startEvent != null) {
                        startEvent.recycle();
                    }
                    startEvent = MotionEvent.obtain(e);
                    timeDelta = 0;

                    int idx = e.getActionIndex();
                    int firstPrefId = e.findPointerIndex(primaryPointerId);
                    secondaryPointerId = e.getPointerId(idx);
                    if (firstPrefId < 0 || firstPrefId == idx) {
                        primaryPointerId = e.getPointerId(findThirdPointerIndex(e,
                                secondaryPointerId, -1));
                    }
                    primaryIsFirst = false;

                    updateVectors(view, e);
                    started = listener.onStart(view, this);
                    break;
                default:
                    break;
            }
        } else {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    updateVectors(view, e);
                    // Moves are reported only while the summed pressure stays above 67% of its
                    // starting value; 1.0 at start and 0.6 now gives a ratio of 0.6, so the move
                    // is skipped.
                    if (currentPressure / startPressure > 0.67f) {
                        // A true result moves the reference to this event, so later vectors and
                        // scale are measured from here and not from where the gesture began.
                        if (listener.onMove(view, this)) {
                            startEvent.recycle();
                            startEvent = MotionEvent.obtain(e);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    listener.onEnd(view, this);
                    reset();
                    break;
                // When the last finger lifts, state is cleared without an onEnd call.
                case MotionEvent.ACTION_UP:
                    reset();
                    break;
                // Another finger ends the current gesture and starts a new one with the new
                // pointer as secondary. The kept primary is the old primary if primaryIsFirst is
                // set, otherwise the old secondary.
                case MotionEvent.ACTION_POINTER_DOWN:
                    listener.onEnd(view, this);

                    // The ids are saved first because reset sets both to -1.
                    int primaryId = this.primaryPointerId;
                    int secondaryId = secondaryPointerId;
                    reset();
                    startEvent = MotionEvent.obtain(e);
                    primaryPointerId = primaryIsFirst ? primaryId : secondaryId;

                    secondaryPointerId = e.getPointerId(e.getActionIndex());
                    primaryIsFirst = false;
                    if (e.findPointerIndex(primaryPointerId) < 0 ||
                            primaryPointerId == secondaryPointerId) {
                        primaryPointerId = e.getPointerId(
                                findThirdPointerIndex(e, secondaryPointerId, -1));
                    }

                    updateVectors(view, e);
                    started = listener.onStart(view, this);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    int pointerCount = e.getPointerCount();
                    boolean removed = false;
                    int pid = e.getPointerId(e.getActionIndex());

                    // With more than two fingers, lifting a tracked pointer hands its role to
                    // another remaining pointer and restarts the gesture; lifting an untracked
                    // pointer only moves the reference.
                    if (pointerCount > 2) {
                        int newPrimaryId = primaryPointerId;
                        if (pid == primaryPointerId) {
                            // The lifting pointer is still present in a POINTER_UP event, so its
                            // index is passed in to exclude it.
                            int trdIdx = findThirdPointerIndex(e, secondaryPointerId,
                                    e.getActionIndex());
                            if (trdIdx >= 0) {
                                listener.onEnd(view, this);
                                newPrimaryId = e.getPointerId(trdIdx);
                                primaryPointerId = newPrimaryId;
                                primaryIsFirst = true;
                                startEvent.recycle();
                                startEvent = MotionEvent.obtain(e);
                                updateVectors(view, e);
                                started = listener.onStart(view, this);
                            } else {
                                removed = true;
                            }
                        } else if (pid == secondaryPointerId) {
                            int trdIdx = findThirdPointerIndex(e, primaryPointerId,
                                    e.getActionIndex());
                            if (trdIdx >= 0) {
                                listener.onEnd(view, this);
                                secondaryPointerId = e.getPointerId(trdIdx);
                                primaryIsFirst = false;
                                startEvent.recycle();
                                startEvent = MotionEvent.obtain(e);
                                updateVectors(view, e);
                                started = listener.onStart(view, this);
                            } else {
                                removed = true;
                            }
                        }

                        // Whichever pointer was lifted, the reference moves to this event.
                        startEvent.recycle();
                        startEvent = MotionEvent.obtain(e);
                        updateVectors(view, e);
                    } else {
                        removed = true;
                    }
                    // On the drop to one finger, the last measurements are taken while the lifted
                    // pointer is still in the event. Focus moves to the remaining finger so onEnd
                    // sees its position. That finger stays primary after the reset, so the next
                    // POINTER_DOWN pairs with it.
                    if (removed) {
                        updateVectors(view, e);

                        int newPrimaryId = pid == primaryPointerId ? secondaryPointerId :
                                primaryPointerId;
                        int newPrimaryAt = e.findPointerIndex(newPrimaryId);
                        focusX = e.getX(newPrimaryAt);
                        focusY = e.getY(newPrimaryAt);

                        listener.onEnd(view, this);
                        reset();

                        // Set after reset, because reset would otherwise clear it to -1.
                        primaryPointerId = newPrimaryId;
                        primaryIsFirst = true;
                    }
                    break;
            }
        }
        return handled;
    }

    /**
     * Each callback gets this handler so it can read the focus, scale and move vector computed for
     * the current event.
     */
    interface OnMultiTouchListener {
        boolean onStart(View view, MultiTouchHandler detector);

        boolean onMove(View view, MultiTouchHandler detector);

        void onEnd(View view, MultiTouchHandler detector);
    }

    /**
     * Default listener that accepts every start and never asks for a new reference, so scale stays
     * relative to where the gesture began.
     */
    static class MultiTouchAdapter implements OnMultiTouchListener {
        @Override
        public boolean onStart(View view, MultiTouchHandler detector) {
            return true;
        }

        @Override
        public boolean onMove(View view, MultiTouchHandler detector) {
            return false;
        }

        @Override
        public void onEnd(View view, MultiTouchHandler detector) {

        }
    }
}
