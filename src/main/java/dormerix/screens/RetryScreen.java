package dormerix.screens;

import dormerix.app.Main;
import dormerix.app.Screen;
import dormerix.game.GameController;

import javax.microedition.lcdui.Canvas;

/** The level is passed: fire plays it again, another key goes back to the menu. */
public final class RetryScreen implements Screen {
   public void update(int delta) {
   }

   public void render() {
      ResultScreen.drawLines(new String[] {
         Main.text("TID_PASSED"),
         Main.text("TID_TIMELEFT") + ": " + GameController.stats.timeLeft,
         Main.text("TID_RETRY"),
         Main.text("TID_TOMENU")
      });
   }

   public void keyPressed(int action) {
      if (action == Canvas.FIRE) {
         // The race replays the mode and levelIndex still set from the run that was passed.
         Main.startRace();
      } else {
         Main.showMenu();
      }
   }
}
