package dormerix.app;

/** What the canvas shows: updated each tick, rendered on each paint, and given the keys. */
public interface Screen {
   /**
    * delta is the milliseconds since the previous tick.
    */
   void update(int delta);

   void render();

   /** Takes the game action of the key pressed, or 0 for a key without one. */
   void keyPressed(int action);
}
