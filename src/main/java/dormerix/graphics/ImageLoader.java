package dormerix.graphics;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
   /** Returns null when the resource is missing. */
   public static GameImage load(String path) {
      try {
         // This makes a single frame image. Only an IOException is caught.
         return new GameImage(new Image[] { Image.createImage(path) });
      } catch (IOException e) {
         return null;
      }
   }
}
