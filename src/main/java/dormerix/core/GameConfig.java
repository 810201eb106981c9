/*
 * Values shared by the whole game: the screen size, the texts and the font, set once by the MIDlet
 * at startup.
 */
package dormerix.core;

public final class GameConfig {
   public static int width;
   public static int height;
   public static TextTable texts;
   public static TextRenderer font;
}
