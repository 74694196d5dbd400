/*
 * Small view helpers: process-wide view ids, bitmap tinting, deferred removal of a view from its
 * parent, and setting a background by reflection across API levels. removeFromParentLater posts a
 * task to the main looper. That task keeps only a weak reference, so the view can be collected
 * before the task runs.
 */
package com.galvera.Galvera.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galvera.Galvera.device.GalveraLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public final class ViewUtils {
   /**
    * Incremented before each return, so the first id is 10001; being atomic, concurrent callers
    * always get distinct ids.
    */
   private static AtomicInteger viewIdCounter = new AtomicInteger(10000);

   public static int generateViewId() {
      return viewIdCounter.incrementAndGet();
   }

   /**
    * A null source gives null; otherwise a new ARGB_8888 bitmap of the same size is drawn and the
    * source is left unchanged.
    */
   public static Bitmap tintBitmap(Bitmap source, int color) {
      Bitmap result;
      if(source != null) {
         Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(tinted);
         Paint paint = new Paint();
         // The color multiplies each RGB channel of the source pixels as they are drawn.
         paint.setColorFilter(new LightingColorFilter(color, 1));
         canvas.drawBitmap(source, 0.0F, 0.0F, paint);
         result = tinted;
      } else {
         result = null;
      }

      return result;
   }

   public static void removeFromParentLater(View view) {
      if(view != null) {
         Handler handler = new Handler(Looper.getMainLooper());
         // The parent is checked only here; if the view is detached before the task runs, the cast
         // or removal fails and is logged.
         if(view.getParent() != null) {
            handler.post(new ViewRemovalTask(view));
         }
      }

   }

   public static void setBackgroundBitmap(View view, Bitmap bitmap) {
      // The drawable uses the view's resources, so the bitmap is scaled for the screen density.
      setBackgroundCompat(view, new BitmapDrawable(view.getResources(), bitmap));
   }

   public static void setBackgroundCompat(View view, Drawable drawable) {
      String methodName;
      // Below API 16 only setBackgroundDrawable exists. The method is looked up by name at
      // runtime, and any failure is only logged, leaving the background unchanged.
      if(Build.VERSION.SDK_INT < 16) {
         methodName = "setBackgroundDrawable";
      } else {
         methodName = "setBackground";
      }

      try {
         View.class.getMethod(methodName, new Class[]{Drawable.class}).invoke(view, new Object[]{drawable});
      } catch (Exception e) {
         GalveraLog.info("Couldn't run: " + methodName);
      }

   }

   private static final class ViewRemovalTask implements Runnable {
      private WeakReference<View> viewRef = null;

      public ViewRemovalTask(View view) {
         this.viewRef = new WeakReference<View>(view);
      }

      @Override
      public final void run() {
         if(this.viewRef != null && this.viewRef.get() != null) {
            try {
               ((ViewGroup)this.viewRef.get().getParent()).removeView(this.viewRef.get());
            } catch (Exception e) {
               GalveraLog.info("Error while removing view from it\'s parent: " + e.getMessage());
            }

         }
      }
   }
}
