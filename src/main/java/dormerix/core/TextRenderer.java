package dormerix.core;

import dormerix.graphics.SpriteRenderer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's font, and the drawing of text with it on the renderer's graphics.
 */
public final class TextRenderer {
   private final Font font;

   public TextRenderer(Font font) {
      this.font = font;
   }

   /** The system font draws every character, so a text stands as it is. */
   public String format(String text) {
      return text;
   }

   public int getLineHeight() {
      return font.getHeight();
   }

   /**
    * Draws in the given RGB colour; a vertically centred anchor, which MIDP text does not take,
    * becomes a top anchor half a line higher.
    */
   public static void draw(String text, int x, int y, int anchor, int color) {
      // The graphics is only there during a paint, so draw only from a render.
      Graphics graphics = SpriteRenderer.graphics;
      if ((anchor & Graphics.VCENTER) != 0) {
         // With a line height of 20, y moves up 10.
         y -= GameConfig.font.getLineHeight() / 2;
         // The VCENTER bit is known to be set here, so the subtraction removes only that bit.
         anchor = anchor - Graphics.VCENTER + Graphics.TOP;
      }

      graphics.setFont(GameConfig.font.font);
      graphics.setColor(color);
      graphics.drawString(text, x, y, anchor);
   }
}
