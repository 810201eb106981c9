/*
 * The slow motion switch, flipped by the menu's last entry and off at start.
 */
package dormerix.game;

public final class Settings {
   public static boolean slowMotion = false;
}
