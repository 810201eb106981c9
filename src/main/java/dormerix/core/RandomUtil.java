/*
 * One shared random source; nextInt(n) gives 0 to n - 1.
 */
package dormerix.core;

import java.util.Random;

public final class RandomUtil {
   private static final Random random = new Random();

   public static int nextInt(int n) {
      return random.nextInt(n);
   }
}
