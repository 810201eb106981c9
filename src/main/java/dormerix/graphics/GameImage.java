package dormerix.graphics;

import javax.microedition.lcdui.Image;

/**
 * An image of one or more frames; image is the current one, and advance() steps once toward the
 * last.
 */
public final class GameImage {
   public final Image[] frames;
   public Image image;
   /**
    * The index starts at 0 and stops at the last frame, never wrapping.
    */
   private int index;

   public GameImage(Image[] frames) {
      this.frames = frames;
      // frames must hold at least one image.
      image = frames[0];
   }

   public int width() {
      return image.getWidth();
   }

   public int height() {
      return image.getHeight();
   }

   public boolean isPlaying() {
      // This is always false for a single frame.
      return index < frames.length - 1;
   }

   public void advance() {
      if (isPlaying()) {
         image = frames[++index];
      }
   }
}
