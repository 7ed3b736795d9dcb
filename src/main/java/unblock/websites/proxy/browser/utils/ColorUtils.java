/*
 * Blends two packed ARGB colours channel by channel.
 */
package unblock.websites.proxy.browser.utils;

public final class ColorUtils {

   /**
    * Each channel, alpha included, is color1 * amount + color2 * (1 - amount), truncated; amount 1
    * gives color1 and 0 gives color2.
    */
   public static int mixColors(int color1, int color2, float amount) {
      float inverse = 1.0F - amount;
      int a = (int) (((color1 >>> 24) & 255) * amount + ((color2 >>> 24) & 255) * inverse);
      int r = (int) (((color1 >> 16) & 255) * amount + ((color2 >> 16) & 255) * inverse);
      int g = (int) (((color1 >> 8) & 255) * amount + ((color2 >> 8) & 255) * inverse);
      int b = (int) ((color1 & 255) * amount + (color2 & 255) * inverse);
      // For example, opaque white with opaque black at 0.5 gives 0xFF7F7F7F: alpha stays 255, and
      // 255 * 0.5 + 0 truncates to 127. An amount outside 0..1 can push a channel outside 0..255
      // and spill into its neighbour.
      return a << 24 | r << 16 | g << 8 | b;
   }
}
