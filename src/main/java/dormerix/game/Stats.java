package dormerix.game;

/** The figures of one run. Times are in milliseconds, but for timeLeft in seconds. */
public final class Stats {
   public int counter;
   public float score;
   public float leftDistance;
   public float centerDistance;
   public float rightDistance;
   public int nearMisses;
   /**
    * This is on the same clock as elapsedTime.
    */
   public int lastNearMissTime;
   public int timeLeft;
   public int combo;
   public int elapsedTime;
   public int topSpeedTime;
}
