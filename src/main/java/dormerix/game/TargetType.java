package dormerix.game;

/** What a level asks for; a level of any other type has no target. */
public final class TargetType {
   /**
    * These are compared with Level.type. The menu shows the text TID_TARGET followed by the
    * number.
    */
   public static final int TOTAL_DISTANCE = 1;
   public static final int COMBO_STREAK = 2;
   public static final int DISTANCE = 3;
   public static final int COMBO_COUNT = 4;
   public static final int LEFT_DISTANCE = 5;
}
