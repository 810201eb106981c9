package dormerix.game;

/**
 * One row of /levels.txt. type is compared with the TargetType values, and timeLimit is in
 * seconds.
 */
public final class Level {
   public int type;
   public int timeLimit;
   public float target;
   private float[] values;

   public Level(int type, int timeLimit, float target, float[] values) {
      this.type = type;
      this.timeLimit = timeLimit;
      this.target = target;
      this.values = values;
   }

   /** The player's values: 0 cruise speed, 1 acceleration, 2 lane change speed, per second. */
   public float getValue(int i) {
      // i must be 0, 1 or 2.
      return values[i];
   }
}
