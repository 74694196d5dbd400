package com.galvera.Galvera.view;

import android.content.Context;
import android.view.View;

/**
 * hide and show switch contentView between GONE and VISIBLE. Both do nothing while no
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
         this.contentView.setVisibility(View.GONE);
      }

   }

   public void setContentView(View contentView) {
      this.contentView = contentView;
   }

   @Override
   public final void show() {
      if(this.contentView != null) {
         this.contentView.setVisibility(View.VISIBLE);
      }

   }

   @Override
   public final View getContentView() {
      return this.contentView;
   }
}
