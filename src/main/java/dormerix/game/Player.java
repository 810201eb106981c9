package dormerix.game;

import dormerix.graphics.GameImage;
import dormerix.graphics.ImageLoader;

/** The racer: its lane between -0.66 and 0.66, its speed, and the images GameController draws. */
public final class Player {
   /**
    * The lanes are -0.66 on the left, 0 in the centre and 0.66 on the right.
    */
   public float lane;
   public float targetLane;
   public float speed;
   public float cruiseSpeed;
   public float targetSpeed;
   public GameImage[] runAnim = new GameImage[3];
   public GameImage[] turnAnim = new GameImage[3];
   public GameImage[] poses = new GameImage[2];
   /** Drawn in depth order with the obstacles, just ahead of the distance where they reach it. */
   public GameObject body = GameObject.create(-1, 0.0F, 0.0F, 40.0F);
   private float acceleration;
   private float laneSpeed;

   public void setup(float cruiseSpeed, float acceleration, float laneSpeed) {
      this.cruiseSpeed = cruiseSpeed;
      this.acceleration = acceleration;
      this.laneSpeed = laneSpeed;
      for(int i = 0; i < 3; ++i) {
         // A missing image is stored as null.
         runAnim[i] = ImageLoader.load(new StringBuffer("/gameplay/run").append(i).append(".png").toString());
         turnAnim[i] = ImageLoader.load(new StringBuffer("/gameplay/turn").append(i).append(".png").toString());
      }

      poses[0] = ImageLoader.load("/gameplay/pose0.png");
      poses[1] = ImageLoader.load("/gameplay/pose1.png");
   }

   public GameObject getBody() {
      return body;
   }

   public void start() {
      // reset sets both speeds to 0, so the racer stands still until start.
      targetSpeed = cruiseSpeed;
   }

   public void reset() {
      speed = 0.0F;
      targetSpeed = 0.0F;
   }

   public boolean movingLeft() {
      return lane > targetLane;
   }

   public boolean movingRight() {
      return lane < targetLane;
   }

   /** Eases speed and lane toward their targets over GameController.deltaTime, landing on them. */
   public void update() {
      speed = approach(speed, targetSpeed, acceleration);
      lane = approach(lane, targetLane, laneSpeed);
      body.lane = lane;
   }

   private static float approach(float value, float target, float rate) {
      // For example, an acceleration of 100 per second over a 40 ms delta gives a step of 4.
      float step = rate * GameController.deltaTime / 1000.0F;
      // The clamp means the value never passes the target. A value already at the target stays
      // there.
      return value < target ? Math.min(value + step, target) : Math.max(value - step, target);
   }
}
