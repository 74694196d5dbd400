/*
 * ImageView that can draw with rounded corners. The radius comes from the borderRadius XML
 * attribute in dp, or from setBorderRadius in pixels. A clip path covering everything outside the
 * rounded rectangle is rebuilt whenever the size or the radius changes. onDraw draws the image on
 * an offscreen layer, then clears that outside area before compositing.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.galvera.Galvera.R;

public class GalveraImageView extends ImageView
{
    /**
     * Radius in pixels; zero or less draws the plain ImageView without a layer.
     */
    private float borderRadius = 0;
    private Path clipPath;
    private Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GalveraImageView(Context context)
    {
        super(context);
        readAttributes(null);
    }

    public GalveraImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(attrs);
    }

    public GalveraImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void updateClipPath(int w, int h)
    {
        clipPath = new Path();
        RectF rect = new RectF(0, 0, w, h);

        clipPath.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CW);
        // The inverse fill makes the path cover the area outside the rounded rectangle, which is
        // exactly the corners to clear.
        clipPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    private void readAttributes(AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray styles = getContext().obtainStyledAttributes(attrs, R.styleable.GalveraImageView);
            Resources r = getResources();
            // The attribute is read as a float in dp and converted; for example, 8 at density 2.0
            // gives 16 px.
            borderRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, styles.getFloat(R.styleable.GalveraImageView_borderRadius, 0), r.getDisplayMetrics());
            styles.recycle();
        }

        // CLEAR mode makes every pixel the path covers fully transparent within the layer.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public float getBorderRadius()
    {
        return borderRadius;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (borderRadius > 0)
        {
            // Sets layer for rounded corners which we clear (transparent) on top of the imageview.
            int saved = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 0xFF, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);

            super.onDraw(canvas);

            // Clear transparent corners
            if (clipPath != null)
            {
                // clipPath is null until onSizeChanged or setBorderRadius first runs.
                canvas.drawPath(clipPath, clipPaint);
            }
            // Restoring composites the layer, corners cleared, onto the real canvas; the CLEAR
            // only erased the layer, not what lies beneath the view.
            canvas.restoreToCount(saved);
        }
        else
        {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh)
    {
        super.onSizeChanged(width, height, oldw, oldh);

        if (width != oldw || height != oldh)
        {
            updateClipPath(width, height);
        }
    }

    public void setBorderRadius(float borderRadius)
    {
        // Takes pixels with no dp conversion, unlike the XML attribute.
        this.borderRadius = borderRadius;
        updateClipPath(getWidth(), getHeight());
        invalidate();
    }

}
