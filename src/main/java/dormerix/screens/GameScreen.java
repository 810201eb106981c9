/*
 * Hands each tick and paint straight to GameController and turns keys into lane targets and the
 * pause switch.
 */
package dormerix.screens;

import dormerix.app.Screen;
import dormerix.game.GameController;
import dormerix.game.Player;

import javax.microedition.lcdui.Canvas;

/** The race: left and right move one lane among -0.66, 0 and 0.66, fire pauses and resumes. */
public final class GameScreen implements Screen {
   public void update(int delta) {
      GameController.update(delta);
   }

   public void render() {
      GameController.render();
   }

   public void keyPressed(int action) {
      Player player = GameController.player;
      if (action == Canvas.LEFT) {
         // Each press works from targetLane, not lane, so a second quick press goes on to the next
         // lane. Left from the right lane lands in the centre; from the centre or the left it is
         // -0.66.
         player.targetLane = player.targetLane > 0.0F ? 0.0F : -0.66F;
      } else if (action == Canvas.RIGHT) {
         player.targetLane = player.targetLane < 0.0F ? 0.0F : 0.66F;
      } else if (action == Canvas.FIRE) {
         // Fire flips paused whatever state the race is in.
         GameController.paused = !GameController.paused;
      }
   }
}
