/*
 * Static helpers over the Graphics that the canvas stores at the start of each paint. Every draw
 * goes to that one object, so they are meant to be called from within a paint.
 */
package dormerix.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws on the graphics the canvas hands over for each paint. */
public final class SpriteRenderer {
   public static Graphics graphics;

   public static void draw(GameImage image, int x, int y, int anchor) {
      graphics.drawImage(image.image, x, y, anchor);
   }

   /**
    * Draws a region of the frame the image currently shows.
    */
   public static void draw(GameImage image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
      draw(image.image, sx, sy, w, h, transform, x, y, anchor);
   }

   /**
    * transform takes the MIDP Sprite transform constants, as drawRegion does.
    */
   public static void draw(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
      graphics.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
   }
}
