package com.galvera.Galvera.view;

import android.content.Context;
import android.view.View;

/**
 * hide and show switch contentView between GONE (8) and VISIBLE (0). Both do nothing while no
 * content view is set.
 */
public class OverlayPanel extends GalveraViewContext {
   public View contentView;

   public OverlayPanel(Context context) {
      super(context);
   }

   @Override
   public final void hide() {
      if(this.contentView != null) {
         this.contentView.setVisibility(8);
      }

   }

   public void setContentView(View contentView) {
      this.contentView = contentView;
   }

   @Override
   public final void show() {
      if(this.contentView != null) {
         this.contentView.setVisibility(0);
      }

   }

   @Override
   public final View getContentView() {
      return this.contentView;
   }
}
