/*
 * Drawing and theme helpers: one turns a drawable resource into a bitmap, and the others read
 * color attributes from a context's theme.
 */
package unblock.websites.proxy.browser.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import unblock.websites.proxy.browser.R;

public final class ThemeUtils {

   public static final int defaultValue = 0;
   /**
    * Shared TypedValue whose data field serves as the style resource id in getThemeColor; nothing
    * in this class writes to it.
    */
   private static final TypedValue typedValue = new TypedValue();


   public static Bitmap drawableToBitmap(Context context, int drawId) {
      Drawable drawable = ContextCompat.getDrawable(context, drawId);
      Bitmap bitmap;
      if(drawable == null) {
         // A missing drawable fails at once instead of yielding an empty bitmap.
         throw new RuntimeException("Object must not be null");
      } else {
         if(Build.VERSION.SDK_INT < 21) {
            // Before API 21 the drawable is wrapped and mutated, so changes to it do not affect
            // the shared resource state.
            drawable = DrawableCompat.wrap(drawable).mutate();
         }

         // The bitmap takes the drawable's intrinsic size; a drawable without one reports -1, and
         // createBitmap then throws.
         bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmap);
         // Bounds must be set for draw to paint anything, and here they cover the whole bitmap.
         drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
         drawable.draw(canvas);
         return bitmap;
      }
   }

   public static int getThemeColor(Context context, int attr) {
      TypedArray array = context.obtainStyledAttributes(typedValue.data, new int[]{attr});
      // The fallback of 0 is returned when the attribute is not defined.
      int color = array.getColor(0, 0);
      // The TypedArray is recycled right after the single color is read.
      array.recycle();
      return color;
   }

   public static int getPrimaryColor(Context context) {
      // Reads the colorPrimary theme attribute through getThemeColor.
      return getThemeColor(context, R.attr.colorPrimary);
   }

   public static int getPrimaryDarkColor(Context context) {
      return getThemeColor(context, R.attr.colorPrimaryDark);
   }
}
