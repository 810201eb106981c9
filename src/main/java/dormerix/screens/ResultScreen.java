/*
 * Redraws the figures of GameController.stats on each paint and goes back to the menu on any key;
 * drawLines also serves RetryScreen.
 */
package dormerix.screens;

import dormerix.app.Main;
import dormerix.app.Screen;
import dormerix.core.GameConfig;
import dormerix.core.TextRenderer;
import dormerix.game.GameController;
import dormerix.game.Stats;
import dormerix.graphics.SpriteRenderer;

/** The figures of the run that ended; a key goes back to the menu. */
public final class ResultScreen implements Screen {
   public void update(int delta) {
   }

   public void render() {
      Stats stats = GameController.stats;
      // Distance is the sum of the three lane distances, and the time is cut to whole seconds:
      // 65432 ms shows as 65.
      drawLines(new String[] {
         Main.text("TID_RESULT"),
         Main.text("TID_SCORE") + ": " + (int)stats.score,
         Main.text("TID_DISTANCE") + ": " + (int)(stats.leftDistance + stats.centerDistance + stats.rightDistance),
         Main.text("TID_NEARMISSES") + ": " + stats.nearMisses,
         Main.text("TID_TIME") + ": " + stats.elapsedTime / 1000,
         Main.text("TID_ANYKEY")
      });
   }

   public void keyPressed(int action) {
      Main.showMenu();
   }

   /** Clears the screen and draws the lines one under another, centred. */
   static void drawLines(String[] lines) {
      // Colour 0 is black, painted over the whole last frame of the race.
      SpriteRenderer.graphics.setColor(0);
      SpriteRenderer.graphics.fillRect(0, 0, GameConfig.width, GameConfig.height);
      // Each line steps down by the font height plus 4, and the first line is already one step
      // down: a 16-pixel font puts lines at 20, 40 and 60.
      int lineHeight = GameConfig.font.getLineHeight() + 4;
      for(int i = 0; i < lines.length; ++i) {
         // Anchor 17 is HCENTER | TOP (1 + 16), centred on the middle of the screen.
         TextRenderer.draw(lines[i], GameConfig.width / 2, lineHeight * (i + 1), 17, 0xFFFFFF);
      }
   }
}
