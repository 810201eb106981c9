/*
 * Drives the game from this canvas. showNotify starts a thread that calls tick about every 30 ms.
 * tick updates the static current screen under the canvas lock and then repaints and waits for the
 * paint. paint and keyPressed hold the same lock, so a key or a render never runs inside an
 * update. Hiding the canvas ends the loop and pauses the race.
 */
package dormerix.app;

import dormerix.game.GameController;
import dormerix.graphics.SpriteRenderer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas. While it is shown it runs the loop: each tick updates the current screen
 * with the milliseconds passed and repaints it.
 */
public final class ScreenManager extends Canvas implements Runnable {
   static Screen current;
   private Thread loop;

   public ScreenManager() {
      setFullScreenMode(true);
   }

   public static void setScreen(Screen screen) {
      current = screen;
   }

   protected void showNotify() {
      loop = new Thread(this);
      loop.start();
   }

   protected void hideNotify() {
      loop = null;
      GameController.paused = true;
   }

   public void run() {
      long last = System.currentTimeMillis();
      // The loop ends once hideNotify clears loop or a later showNotify replaces it, so an old
      // thread never keeps ticking beside a new one.
      while (loop == Thread.currentThread()) {
         long now = System.currentTimeMillis();
         tick((int)(now - last));
         last = now;
         try {
            Thread.sleep(30L);
         } catch (InterruptedException e) {
         }
      }
   }

   void tick(int delta) {
      synchronized (this) {
         current.update(delta);
      }

      repaint();
      serviceRepaints();
   }

   protected synchronized void paint(Graphics graphics) {
      SpriteRenderer.graphics = graphics;
      current.render();
   }

   protected synchronized void keyPressed(int keyCode) {
      current.keyPressed(getGameAction(keyCode));
   }
}
