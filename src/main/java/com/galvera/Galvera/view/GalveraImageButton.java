/*
 * Image button whose pressed, normal and background images arrive asynchronously from ImageLoader
 * by URL. Each load request registers the button itself as the callback. onImageLoaded matches the
 * returned URL against the three stored URLs and keeps the bitmap. It then rebuilds a
 * StateListDrawable from whichever state bitmaps have arrived so far. Images come either through
 * the URL constructors or, afterwards, through the setters, which load without a filter.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galvera.Galvera.image.ImageLoadListener;
import com.galvera.Galvera.image.ImageLoader;

public class GalveraImageButton extends ImageButton implements ImageLoadListener
{
    /**
     * Default scale; the URL constructors replace it only when given a non-null ScaleType, and
     * initView applies it.
     */
    private ScaleType scaleType = ScaleType.FIT_XY;
    private String backgroundUrl = null;
    private String normalStateUrl = null;
    private String pressedStateUrl = null;

    /**
     * Rebuilt from scratch on every image callback rather than updated in place.
     */
    private StateListDrawable stateDrawable = null;

    private Bitmap backgroundBitmap = null;
    private Bitmap normalStateBitmap = null;
    private Bitmap pressedStateBitmap = null;

    public GalveraImageButton(Context context)
    {
        super(context);
        initView();
    }

    public GalveraImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public GalveraImageButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    public GalveraImageButton(Context context, String url)
    {
        // The cast selects the ScaleType overload, since a bare null would be ambiguous with the
        // String backgroundUrl constructor.
        this(context, url, (ScaleType)null);
    }

    public GalveraImageButton(Context context, String url, ScaleType scaleType)
    {
        this(context, url, null, scaleType, null);
    }

    public GalveraImageButton(Context context, String url, String backgroundUrl)
    {
        this(context, url, null, null, backgroundUrl);
    }

    public GalveraImageButton(Context context, String url, String filter, ScaleType scaleType, String backgroundUrl)
    {
        this(context, url, null, filter, scaleType, backgroundUrl);
    }

    public GalveraImageButton(Context context, String normalUrl, String pressedUrl, String filter, ScaleType scaleType, String backgroundUrl)
    {
        super(context);

        if (scaleType != null)
        {
            this.scaleType = scaleType;
        }

        // Must run after scaleType is assigned, because initView passes that field to
        // setScaleType.
        initView();

        // A null URL is skipped, so that state keeps no image and its stored URL stays as it was.
        loadPressedState(pressedUrl, filter);
        loadNormalState(normalUrl, filter);
        loadBackground(backgroundUrl, filter);
    }

    private void initView()
    {
        this.setClickable(true);
        // Padding and every background are stripped so the loaded images alone fill the view; the
        // layout params fill the parent in both directions.
        this.setPadding(0, 0, 0, 0);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setBackgroundResource(0);
        ViewUtils.setBackgroundCompat(this, null);
        this.setScaleType(this.scaleType);
    }

    private void loadNormalState(String url, String filter)
    {
        if (url != null)
        {
            this.normalStateUrl = url;
            ImageLoader.loadImage(normalStateUrl, filter, this);
        }
    }

    private void loadPressedState(String url, String filter)
    {
        if (url != null)
        {
            this.pressedStateUrl = url;
            ImageLoader.loadImage(pressedStateUrl, filter, this);
        }
    }

    private void loadBackground(String url, String filter)
    {
        if (url != null)
        {
            this.backgroundUrl = url;
            ImageLoader.loadImage(backgroundUrl, filter, this);
        }
    }

    @Override
    public final void onImageLoaded(String url, Bitmap bitmap)
    {
        // When URLs are equal, the first matching branch wins, in the order background, normal,
        // pressed; a normal URL equal to the background URL only ever sets the background.
        if (backgroundUrl != null && backgroundUrl.equals(url))
        {
            backgroundBitmap = bitmap;
            ViewUtils.setBackgroundBitmap(this, backgroundBitmap);
        }
        else if (normalStateUrl != null && normalStateUrl.equals(url))
        {
            normalStateBitmap = bitmap;
        }

        else if (pressedStateUrl != null && pressedStateUrl.equals(url))
        {
            pressedStateBitmap = bitmap;
        }

        // A callback whose URL matches none of the three still rebuilds the drawable from the
        // bitmaps already held.
        stateDrawable = new StateListDrawable();

        // Pressed must be added before the wildcard: StateListDrawable uses the first entry that
        // matches, and WILD_CARD matches every state, so the reverse order would never show the
        // pressed image.
        if (pressedStateBitmap != null)
        {
            stateDrawable.addState(new int[] { android.R.attr.state_pressed}, new BitmapDrawable(getResources(), pressedStateBitmap));
        }

        if (normalStateBitmap != null)
        {
            stateDrawable.addState(StateSet.WILD_CARD, new BitmapDrawable(getResources(), normalStateBitmap));
        }

        setImageDrawable(stateDrawable);
    }

    public void setBackgroundUrl(String url)
    {
        // The setters pass no filter to ImageLoader.
        loadBackground(url, null);
    }

    public void setNormalStateUrl(String url)
    {
        loadNormalState(url, null);
    }

    public void setPressedStateUrl(String url)
    {
        loadPressedState(url, null);
    }
}
