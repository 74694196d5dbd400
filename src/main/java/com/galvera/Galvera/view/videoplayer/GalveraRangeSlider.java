/*
 * A horizontal slider with three draggable handles, a start point for minValue, a tracker for
 * value and an end point for maxValue, drawn over background, stream-progress and current-time
 * track images. All values are fractions from 0 to 1 that map to pixel left margins through
 * rangeWidth, which onLayout recomputes. Setters validate a value, store it and post
 * ViewPositionRunnable or track-update runnables to move views on the UI thread. onTouchEvent
 * grabs a handle on ACTION_DOWN, drags it with clamping on ACTION_MOVE and releases it on any
 * other action, reporting pressed, changed and released events to one RangeSliderListener.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.ViewUtils;

public class GalveraRangeSlider extends RelativeLayout {
    /**
     * Start-point handle; positionStartPoint places its left margin at minValue * rangeWidth.
     */
    ImageView startPointView;
    RelativeLayout.LayoutParams startPointParams;

    ImageView endPointView;
    RelativeLayout.LayoutParams endPointParams;

    /**
     * Tracker handle; its left margin is startPointWidth + value * rangeWidth, so it never
     * overlaps a start point at 0.
     */
    private ImageView trackerView;
    RelativeLayout.LayoutParams trackerParams;

    RelativeLayout.LayoutParams backgroundTrackParams;
    ImageView backgroundTrackView;

    ImageView streamProgressTrackView;
    RelativeLayout.LayoutParams streamProgressTrackParams;

    ImageView currentTimeTrackView;
    RelativeLayout.LayoutParams currentTimeTrackParams;

    /**
     * Tracker fraction; setValue only accepts values within [minValue, maxValue].
     */
    private float value;
    /**
     * setMinValue keeps 0 <= minValue < maxValue, and setMaxValue keeps maxValue <= 1.
     */
    private float minValue;
    /**
     * Clamped to 0..1 by setStreamProgress.
     */
    float streamProgress;
    private float maxValue;
    /**
     * Track span in pixels from the middle of the start handle to the middle of the end handle.
     * For a 400 px view with 64 px end handles, 400 - 32 - 32 = 336.
     */
    float trackLength;

    /**
     * Handle widths come from XML attributes with defaults of 64, 32 and 64 px; without attributes
     * they stay 0.
     */
    int startPointWidth;
    int startPointBaseWidth;
    int endPointWidth;
    int endPointBaseWidth;
    int trackerWidth;
    /**
     * Previous pointer position; each move applies only the delta since the last event.
     */
    private int lastTouchX;
    private int lastTouchY;

    /**
     * Pixels covered by a fraction of 1.0; 0 until the first layout with a positive width.
     */
    private float rangeWidth;
    /**
     * Half the tracker width; isTouchInside pads every handle's hit box by this much on each side.
     */
    private float halfTrackWidth;
    /**
     * Smallest allowed gap between min and max as a fraction, default 0.25; only dragging enforces
     * it, not setMinValue or setMaxValue.
     */
    private float minSelection;

    private Drawable startPointDrawable;
    private Drawable startPointDrawablePressed;

    private Drawable endPointDrawable;
    private Drawable endPointDrawablePressed;

    private Drawable trackerDrawable;
    private Drawable trackerDrawablePressed;

    boolean showMinMaxButtons;
    private boolean enabled = true;
    /**
     * When false, the start handle cannot pass the tracker and the end handle cannot fall below
     * it; when true, both may cross the tracker.
     */
    private boolean allowMinMaxExceedValue;

    /**
     * Handle grabbed by the current gesture, or null when the touch began outside every handle.
     */
    private ImageView touchedView;
    private RangeSliderListener listener;

    public GalveraRangeSlider(Context context) {
        // Defaults select the whole range with the tracker at 0.
        super(context);
        value = 0.0f;
        minValue = 0.0f;
        streamProgress = 0.0f;
        minSelection = 0.25f;
        maxValue = 1.0f;
        rangeWidth = 0.0f;
        touchedView = null;
        listener = null;
        initViews(context, null);
    }

    public GalveraRangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        value = 0.0f;
        minValue = 0.0f;
        streamProgress = 0.0f;
        minSelection = 0.25f;
        maxValue = 1.0f;
        rangeWidth = 0.0f;
        touchedView = null;
        listener = null;
        initViews(context, attrs);
    }

    public GalveraRangeSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        value = 0.0f;
        minValue = 0.0f;
        streamProgress = 0.0f;
        minSelection = 0.25f;
        maxValue = 1.0f;
        rangeWidth = 0.0f;
        touchedView = null;
        listener = null;
        initViews(context, attrs);
    }

    private void positionStartPoint() {
        postViewPosition(startPointView, (int) (minValue * rangeWidth));
    }

    private void initViews(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Widths are read in a first pass because the layout params built below need them
            // before any drawable is applied.
            TypedArray tAs = getContext().obtainStyledAttributes(attrs, R.styleable.GalveraRangeSlider);
            startPointWidth = tAs.getDimensionPixelSize(R.styleable.GalveraRangeSlider_startPointButtonWidth, 64);
            startPointBaseWidth = startPointWidth;
            trackerWidth = tAs.getDimensionPixelSize(R.styleable.GalveraRangeSlider_trackerButtonWidth, 32);
            endPointWidth = tAs.getDimensionPixelSize(R.styleable.GalveraRangeSlider_endPointButtonWidth, 64);
            endPointBaseWidth = endPointWidth;
            tAs.recycle();
        }
        halfTrackWidth = ((float) trackerWidth / 2.0f);
        startPointParams = new RelativeLayout.LayoutParams(startPointWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        startPointView = new ImageView(context);
        startPointView.setLayoutParams(startPointParams);
        startPointView.setScaleType(ImageView.ScaleType.FIT_XY);
        endPointParams = new RelativeLayout.LayoutParams(endPointWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        endPointView = new ImageView(context);
        endPointView.setLayoutParams(endPointParams);
        endPointView.setScaleType(ImageView.ScaleType.FIT_XY);
        trackerParams = new RelativeLayout.LayoutParams(trackerWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        trackerView = new ImageView(context);
        trackerView.setLayoutParams(trackerParams);
        trackerView.setScaleType(ImageView.ScaleType.FIT_XY);
        backgroundTrackParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The tracks start at the middle of the start handle and the background ends at the middle
        // of the end handle. Both progress tracks keep a right margin of 0 here; their extent is
        // set by the posted track-update runnables.
        backgroundTrackParams.leftMargin = (int) ((float) startPointWidth / 2.0f);
        backgroundTrackParams.rightMargin = (int) ((float) endPointWidth / 2.0f);
        backgroundTrackView = new ImageView(context);
        backgroundTrackView.setLayoutParams(backgroundTrackParams);
        streamProgressTrackParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        streamProgressTrackParams.leftMargin = (int) ((float) startPointWidth / 2.0f);
        streamProgressTrackParams.rightMargin = 0;
        streamProgressTrackView = new ImageView(context);
        streamProgressTrackView.setLayoutParams(streamProgressTrackParams);
        currentTimeTrackParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        currentTimeTrackParams.leftMargin = (int) ((float) startPointWidth / 2.0f);
        currentTimeTrackParams.rightMargin = 0;
        currentTimeTrackView = new ImageView(context);
        currentTimeTrackView.setLayoutParams(currentTimeTrackParams);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.GalveraRangeSlider);
            startPointDrawable = typedArray.getDrawable(R.styleable.GalveraRangeSlider_startPointButtonDrawable);
            startPointDrawablePressed = typedArray.getDrawable(R.styleable.GalveraRangeSlider_startPointButtonDrawablePressed);
            if (startPointDrawable != null) {
                startPointView.setImageDrawable(startPointDrawable);
            }
            trackerDrawable = typedArray.getDrawable(R.styleable.GalveraRangeSlider_trackerButtonDrawable);
            trackerDrawablePressed = typedArray.getDrawable(R.styleable.GalveraRangeSlider_trackerButtonDrawablePressed);
            if (trackerDrawable != null) {
                trackerView.setImageDrawable(trackerDrawable);
            }
            endPointDrawable = typedArray.getDrawable(R.styleable.GalveraRangeSlider_endPointButtonDrawable);
            endPointDrawablePressed = typedArray.getDrawable(R.styleable.GalveraRangeSlider_endPointButtonDrawablePressed);
            if (endPointDrawable != null) {
                endPointView.setImageDrawable(endPointDrawable);
            }

            Drawable backgroundDrawable = typedArray.getDrawable(R.styleable.GalveraRangeSlider_backgroundTrackDrawable);
            if (backgroundDrawable != null) {
                ViewUtils.setBackgroundCompat(backgroundTrackView, backgroundDrawable);
            }
            Drawable trackDrawable = typedArray.getDrawable(R.styleable.GalveraRangeSlider_streamProgressTrackDrawable);
            if (trackDrawable != null) {
                ViewUtils.setBackgroundCompat(streamProgressTrackView, trackDrawable);
            }
            Drawable currentTimeTrackDrawable = typedArray.getDrawable(R.styleable.GalveraRangeSlider_currentTimeTrackDrawable);
            if (currentTimeTrackDrawable != null) {
                ViewUtils.setBackgroundCompat(currentTimeTrackView, currentTimeTrackDrawable);
            }
            typedArray.recycle();
        }
        // Add order is drawing order: tracks at the bottom, then start, end, and the tracker on
        // top.
        addView(backgroundTrackView);
        addView(streamProgressTrackView);
        addView(currentTimeTrackView);
        addView(startPointView);
        addView(endPointView);
        addView(trackerView);
        // The field is set to true before hiding is only posted, so until that runnable runs the
        // slider still treats min and max as shown.
        showMinMaxButtons = true;
        setShowMinMaxButtons(false);
    }

    private void postViewPosition(ImageView view, int xPos) {
        // Deferred through post() so layout params change on the UI thread after the current
        // layout or touch handling finishes.
        post(new ViewPositionRunnable(this, view, xPos));
    }

    private boolean isTouchInside(ImageView view, int px, int py) {
        if (view == null) {
            return false;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The hit box is built from layout margins, not getX(). For a 32 px tracker at leftMargin
        // 184 it spans x 168 to 232 (right edge excluded).
        return new Rect((int) ((float) params.leftMargin - halfTrackWidth), (int) ((float) params.topMargin - halfTrackWidth), (int) (((float) params.leftMargin + (float) view.getWidth()) + halfTrackWidth), (int) (((float) params.topMargin + (float) view.getHeight()) + halfTrackWidth)).contains(px, py);
    }

    private void positionEndPoint() {
        // The end handle sits after both the start and tracker widths. For width 400, with handles
        // 64, 32 and 64, rangeWidth is 240 and maxValue 1 puts it at 336, so its right edge meets
        // the view's right edge.
        postViewPosition(endPointView, startPointWidth + trackerWidth + (int) (maxValue * rangeWidth));
    }

    private void positionTracker() {
        postViewPosition(trackerView, startPointWidth + (int) (value * rangeWidth));
    }

    private void updateStreamProgressTrack() {
        post(new StreamProgressUpdateRunnable(this));
    }

    private void updateCurrentTimeTrack() {
        post(new RangeUpdateRunnable(this));
    }

    public boolean getAllowMinMaxExceedValue() {
        return allowMinMaxExceedValue;
    }

    public RangeSliderListener getListener() {
        return listener;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getMinSelection() {
        return minSelection;
    }

    public float getMinValue() {
        return minValue;
    }

    public boolean getShowMinMaxButtons() {
        return showMinMaxButtons;
    }

    public float getStreamProgress() {
        return streamProgress;
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getWidth() > 0) {
            // rangeWidth is the width left after all three handles: 400 - 32 - 64 - 64 = 240 in
            // the example above.
            trackLength = ((float) getWidth() - ((float) startPointWidth / 2.0f) - ((float) endPointWidth) / 2.0f);
            float newRange = (float) (getWidth() - trackerWidth - endPointWidth - startPointWidth);
            // Repositions only when rangeWidth changes, so a layout pass that keeps the same width
            // posts nothing.
            if (rangeWidth != newRange) {
                rangeWidth = newRange;
                positionStartPoint();
                positionEndPoint();
                positionTracker();
                updateStreamProgressTrack();
                updateCurrentTimeTrack();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        ImageView newTouchedView;
        // With no handle grabbed, only ACTION_DOWN matters; hit-testing prefers the tracker, then
        // the start point, then the end point, so the topmost handle wins overlaps.
        if (touchedView == null || !enabled) {
            if (action == MotionEvent.ACTION_DOWN) {
                lastTouchX = (int) event.getX(0);
                lastTouchY = (int) event.getY(0);
                if (isTouchInside(trackerView, lastTouchX, lastTouchY)) {
                    newTouchedView = trackerView;
                } else if (isTouchInside(startPointView, lastTouchX, lastTouchY) && startPointView.getVisibility() == VISIBLE) {
                    newTouchedView = startPointView;
                } else if (!isTouchInside(endPointView, lastTouchX, lastTouchY) || startPointView.getVisibility() != VISIBLE) {
                    newTouchedView = null;
                } else {
                    newTouchedView = endPointView;
                }
                touchedView = newTouchedView;
                if (touchedView == trackerView) {
                    if (trackerDrawablePressed != null) {
                        trackerView.setImageDrawable(trackerDrawablePressed);
                    }
                    if (listener != null) {
                        listener.onTrackerPressed();
                    }
                } else if (touchedView == startPointView) {
                    if (startPointDrawablePressed != null) {
                        startPointView.setImageDrawable(startPointDrawablePressed);
                    }
                    if (listener != null) {
                        listener.onMinPressed();
                    }
                } else if (touchedView == endPointView) {
                    if (endPointDrawablePressed != null) {
                        endPointView.setImageDrawable(endPointDrawablePressed);
                    }
                    if (listener != null) {
                        listener.onMaxPressed();
                    }
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            int cx = (int) event.getX(0);
            int cy = (int) event.getY(0);
            // Only the horizontal delta moves handles; the vertical position is stored but not
            // used for dragging.
            int dx = cx - lastTouchX;
            if (touchedView == trackerView) {
                int minX = (int) ((float) startPointWidth + startPointView.getX());
                // The tracker stays between the start handle's right edge and the end handle's
                // left edge minus its own width; with min and max hidden it may go half a tracker
                // further.
                int maxX = (int) (endPointView.getX() - ((float) trackerWidth));
                if (!showMinMaxButtons) {
                    maxX += trackerWidth / 2;
                }
                int nx = Math.min(Math.max(trackerParams.leftMargin + dx, minX), maxX);
                // The pixel margin becomes a fraction and is clamped to [minValue, maxValue]. With
                // the start at 0 and the end at 336, the allowed range is 64..304, and nx 184
                // gives (184 - 64) / 240 = 0.5.
                setValue(Math.max(Math.min(((float) (nx - startPointWidth)) / rangeWidth, maxValue), minValue));
                if (listener != null) {
                    listener.onValueChanged(this);
                }
            } else if (touchedView == startPointView) {
                // The start handle's limit is the smaller of two bounds: the minSelection gap
                // before the end handle, and the tracker or end bound. With the end at 336 and gap
                // 0.25 * 240 = 60, the first gives 336 - 60 - 64 - 32 = 180, which is a fraction
                // of 0.75.
                int maxX = Math.min((int) (((float) endPointParams.leftMargin - (minSelection * rangeWidth)) - ((float) startPointWidth) - ((float) trackerWidth)), allowMinMaxExceedValue ? (int) (endPointView.getX() - ((float) trackerWidth)) : (int) trackerView.getX() - startPointWidth);
                float nx = ((float) Math.min(Math.max(startPointParams.leftMargin + dx, 0), maxX)) / rangeWidth;
                if (!allowMinMaxExceedValue) {
                    // Without crossing allowed, min can never exceed the tracker's value, even if
                    // pixel rounding says otherwise.
                    nx = Math.min(nx, value);
                }
                setMinValue(nx);
                if (listener != null) {
                    listener.onMinValueChanged(this);
                }
            } else if (touchedView == endPointView) {
                // Mirror of the start-point rule: the larger of the minSelection gap after the
                // start handle and the tracker or start bound. With the start at 0 the gap bound
                // is 156, giving (156 - 96) / 240 = 0.25.
                int minX = Math.max((int) (startPointParams.leftMargin + startPointWidth + trackerWidth + minSelection * rangeWidth),
                        (int) (allowMinMaxExceedValue ? trackerWidth + startPointView.getX() + startPointWidth : trackerWidth + trackerView.getX()));
                // The right clamp keeps the end handle inside the view; the pixel margin minus the
                // start and tracker widths turns back into a fraction.
                int nx = Math.min(Math.max(endPointParams.leftMargin + dx, minX), getWidth() - endPointWidth);
                float ex = ((float) (nx - startPointWidth - trackerWidth)) / rangeWidth;
                if (!allowMinMaxExceedValue) {
                    ex = Math.max(ex, value);
                }
                setMaxValue(ex);
                if (listener != null) {
                    listener.onMaxValueChanged(this);
                }
            }
            // Updated after every move so the next delta is incremental rather than measured from
            // the first touch.
            lastTouchX = cx;
            lastTouchY = cy;
        } else if (touchedView == trackerView) {
            if (trackerDrawable != null) {
                trackerView.setImageDrawable(trackerDrawable);
            }
            if (listener != null) {
                listener.onTrackerReleased(this);
            }
            touchedView = null;
        } else if (touchedView == startPointView && startPointView.getVisibility() == VISIBLE) {
            if (startPointDrawable != null) {
                startPointView.setImageDrawable(startPointDrawable);
            }
            if (listener != null) {
                listener.onMinReleased(this);
            }
            touchedView = null;
        } else if (touchedView == endPointView && endPointView.getVisibility() == VISIBLE) {
            if (endPointDrawable != null) {
                endPointView.setImageDrawable(endPointDrawable);
            }
            if (listener != null) {
                listener.onMaxReleased();
            }
            touchedView = null;
        } else {
            // Clears a grab that matches no visible handle, so the next ACTION_DOWN starts fresh.
            touchedView = null;
        }
        // Always consumes the event so this view keeps receiving the rest of the gesture.
        return true;
    }

    public void setAllowMinMaxExceedValue(boolean allowMinMaxExceedValue) {
        this.allowMinMaxExceedValue = allowMinMaxExceedValue;
    }

    public void setListener(RangeSliderListener rangeSliderListener) {
        listener = rangeSliderListener;
    }

    public void setMaxValue(float newValue) {
        // A value that is not above min, that is above 1, or that is unchanged is ignored rather
        // than clamped; the tracker's value is not checked here.
        if (newValue > minValue && newValue <= 1.0f && newValue != maxValue) {
            maxValue = newValue;
            positionEndPoint();
            updateCurrentTimeTrack();
        }
    }

    public void setMinSelection(float newValue) {
        // Not validated, and it affects only later drags.
        minSelection = newValue;
    }

    public void setMinValue(float newValue) {
        // A value that is negative, not below max, or unchanged is ignored rather than clamped.
        if (newValue < maxValue && newValue >= 0.0f && newValue != minValue) {
            minValue = newValue;
            positionStartPoint();
            updateCurrentTimeTrack();
        }
    }

    public void setShowMinMaxButtons(boolean showMinMaxButtons) {
        post(new ShowMinMaxButtonsRunnable(this, showMinMaxButtons));
    }

    public void setStreamProgress(float newValue) {
        // For example, 1.3 becomes 1.0 and -0.2 becomes 0.0.
        streamProgress = Math.max(Math.min(newValue, 1.0f), 0.0f);
        updateStreamProgressTrack();
    }

    public void setValue(float newValue) {
        // Values outside [minValue, maxValue] are dropped, so callers must move min or max first
        // to widen the range.
        if (newValue >= minValue && newValue <= maxValue && newValue != value) {
            value = newValue;
            // Before the first layout only the number is stored; onLayout places the tracker once
            // rangeWidth is known.
            if (getWidth() != 0) {
                positionTracker();
                // The current-time track follows the tracker only while min and max are hidden;
                // otherwise the min and max setters drive it.
                if (!showMinMaxButtons) {
                    updateCurrentTimeTrack();
                }
            }
        }
    }

    /**
     * onTouchEvent calls the pressed methods on ACTION_DOWN and a changed method on each move of
     * that handle. It calls the released methods when the gesture ends, and only some of these
     * callbacks receive the slider.
     */
    public interface RangeSliderListener {
        void onMaxValueChanged(GalveraRangeSlider range);

        void onTrackerReleased(GalveraRangeSlider range);

        void onValueChanged(GalveraRangeSlider range);

        void onMaxReleased();

        void onMinReleased(GalveraRangeSlider range);

        void onMinValueChanged(GalveraRangeSlider range);

        void onTrackerPressed();

        void onMinPressed();

        void onMaxPressed();
    }
}
