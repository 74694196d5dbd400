/*
 * One side menu row: an icon, a header, an optional description and two optional badges, colored
 * from ColorTheme keys. The constructor inflates the row layout and looks up its child views.
 * bindItem then copies a SidemenuItem into them, picks the compact or described layout through
 * setLayoutMode and starts an icon load. ImageLoader calls back onImageLoaded, which shows the
 * tinted bitmap only if its url is still the current iconUrl. A click on the row passes actionUrl
 * to actionListener.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.util.ColorTheme;
import com.galvera.Galvera.data.SidemenuItem;
import com.galvera.Galvera.image.ImageLoadListener;
import com.galvera.Galvera.image.ImageLoader;
import com.galvera.Galvera.config.Config;

public final class SideMenuButton extends OverlayPanel implements View.OnClickListener, ImageLoadListener {
	
	public interface OnActionListener {
		/**
		 * Callback when the button is clicked
		 * @param action Action string to process
		 */
		public void onActionClick(String action);
	}
	
	/**
	 * Int constants standing in for an enum; values() returns a copy, so callers can't change
	 * VALUES.
	 */
	public static final class SideMenuLayout {
		public static final int HIDDEN = 1;
		public static final int SHOWN = 2;
		private static final int[] VALUES = {
			HIDDEN,
			SHOWN,
		};
		
		public static int[] values()
		{
			return VALUES.clone();
		}
		protected SideMenuLayout() {}
	}
	
	protected TextView headerText = null;
	protected TextView descriptionText = null;
	protected GalveraImageView iconView = null;
	protected TextView primaryBadge = null;
	protected TextView secondaryBadge = null;
	protected LinearLayout textContainer = null;
	protected String iconUrl = null;
	protected String linkTarget = null;
	
	private int layoutMode = SideMenuLayout.HIDDEN;
	
	String actionUrl = null;
	OnActionListener actionListener = null;
	
	/**
	 * mode must be HIDDEN or SHOWN: SideMenuButtonMap.stateIndexes[mode - 1] maps 1 to case HIDDEN
	 * and 2 to case SHOWN, and any other value indexes outside the array.
	 */
	private void setLayoutMode(int mode) {
		layoutMode = mode;
		ViewGroup.LayoutParams clp = contentView.getLayoutParams();
		// With no layout params yet, full width and wrap-content height are used, and the height
		// is then replaced below.
		if (clp == null) {
			clp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		ViewGroup.LayoutParams iconParams;
		switch (SideMenuButtonMap.stateIndexes[layoutMode-1]) {
		case SideMenuLayout.HIDDEN:
			descriptionText.setVisibility(View.GONE);
			iconParams = iconView.getLayoutParams();
			iconParams.width = Config.getSizePx(2001);
			iconParams.height = Config.getSizePx(2001);
			iconView.setLayoutParams(iconParams);
			// Row height is the icon size in dp plus 9 dp above and below, e.g. a 40 dp icon gives
			// 40 + 18 = 58 dp before conversion to px.
			clp.height = Config.dpToPx(Config.getSizeDp(2001) + 2 * 9);
			break;
		case SideMenuLayout.SHOWN:
			descriptionText.setVisibility(View.VISIBLE);
			iconParams = iconView.getLayoutParams();
			iconParams.width = Config.getSizePx(2002);
			iconParams.height = Config.getSizePx(2002);
			iconView.setLayoutParams(iconParams);
			clp.height = Config.dpToPx(Config.getSizeDp(2002) + 2 * 9);
			break;
		}
		this.contentView.setLayoutParams(clp);
	}
	
	public SideMenuButton(Context context) {
		super(context);
		
		ViewGroup inflatedLayout = (ViewGroup) this.inflateLayout(R.layout.galvera_sidemenu_button);
		this.setContentView(inflatedLayout);

		this.textContainer = (LinearLayout) contentView.findViewById(R.id.sideMenuButtonTextContainer);
		this.headerText = (TextView) contentView.findViewById(R.id.sideMenuButtonHeader);
		this.descriptionText = (TextView) contentView.findViewById(R.id.sideMenuButtonDescription);
		this.iconView = (GalveraImageView) contentView.findViewById(R.id.sideMenuButtonIcon);
		this.primaryBadge = (TextView) contentView.findViewById(R.id.sideMenuButtonBadge);
		this.secondaryBadge = (TextView) contentView.findViewById(R.id.sideMenuButtonSecondaryBadge);
		
		contentView.setOnClickListener(this);
		
		this.headerText.setTextColor(Color.parseColor(ColorTheme.getColor("sidemenu-item-color")));
		this.descriptionText.setTextColor(Color.parseColor(ColorTheme.getColor("sidemenu-item-description-color")));
		
		StateListDrawable pressedSelector = new StateListDrawable();
		pressedSelector.addState(new int[] {android.R.attr.state_pressed},
		new ColorDrawable(Color.parseColor(ColorTheme.getColor("sidemenu-item-bgcolor-highlighted"))));
		pressedSelector.addState(StateSet.WILD_CARD,
		new ColorDrawable(Color.parseColor(ColorTheme.getColor("sidemenu-item-bgcolor"))));
		ViewUtils.setBackgroundCompat(contentView, pressedSelector);
		ViewUtils.setBackgroundCompat(primaryBadge, new ColorDrawable(Color.parseColor(ColorTheme.getColor("sidemenu-primary-badge-bgcolor"))));
		primaryBadge.setTextColor(Color.parseColor(ColorTheme.getColor("sidemenu-primary-badge-color")));
		
		ViewUtils.setBackgroundCompat(secondaryBadge, new ColorDrawable(Color.parseColor(ColorTheme.getColor("sidemenu-secondary-badge-bgcolor"))));
		secondaryBadge.setTextColor(Color.parseColor(ColorTheme.getColor("sidemenu-secondary-badge-color")));
	}
	
	public void bindItem(SidemenuItem item) {
		// A null item leaves the row unchanged. action and linkTarget are overwritten only when
		// present, so values from an earlier bind stay otherwise.
		if (item != null) {
			if (item.action != null) {
				this.actionUrl = item.action;
			}
			if (item.linkTarget != null && item.linkTarget.length() > 0) {
				this.linkTarget = item.linkTarget;
			}
			// item.title must be non-null since equals is called on it; unchanged text is not set
			// again.
			if (!item.title.equals(this.headerText.getText())) {
				this.headerText.setText(item.title);
			}
			// A load starts only when the icon url changes, so rebinding the same item does not
			// load it again.
			if (item.iconUrl != null && !item.iconUrl.equals(this.iconUrl)) {
				this.iconUrl = item.iconUrl;
				ImageLoader.load(this.iconUrl, this);
			}
			// A description switches to the larger icon size and shows the description line;
			// without one the smaller icon is used and the line is gone.
			if (item.description != null) {
				this.setLayoutMode(SideMenuLayout.SHOWN);
				this.descriptionText.setText(item.description);
			} else {
				this.setLayoutMode(SideMenuLayout.HIDDEN);
			}
			
			// A null or empty badge string hides the badge.
			if (item.primaryBadge != null && item.primaryBadge.length() > 0) {
				if (primaryBadge != null) {
					primaryBadge.setVisibility(View.VISIBLE);
				}
				primaryBadge.setText(item.primaryBadge);
			} else {
				if (primaryBadge != null) {
					primaryBadge.setVisibility(View.GONE);
				}
			}
			
			if (item.secondaryBadge != null && item.secondaryBadge.length() > 0) {
				if (secondaryBadge != null) {
					secondaryBadge.setVisibility(View.VISIBLE);
				}
				secondaryBadge.setText(item.secondaryBadge);
			} else {
				if (secondaryBadge != null) {
					secondaryBadge.setVisibility(View.GONE);
				}
			}
			
			if (item.roundedIcon) {
				this.iconView.setBorderRadius(Config.dpToPx(8));
			}
			
			// getWidth() is 0 until the view has been laid out, which then gives a radius of 0.
			// When both flags are set, this radius replaces the rounded one.
			if (item.circleIcon) {
				this.iconView.setBorderRadius(this.iconView.getWidth() / 2);
			}
		}
	}
	
	@Override
	public void onImageLoaded(String url, Bitmap loadedBitmap) {
		// A result whose url no longer matches iconUrl belongs to an earlier item and is dropped.
		if (url != null && url.equals(this.iconUrl) && url != null && url.equals(this.iconUrl)) {
			if (iconView != null && loadedBitmap != null) {
				Bitmap tintBitmap = ViewUtils.tintBitmap(loadedBitmap, Color.parseColor(ColorTheme.getColor("sidemenu-icon-tint-color")));
				iconView.setImageBitmap(tintBitmap);
			}
		}
	}
	
	public String getLinkTarget()
	{
		return this.linkTarget;
	}
	
	@Override
	public void onClick(View v) {
		// actionUrl can still be null here if no bound item had an action.
		if (v == contentView) {
			if (actionListener != null) {
				actionListener.onActionClick(actionUrl);
			}
		}
	}
}
