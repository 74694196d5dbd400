/*
 * Starts SDK screens and other apps from the activity that GalveraActivityTracker currently
 * reports, and routes their results back to callers. createIntent maps an IntentType to an intent.
 * startActivityForResult stores a listener under a fresh request code before launching.
 * deliverActivityResult later hands the result to that listener once and then forgets it. When a
 * launch fails, the code calls deliverActivityResult with RESULT_CANCELED, so a waiting listener
 * is not left pending. The request counter and listener table are static, shared by every call and
 * not synchronized.
 */
package com.galvera.Galvera.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.util.SparseArray;

import com.galvera.Galvera.communication.ActivityResultListener;
import com.galvera.Galvera.communication.GalveraActivityTracker;
import com.galvera.Galvera.communication.ResultForwarder;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.device.GalveraLog;
import com.galvera.Galvera.view.auth.AddConnectionActivity;
import com.galvera.Galvera.view.auth.AuthActivity;
import com.galvera.Galvera.view.browser.BrowserActivity;
import com.galvera.Galvera.view.videoplayer.GalveraVideoEditorActivity;
import com.galvera.Galvera.view.videoplayer.GalveraVideoPlayerActivity;

import java.util.List;

/**
 * Static helpers that start SDK activities from whatever activity GalveraActivityTracker reports
 * as current. They keep result listeners keyed by request code.
 */
public final class IntentLauncher {
   /**
    * Last request code handed out. It is incremented before use, so the first listener gets 1, and
    * it is never reset while the process lives.
    */
   private static int launchCount = 0;
   /**
    * Listeners waiting for a result, keyed by request code. An entry is added just before a launch
    * and removed by deliverActivityResult when its result arrives or the launch fails.
    */
   private static SparseArray<ActivityResultListener> pendingCallbacks = new SparseArray<ActivityResultListener>();

   /**
    * Returns null when there is no current activity. VIEW and any unlisted type get a plain
    * ACTION_VIEW intent with no activity class. Every intent starts without an animation.
    */
   public static Intent createIntent(IntentLauncher.IntentType intentType) {
      // VIEW has no case of its own, so it also reaches the default branch and is logged as
      // unhandled.
      Class<?> activityClass;
      switch(intentType) {
      case SOCIAL:
         activityClass = FullscreenActivity.class;
         break;
      case SHARING_MODAL:
         activityClass = ModalActivity.class;
         break;
      case VIDEO_PLAYER:
         activityClass = GalveraVideoPlayerActivity.class;
         break;
      case VIDEO_EDITOR:
         activityClass = GalveraVideoEditorActivity.class;
         break;
      case BROWSER:
         activityClass = BrowserActivity.class;
         break;
      case AUTH:
         activityClass = AuthActivity.class;
         break;
      case ADD_CONNECTION:
         activityClass = AddConnectionActivity.class;
         break;
      case TEXT_INPUT:
         activityClass = GalveraTextInputActivity.class;
         break;
      default:
         GalveraLog.info("Unhandled intentType: " + intentType);
         activityClass = null;
      }

      Intent intent = null;
      Activity activity = GalveraActivityTracker.getCurrentActivity();
      if(activity != null) {
         // The explicit intent is built on the activity's base context for the chosen class.
         intent = activityClass != null ? new Intent(activity.getBaseContext(), activityClass) : new Intent(Intent.ACTION_VIEW);
         intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      }

      return intent;
   }

   /**
    * No listener is passed, so no request code is used and launch failures are only logged.
    */
   public static void startActivity(Intent intent) {
      GalveraActivityTracker.getCurrentActivity();
      startActivityForResult(intent, null);
   }

   /**
    * If the current activity is not a GalveraActivity, results are also forwarded through a
    * ResultReceiver placed under "GalveraResultReceiver". Each listener gets a new request code
    * starting at 1 and is stored before the launch. launchCount is passed, which equals
    * requestCode when calls come from one thread. Without a listener a plain startActivity is
    * used. Launch failures are logged, not thrown; a listener then gets RESULT_CANCELED at once.
    */
   public static void startActivityForResult(Intent intent, ActivityResultListener listener) {
      Activity activity = GalveraActivityTracker.getCurrentActivity();
      // Also true when there is no current activity, because null is never an instance of a class,
      // so the receiver is still built and attached.
      if(!(activity instanceof GalveraActivity)) {
         // Round-trip through a Parcel so only a plain ResultReceiver goes into the intent
         Handler handler = new Handler(Looper.getMainLooper());
         // The forwarder gets a handler on the main looper and the listener, which may be null on
         // this path.
         ResultReceiver receiver = new ResultForwarder(handler, listener);
         Parcel parcel = Parcel.obtain();
         receiver.writeToParcel(parcel, 0);
         // Rewinds so createFromParcel reads from the start of what was just written.
         parcel.setDataPosition(0);
         ResultReceiver parceledReceiver = ResultReceiver.CREATOR.createFromParcel(parcel);
         // The parcel goes back to the pool once the copy has been read.
         parcel.recycle();
         intent.putExtra("GalveraResultReceiver", parceledReceiver);
      }

      if(listener != null) {
         // Example: after two earlier launches with listeners, this one gets 3 and its listener is
         // stored under 3 before the launch starts.
         int requestCode = ++launchCount;
         pendingCallbacks.put(requestCode, listener);
         try {
            // False for a null activity; the listener is then cancelled straight away instead of
            // waiting.
            if(activity instanceof Activity) {
               activity.startActivityForResult(intent, launchCount);
            } else {
               GalveraLog.error("Context is not an instance of Activity");
               deliverActivityResult(requestCode, Activity.RESULT_CANCELED, null, null);
            }
         } catch (ActivityNotFoundException e) {
            GalveraLog.error("Could not find activity: " + e.getMessage());
            deliverActivityResult(requestCode, Activity.RESULT_CANCELED, null, null);
         } catch (Exception e) {
            GalveraLog.error("Error starting activity: " + e.getMessage());
            deliverActivityResult(requestCode, Activity.RESULT_CANCELED, null, null);
         }
      } else {
         try {
            // With a null activity this call throws, and the generic catch below logs it.
            activity.startActivity(intent);
         } catch (ActivityNotFoundException e) {
            GalveraLog.error("Could not find activity: " + e.getMessage());
         } catch (Exception e) {
            GalveraLog.error("Error starting activity: " + e.getMessage());
         }
      }
   }

   public static boolean isSocialActivityShowing() {
      Activity activity = GalveraActivityTracker.getCurrentActivity();
      // instanceof already rules out null; a FullscreenActivity that is finishing counts as not
      // showing.
      return activity != null && activity instanceof FullscreenActivity && !activity.isFinishing();
   }

   /**
    * Returns whether a listener was waiting for requestCode. The entry is removed before the
    * callback runs, so a second delivery for the same code returns false, even one made from
    * inside the callback.
    */
   public static boolean deliverActivityResult(int requestCode, int resultCode, Intent data, Bundle extras) {
      ActivityResultListener listener = pendingCallbacks.get(requestCode);
      boolean delivered;
      if(listener == null) {
         delivered = false;
      } else {
         pendingCallbacks.remove(requestCode);
         listener.onActivityResult(resultCode, data, extras);
         delivered = true;
      }

      return delivered;
   }

   /**
    * Returns true once the launch has been posted to the UI thread, not once it has started. It
    * returns false when the package is not installed, there is no current activity, or the package
    * manager gives no launch intent.
    */
   public static boolean launchPackage(String packageName) {
      boolean installed = DeviceInfo.isPackageInstalled(packageName);
      Activity activity = GalveraActivityTracker.getCurrentActivity();
      if(installed && activity != null) {
         Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
         if(launchIntent != null) {
            activity.runOnUiThread(new StartActivityRunnable(activity, launchIntent));
            return true;
         }
      }

      return false;
   }

   /**
    * Returns null rather than an empty list when there is no current activity or the intent is
    * null.
    */
   public static List<ResolveInfo> queryActivities(Intent intent) {
      Activity activity = GalveraActivityTracker.getCurrentActivity();
      if(activity != null && intent != null) {
         return activity.getPackageManager().queryIntentActivities(intent, 268500992);
      }

      return null;
   }

   /**
    * Same test as isSocialActivityShowing but for ModalActivity; NativeOverlayView calls it to
    * choose its tablet layout on rotation.
    */
   public static boolean isSharingModalShowing() {
      Activity activity = GalveraActivityTracker.getCurrentActivity();
      return activity != null && activity instanceof ModalActivity && !activity.isFinishing();
   }

   public enum IntentType {
      SOCIAL,
      SHARING_MODAL,
      VIDEO_PLAYER,
      VIDEO_EDITOR,
      BROWSER,
      VIEW,
      AUTH,
      ADD_CONNECTION,
      TEXT_INPUT
   }
}
