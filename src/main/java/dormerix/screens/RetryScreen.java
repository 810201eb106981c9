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
         ResultScreen.text("TID_PASSED"),
         ResultScreen.text("TID_TIMELEFT") + ": " + GameController.stats.timeLeft,
         ResultScreen.text("TID_RETRY"),
         ResultScreen.text("TID_TOMENU")
      });
   }

   public void keyPressed(int action) {
      if (action == Canvas.FIRE) {
         Main.startRace();
      } else {
         Main.showMenu();
      }
   }
}
