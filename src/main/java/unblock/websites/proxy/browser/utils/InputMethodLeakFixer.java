/*
 * On API 23 and earlier, releases the input method manager's hold on a view that belongs to a
 * given activity, using reflection on framework internals. The finishInputLocked Method is cached
 * in a static field after it is first found. Each call checks whether mNextServedView belongs to
 * the activity and only then invokes the method.
 */
package unblock.websites.proxy.browser.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class InputMethodLeakFixer {

  // Releases the activity's view still held by InputMethodManager on older releases
  public static void fixInputMethodLeak(Activity activity, Application application) {
    if (Build.VERSION.SDK_INT > 23) {
      // Later releases return at once without touching the input method manager.
      return;
    }

    final InputMethodManager inputMethodManager =
        (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);

    // The lookup result is cached. If the method does not exist, the field stays null, the lookup
    // repeats on later calls and the invoke step is skipped.
    if (inputMethodManagerFinishInputLockedMethod == null) {
      try {
        inputMethodManagerFinishInputLockedMethod =
            InputMethodManager.class.getDeclaredMethod("finishInputLocked");
      } catch (NoSuchMethodException ignored) {
      }
    }

    boolean containsServedView = false;
    Object servedView;
    try {
      // The field lookup is not cached and repeats on every call; a missing field leaves
      // containsServedView false.
      Field nextServedViewField = InputMethodManager.class.getDeclaredField("mNextServedView");
      nextServedViewField.setAccessible(true);
      servedView = nextServedViewField.get(inputMethodManager);
      if (servedView instanceof View) {
        // Only a view whose context is this exact activity counts; views from other contexts are
        // left alone.
        containsServedView = ((View) servedView).getContext() == activity;
      }
    } catch (NoSuchFieldException ignored) {
    } catch (IllegalAccessException ignored) {
    }
    // Both conditions must hold; without the method, or with a served view from elsewhere, nothing
    // is done.
    if (inputMethodManagerFinishInputLockedMethod != null && containsServedView) {
      inputMethodManagerFinishInputLockedMethod.setAccessible(true);
      try {
        // Any exception from the reflective call is ignored, so the caller is never interrupted.
        inputMethodManagerFinishInputLockedMethod.invoke(inputMethodManager);
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Cached reflective handle, null until the lookup succeeds.
   */
  private static Method inputMethodManagerFinishInputLockedMethod = null;
}
