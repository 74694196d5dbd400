/*
 * Drives the top bar panel: it binds and themes the child views once content is set, renders a
 * TopBarData model into one of three centre states (logo, label, upload), and routes button clicks
 * to a TopBarListener plus optional extra click listeners. The constructor registers the bar as an
 * upload observer, and model changes and session-level upload events are posted to the main looper
 * as runnables instead of touching views on the caller's thread. Closing can first ask for a
 * confirmation tap, opening a five-second window that is gated by an A/B variant and
 * closeConfirmEnabled.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.StateSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.image.ImageLoadListener;
import com.galvera.Galvera.image.ImageLoader;
import com.galvera.Galvera.util.ColorTheme;
import com.galvera.Galvera.model.TopBarData;
import com.galvera.Galvera.communication.ABTests;
import com.galvera.Galvera.communication.UploadItem;
import com.galvera.Galvera.communication.UploadObserver;
import com.galvera.Galvera.communication.UploadSession;
import com.galvera.Galvera.communication.UploadSessions;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.device.DeviceInfo;

import java.util.Timer;

import org.json.JSONObject;

/**
 * Views are null until setContentView binds them, so updateTopBar, setComponentState and the click
 * paths depend on content being set first.
 */
public final class TopBarView extends OverlayPanel implements View.OnClickListener, ImageLoadListener, UploadObserver
{
	/**
	 * Callbacks the bar reports to; TopBarEventHandler implements them against the overlay
	 * controller.
	 */
	public interface TopBarListener
	{
		public void onTopBarAction(String actionId);

		public void onMenuButton();

		public void onClose();

		public void onDrag(float deltaX);

		public void onDragEnd(float dragX);

		public void onOverlayClick();

		public void resetTapCount();
	}

	/**
	 * Which centre component is visible; setComponentState maps each value to label, logo and
	 * upload-layout visibility.
	 */
	public enum ComponentState
	{
		LOGO, LABEL, UPLOAD
	}

	/**
	 * Replaced only by a complete model in setModel; updateTopBar does nothing while it is null.
	 */
	TopBarData								model						= null;
	JSONObject									modelJson					= null;
	TextView									labelView					= null;
	ImageView									logoView					= null;
	GalveraImageView							modalIconView				= null;
	/**
	 * Last icon URL requested, so onImageLoaded applies only the bitmap for the latest request.
	 */
	String										modalIconUrl				= null;
	Button										actionButton				= null;
	Button										closeButton					= null;
	Button										menuButton					= null;
	ProgressBar									uploadProgressBar			= null;
	/**
	 * While true, updateTopBar neither changes the component state nor re-shows the label or logo;
	 * LOGO and LABEL states clear it.
	 */
	boolean										uploadActive				= false;
	RelativeLayout								uploadLayout				= null;
	private TextView							uploadText					= null;
	View										notificationMarker			= null;
	/**
	 * The marker is shown only when this and menuVisible are both true.
	 */
	boolean										notificationVisible			= false;
	/**
	 * Non-null means a close confirmation window is open; cancelCloseTimer clears it.
	 */
	private Timer								closeTimer					= null;

	boolean										closeConfirmEnabled			= false;

	/**
	 * Cleared by hideMenuButton; when false, the menu button and notification marker are hidden
	 * and the modal icon may show.
	 */
	boolean										menuVisible					= true;

	View										overlayView					= null;
	TopBarListener								listener					= null;

	public View.OnClickListener					closeClickListener			= null;
	public View.OnClickListener					actionClickListener			= null;

	/**
	 * Starts at LOGO, and setComponentState ignores repeats, so a first LOGO request changes no
	 * views.
	 */
	private TopBarView.ComponentState	componentState				= ComponentState.LOGO;

	public TopBarView(final Context context)
	{
		super(context);
		// Registration happens at construction, so upload callbacks below can arrive before any
		// content or model is set.
		UploadSessions.registerListener(this);
	}

	// Applies the current model to the bar's views.
	static void updateTopBar(final TopBarView view)
	{
		if (view.model != null)
		{
			if (view.notificationVisible && view.menuVisible)
			{
				view.notificationMarker.setVisibility(View.VISIBLE);
			}
			else
			{
				view.notificationMarker.setVisibility(View.GONE);
			}
			if (!view.uploadActive)
			{
				// Label mode applies when displayMode is LABEL, or when it is null and a title
				// exists; e.g. displayMode null with title "Inbox" selects LABEL, while null with
				// no title changes neither state.
				if ((view.model.displayMode == null && view.model.title != null)
						|| view.model.displayMode == TopBarData.DisplayMode.LABEL)
				{
					view.setComponentState(ComponentState.LABEL);
				}
				if (view.model.displayMode == TopBarData.DisplayMode.LOGO)
				{
					view.setComponentState(ComponentState.LOGO);
				}
			}
			// The action button takes the close button's place when the model asks for it and
			// OverlayState does not hide actions; otherwise the close button shows unless the
			// device hides it.
			if (view.model.showAction && !OverlayState.isActionHidden())
			{
				view.closeButton.setVisibility(View.GONE);
				view.actionButton.setVisibility(View.VISIBLE);
				if (view.actionButton != null && view.model.actionTitle != null)
				{
					view.actionButton.setText(view.model.actionTitle);
				}
			}
			else
			{
				view.actionButton.setVisibility(View.GONE);
				if (!DeviceInfo.hideCloseButton())
				{
					view.closeButton.setVisibility(View.VISIBLE);
				}
			}
			if (view.menuVisible)
			{
				view.menuButton.setVisibility(View.VISIBLE);
			}
			else
			{
				view.menuButton.setVisibility(View.GONE);
			}
			// The icon load runs through ImageLoader and its bitmap arrives in onImageLoaded,
			// matched against modalIconUrl.
			if (!view.menuVisible && view.model.iconUrl != null)
			{
				view.modalIconUrl = view.model.iconUrl;
				view.modalIconView.setVisibility(View.VISIBLE);
				ImageLoader.load(view.modalIconUrl, view);
			}
			else
			{
				view.modalIconView.setVisibility(View.GONE);
			}
			// Sets visibility apart from componentState; the title is written only when it is
			// non-empty and differs from the current text, so an empty title keeps the old label.
			if ((view.model.displayMode == null && view.model.title != null)
					|| view.model.displayMode == TopBarData.DisplayMode.LABEL)
			{
				view.logoView.setVisibility(View.GONE);
				if (!view.uploadActive)
				{
					view.labelView.setVisibility(View.VISIBLE);
				}
				if (view.model.title != null && view.model.title.length() > 0 && !view.model.title.equals(view.labelView.getText()))
				{
					view.labelView.setText(view.model.title);
				}
			}
			else if (view.model.displayMode == TopBarData.DisplayMode.LOGO)
			{
				view.labelView.setVisibility(View.GONE);
				if (!view.uploadActive)
				{
					view.logoView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Purge then cancel stops any pending DelayedTitleTask, and nulling the field makes
	 * isCloseTimerRunning false again.
	 */
	final void cancelCloseTimer()
	{
		if (closeTimer != null)
		{
			closeTimer.purge();
			closeTimer.cancel();
			closeTimer = null;
		}
	}

	private boolean isCloseTimerRunning()
	{
		if (closeTimer != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * The flag is set at once on the calling thread; the view changes run later on the main looper
	 * through StartUploadRunnable.
	 */
	final void showUploadState()
	{
		uploadActive = true;
		new Handler(Looper.getMainLooper()).post(new StartUploadRunnable(this));
	}

	/**
	 * Moves under 1 px are skipped; direction is handed to SlideAnimationListener, and duration is
	 * in seconds, so 0.3 gives a 300 ms animation.
	 */
	protected final void slideTopBar(final int direction, final float fromY, final float toY, final double duration)
	{
		if (Math.abs(fromY - toY) < 1.0f)
		{
			return;
		}
		// Type 0 is Animation.ABSOLUTE, so fromY and toY are pixel offsets and X stays fixed.
		final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0, 0, fromY, 0, toY);
		new StringBuilder("SIZE: ").append(contentView.getWidth()).append(" ").append(contentView.getHeight()).append(" ")
				.append(((View) contentView.getParent()).getWidth()).append(" ")
				.append(((View) contentView.getParent()).getHeight());
		// Uses the bar's own size and its parent's size; the content view must already be attached
		// to a parent here.
		animation.initialize(contentView.getWidth(), contentView.getHeight(), ((View) contentView.getParent()).getWidth(), ((View) contentView
				.getParent()).getHeight());
		animation.setDuration((long) (duration * 1000));
		// Fill-after holds the end position until the listener applies the matching translation.
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		animation.setAnimationListener(new SlideAnimationListener(this, direction));
		contentView.startAnimation(animation);
	}

	/**
	 * Binds every child view from the layout and applies ColorTheme colors to it; the other
	 * methods need these bindings in place first.
	 */
	@Override
	public final void setContentView(final View contentView)
	{
		super.setContentView(contentView);

		labelView = (TextView) this.contentView.findViewById(R.id.socialTopBarCenterLabel);
		logoView = (ImageView) this.contentView.findViewById(R.id.socialTopBarGalveraLogo);
		uploadLayout = (RelativeLayout) this.contentView.findViewById(R.id.socialTopBarUploadLayout);
		uploadProgressBar = (ProgressBar) this.contentView.findViewById(R.id.socialTopBarUploadProgressBar);
		uploadText = (TextView) this.contentView.findViewById(R.id.socialTopBarUploadText);
		actionButton = (Button) this.contentView.findViewById(R.id.socialTopBarActionButton);
		closeButton = (Button) this.contentView.findViewById(R.id.socialTopBarCloseButton);
		menuButton = (Button) this.contentView.findViewById(R.id.socialTopBarMenuButton);
		notificationMarker = this.contentView.findViewById(R.id.socialTopBarNotificationMarker);
		modalIconView = (GalveraImageView) this.contentView.findViewById(R.id.socialTopBarModalIcon);
		overlayView = this.contentView.findViewById(R.id.galveraNativeOverlayTopBar);
		overlayView.setClickable(true);
		overlayView.setOnClickListener(new TopBarClickListener(this));
		final Bitmap closeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.galvera_topbar_icon_close);
		final Bitmap closeIconH = BitmapFactory.decodeResource(getResources(), R.drawable.galvera_topbar_icon_close_press);
		// StateListDrawable uses the first matching entry, so the pressed icon must be added
		// before the wildcard fallback.
		final StateListDrawable closeBtnDrawable = new StateListDrawable();
		closeBtnDrawable.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(getResources(), ViewUtils.tintBitmap(closeIconH,
				Color.parseColor(ColorTheme.getColor("topbar-icon-tint-color-highlighted")))));
		closeBtnDrawable.addState(StateSet.WILD_CARD, new BitmapDrawable(getResources(), ViewUtils.tintBitmap(closeIcon,
				Color.parseColor(ColorTheme.getColor("topbar-icon-tint-color")))));
		ViewUtils.setBackgroundCompat(closeButton, closeBtnDrawable);
		final Bitmap menuIcon = BitmapFactory.decodeResource(getResources(), R.drawable.galvera_topbar_icon_menu);
		final Bitmap menuIconH = BitmapFactory.decodeResource(getResources(), R.drawable.galvera_topbar_icon_menu_press);
		final StateListDrawable menuBtnDrawable = new StateListDrawable();
		menuBtnDrawable.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(getResources(), ViewUtils.tintBitmap(menuIconH,
				Color.parseColor(ColorTheme.getColor("topbar-icon-tint-color-highlighted")))));
		menuBtnDrawable.addState(StateSet.WILD_CARD, new BitmapDrawable(getResources(), ViewUtils.tintBitmap(menuIcon,
				Color.parseColor(ColorTheme.getColor("topbar-icon-tint-color")))));
		ViewUtils.setBackgroundCompat(menuButton, menuBtnDrawable);
		// Also first-match: pressed gives the highlighted text color, and any enabled button gets
		// the normal one.
		final int[][] states = new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_enabled } };
		final int[] colors = new int[] { Color.parseColor(ColorTheme.getColor("topbar-button-color-highlighted")),
				Color.parseColor(ColorTheme.getColor("topbar-button-color")) };
		final ColorStateList colorList = new ColorStateList(states, colors);
		if (actionButton != null)
		{
			actionButton.setTextColor(colorList);
			actionButton.setOnClickListener(this);
		}
		// Multiplying by 0xFF000000 zeroes the RGB channels, so the progress drawable shows the
		// brand-primary color that is added.
		uploadProgressBar.getProgressDrawable().setColorFilter(
				new LightingColorFilter(-16777216, Color.parseColor(ColorTheme.getColor("brand-primary"))));
		final GradientDrawable bgrShape = (GradientDrawable) getResources().getDrawable(R.drawable.galvera_button_shape);
		bgrShape.setColor(Color.parseColor(ColorTheme.getColor("topbar-button-bgcolor")));
		bgrShape.setStroke(Config.dpToPx(2), Color.parseColor(ColorTheme.getColor("topbar-button-bgcolor-highlighted")));
		// mutate gives the pressed shape its own drawable state, so its colors are set separately
		// from bgrShape.
		final GradientDrawable bgrShapeH = (GradientDrawable) getResources().getDrawable(R.drawable.galvera_button_shape).mutate();
		bgrShapeH.setColor(Color.parseColor(ColorTheme.getColor("topbar-button-bgcolor-highlighted")));
		bgrShapeH.setStroke(Config.dpToPx(2), Color.parseColor(ColorTheme.getColor("topbar-button-bgcolor-highlighted")));
		final StateListDrawable btnBgrDrawable = new StateListDrawable();
		btnBgrDrawable.addState(new int[] { android.R.attr.state_pressed }, bgrShapeH);
		btnBgrDrawable.addState(StateSet.WILD_CARD, bgrShape);
		ViewUtils.setBackgroundCompat(actionButton, btnBgrDrawable);
		if (closeButton != null)
		{
			closeButton.setOnClickListener(this);
			if (DeviceInfo.hideCloseButton())
			{
				closeButton.setVisibility(View.GONE);
			}
		}
		if (menuButton != null)
		{
			menuButton.setOnClickListener(this);
		}
		this.contentView.setOnTouchListener(new TopBarTouchListener(this));
		ViewUtils.setBackgroundCompat(this.contentView, new ColorDrawable(Color.parseColor(ColorTheme.getColor("brand-core"))));
		labelView.setTextColor(Color.parseColor(ColorTheme.getColor("topbar-color")));
		final GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.galvera_topbar_notification);
		shape.setColor(Color.parseColor(ColorTheme.getColor("sidemenu-primary-badge-bgcolor")));
		// This stroke width is 3 raw pixels, while the button strokes use 2 dp.
		shape.setStroke(3, Color.parseColor(ColorTheme.getColor("sidemenu-primary-badge-color")));
		ViewUtils.setBackgroundCompat(notificationMarker, shape);
	}

	/**
	 * An incomplete model only updates the notification flag; a complete one replaces model and
	 * modelJson. Either way a reset is posted to the main looper.
	 */
	public final void setModel(final TopBarData inModel)
	{
		if (inModel != null && !inModel.isComplete())
		{
			notificationVisible = inModel.showNotification;
		}
		if (inModel != null && inModel.isComplete())
		{
			model = inModel;
			try
			{
				// Copies the data by a string round trip; if parsing fails, modelJson keeps its
				// previous value.
				modelJson = new JSONObject(model.getData().toString());
			}
			catch (Exception ex)
			{}
		}
		new Handler(Looper.getMainLooper()).post(new ResetTopBarRunnable(this));
	}

	/**
	 * Null or unchanged states return early. UPLOAD leaves uploadActive as it is, hides the action
	 * button and resets progress to 0.
	 */
	public final void setComponentState(final TopBarView.ComponentState cs)
	{
		if (cs == null)
		{
			return;
		}
		if (componentState == cs)
		{
			return;
		}
		componentState = cs;
		switch (componentState)
		{
		case LOGO:
			labelView.setVisibility(View.GONE);
			logoView.setVisibility(View.VISIBLE);
			uploadLayout.setVisibility(View.GONE);
			uploadActive = false;
			return;
		case LABEL:
			labelView.setVisibility(View.VISIBLE);
			logoView.setVisibility(View.GONE);
			uploadLayout.setVisibility(View.GONE);
			uploadActive = false;
			return;
		case UPLOAD:
			labelView.setVisibility(View.GONE);
			logoView.setVisibility(View.GONE);
			uploadLayout.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			uploadProgressBar.setProgress(0);
			uploadText.setText(R.string.galvera_upload_text);
			return;
		default:
			return;
		}
	}

	@Override
	public final void onImageLoaded(final String url, final Bitmap bitmap)
	{
		// Bitmaps for any URL other than the latest modalIconUrl are ignored.
		if (url != null && url.equals(modalIconUrl) && url != null && url.equals(modalIconUrl) && modalIconView != null)
		{
			modalIconView.setImageBitmap(bitmap);
			modalIconView.setBorderRadius(Config.dpToPx(8));
		}
	}

	/**
	 * The flag is set at once, and the view change is posted to the main looper through
	 * HideMenuButtonRunnable.
	 */
	public final void hideMenuButton()
	{
		menuVisible = false;
		new Handler(Looper.getMainLooper()).post(new HideMenuButtonRunnable(this));
	}

	@Override
	public final void onClick(final View button)
	{
		// The listener receives the model's actionId first, then any extra actionClickListener
		// runs.
		if (button == actionButton)
		{
			if (listener != null)
			{
				listener.onTopBarAction(model.actionId);
			}
			if (actionClickListener != null)
			{
				actionClickListener.onClick(button);
			}
		}
		else if (button == menuButton)
		{
			if (listener != null)
			{
				listener.onMenuButton();
			}
		}
		else if (button == closeButton)
		{
			// Confirmation is wanted only when no window is open and the confirm_close variant
			// exists and is not "no". Example: variant "yes" with closeConfirmEnabled true makes
			// the first tap show the confirmation text and start a 5000 ms DelayedTitleTask; a
			// second tap inside that window sees the timer running, skips confirmation and closes.
			boolean closeConfirmationPending = false;
			if (!isCloseTimerRunning())
			{
				if (ABTests.selectVariant("confirm_close") != null && !ABTests.selectVariant("confirm_close").equals("no"))
				{
					closeConfirmationPending = true;
				}
			}
			if (closeConfirmationPending && closeConfirmEnabled)
			{
				if (!isCloseTimerRunning())
				{
					// The previous state and label text go to DelayedTitleTask so the bar can be
					// restored when the window ends.
					final ComponentState oldState = componentState;
					final String oldText = labelView.getText().toString();
					setComponentState(ComponentState.LABEL);
					labelView.setText(getResources().getString(R.string.galvera_close_confirmation_text));
					closeTimer = new Timer();
					closeTimer.schedule(new DelayedTitleTask(this, oldState, oldText), 5000L);
				}
				return;
			}
			if (listener != null)
			{
				listener.onClose();
			}
			if (closeClickListener != null)
			{
				closeClickListener.onClick(button);
			}
			// Ends any open confirmation window once the close has been reported.
			cancelCloseTimer();
		}
	}

	/**
	 * Item completion and item progress change nothing on the bar; only item failure does.
	 */
	@Override
	public final void onItemUploadCompleted(final UploadItem session)
	{}

	@Override
	public final void onItemUploadFailed(final UploadItem session, final Exception ex)
	{
		new Handler(Looper.getMainLooper()).post(new ItemUploadFailedRunnable(this));
	}

	@Override
	public final void onItemUploadProgress(final UploadItem session)
	{}

	@Override
	public final void onUploadCompleted(final UploadSession session)
	{
		new Handler(Looper.getMainLooper()).post(new UploadCompletedRunnable(this));
	}

	@Override
	public final void onUploadFailed(final UploadSession session, final Exception ex)
	{
		new Handler(Looper.getMainLooper()).post(new UploadFailedRunnable(this));
	}

	@Override
	public final void onUploadProgress(final UploadSession session)
	{
		// Each progress event posts its own ProgressUpdateRunnable carrying the session.
		new Handler(Looper.getMainLooper()).post(new ProgressUpdateRunnable(this, session));
	}

	@Override
	public final void onUploadSessionReceived(final UploadSession session)
	{}

	@Override
	public final void onUploadStarted(final UploadSession session)
	{
		// Starting an upload sets uploadActive at once, which stops updateTopBar from switching
		// back to logo or label.
		showUploadState();
	}
}
