package dormerix.game;

/**
 * The perspective view of the road: a thing at distance d is seen near / (near + d) of its size,
 * so it sits at the horizon far away and comes down to the bottom of the screen at distance 0.
 */
public final class Camera {
   public int horizonY;
   public float scale;
   /** Beyond it things are under a fortieth of their size and are not drawn. */
   public float farPlane;
   /** The size in percent seen at each depth step up to the far plane. */
   public int[] table;
   private int height;
   private float near;

   /**
    * The width is left to the caller, who multiplies projectX by its zoom.
    */
   public void setup(int width, int height, int near, int horizonY, int steps, float scale) {
      this.height = height;
      this.near = near;
      this.horizonY = horizonY;
      this.scale = scale;
      // At the far plane a thing is near / (41 near), that is 1/41 of its size.
      farPlane = this.near * 40.0F;
      table = new int[steps];
      for(int i = 0; i < steps; ++i) {
         // For example, with near 10 and 8 steps: the far plane is 400 and step i is at distance
         // 50 i. Step 0 gives 100, step 1 gives 16 and step 7 gives 2.
         table[i] = (int)(100.0F * this.near / (this.near + i * farPlane / steps));
      }
   }

   public int depthIndex(float distance) {
      // A negative distance maps to 0, and one past the far plane maps to the last step.
      int index = (int)(distance * table.length / farPlane);
      return Math.max(0, Math.min(table.length - 1, index));
   }

   public float projectX(float lane, float distance) {
      return lane * near / (near + distance);
   }

   public float projectY(float height, float distance) {
      // height is the height above the road. At distance 0, y is the screen height less height.
      // For example, with a screen height of 320, a horizon at 100 and distance = near, a point on
      // the road is at 210.
      return horizonY + (this.height - horizonY - height) * near / (near + distance);
   }
}
