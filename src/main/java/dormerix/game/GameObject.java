package dormerix.game;

import dormerix.graphics.GameImage;
import dormerix.graphics.ImageLoader;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A thing on the road. Kinds 0 to 5 are obstacles, 6 to 8 level markers, and a negative kind the
 * player's body. Objects come from a pool and go back to it when recycled.
 */
public final class GameObject {
   /** The sizes of each sprite, frame i being (i + 1) / FRAMES of the image. */
   private static final int FRAMES = 16;
   /**
    * One sprite is kept per kind from 0 to 8, built on the first create of that kind.
    */
   private static final GameImage[] sprites = new GameImage[9];
   private static Vector pool = new Vector();
   /**
    * This is 0 until setPoolSize, so until then recycle keeps nothing.
    */
   private static int poolSize;
   public int kind;
   public float lane;
   public float yOffset;
   public float distance;
   public GameImage sprite;
   public int transform;

   public static void setPoolSize(int size) {
      poolSize = size;
   }

   public static void clearPool() {
      pool.removeAllElements();
   }

   public static GameObject create(int kind, float lane, float yOffset, float distance) {
      GameObject object;
      if (pool.isEmpty()) {
         object = new GameObject();
      } else {
         // The last element is taken so that no elements shift. The most recently recycled object
         // is reused first.
         object = (GameObject)pool.lastElement();
         pool.removeElementAt(pool.size() - 1);
      }

      object.kind = kind;
      object.lane = lane;
      object.yOffset = yOffset;
      object.distance = distance;
      // A negative kind, the player's body, has no sprite.
      object.sprite = kind >= 0 ? sprite(kind) : null;
      return object;
   }

   public static void recycle(GameObject object) {
      // Once the pool is full, the object is left to the garbage collector.
      if (pool.size() < poolSize) {
         pool.addElement(object);
      }
   }

   /** An obstacle reaching the player in the player's lane is a crash. */
   public void onApproach() {
      // 0.33 is half the lane spacing of 0.66, so a hit needs the player nearer this lane than
      // either neighbouring lane.
      if (Math.abs(lane - GameController.player.lane) < 0.33F) {
         GameController.endGame(true);
      }
   }

   /** The frame of a size in percent from the camera's depth table. */
   public static int frameIndex(int size) {
      // A size of 100 gives 16, capped to 15. A size of 50 gives 8, and a size of 2 gives 0.
      return Math.min(FRAMES - 1, size * FRAMES / 100);
   }

   private static GameImage sprite(int kind) {
      if (sprites[kind] == null) {
         Image image = ImageLoader.load(new StringBuffer("/gameplay/object").append(kind).append(".png").toString()).image;
         int w = image.getWidth();
         int h = image.getHeight();
         int[] source = new int[w * h];
         image.getRGB(source, 0, w, 0, 0, w, h);
         Image[] frames = new Image[FRAMES];
         for(int i = 0; i < FRAMES; ++i) {
            // This is at least one pixel. For a 64 pixel wide image, frame 0 is 4 wide and frame
            // 15 is 64 wide.
            int width = Math.max(1, w * (i + 1) / FRAMES);
            int height = Math.max(1, h * (i + 1) / FRAMES);
            int[] target = new int[width * height];
            for(int y = 0; y < height; ++y) {
               for(int x = 0; x < width; ++x) {
                  // Nearest pixel scaling: the integer division keeps each index inside the
                  // source.
                  target[y * width + x] = source[y * h / height * w + x * w / width];
               }
            }

            // true keeps the alpha channel.
            frames[i] = Image.createRGBImage(target, width, height, true);
         }

         sprites[kind] = new GameImage(frames);
      }

      return sprites[kind];
   }
}
