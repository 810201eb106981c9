package dormerix.game;

import dormerix.core.TextTable;

import java.util.Vector;

/**
 * The levels, read from /levels.txt: a line each of type, time limit in seconds, target, and the
 * three player values. Level 0 has no target type and serves the endless and time attack modes.
 */
public final class LevelTable {
   public static Level[] levels;

   /** Reads the table once and returns the level of GameController.levelIndex. */
   public static Level load() {
      if (levels == null) {
         String data = TextTable.read("/levels.txt");
         Vector rows = new Vector();
         float[] fields = new float[6];
         int count = 0;
         int start = 0;
         for(int i = 0; i <= data.length(); ++i) {
            // Any character up to space separates fields, including tabs, CR and LF. Every six
            // numbers make a level, wherever the line breaks fall, and a final partial row is
            // dropped.
            if (i == data.length() || data.charAt(i) <= ' ') {
               if (i > start) {
                  // A field that is not a number throws NumberFormatException.
                  fields[count++] = Float.parseFloat(data.substring(start, i));
                  if (count == 6) {
                     // The type and the time limit are cut to int.
                     rows.addElement(new Level((int)fields[0], (int)fields[1], fields[2], new float[] { fields[3], fields[4], fields[5] }));
                     count = 0;
                  }
               }

               start = i + 1;
            }
         }

         levels = new Level[rows.size()];
         rows.copyInto(levels);
      }

      // levelIndex must be below levels.length.
      return levels[GameController.levelIndex];
   }
}
