/*
 * Plays the real MIDlet in a headless MicroEmulator that starts once for the whole class. Each
 * test picks a menu entry with choose, which runs commandAction on the display thread and then
 * hides the canvas, so its own thread stops. From then on, run feeds 40 ms ticks straight to
 * ScreenManager.tick and press sends key codes. pixels paints a fresh frame into an offscreen
 * image so colours can be checked. The tests share the emulator and the static game state, so each
 * one starts its own race through choose.
 */
package dormerix.app;

import static org.junit.Assert.*;

import dormerix.core.GameConfig;
import dormerix.game.GameController;
import dormerix.game.GameObject;
import dormerix.game.ObjectManager;
import dormerix.game.Settings;
import dormerix.game.Stats;
import dormerix.screens.GameScreen;
import dormerix.screens.ResultScreen;
import dormerix.screens.RetryScreen;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Plays the real MIDlet as MicroEmulator starts it. Once a race is chosen the canvas is hidden,
 * which stops its loop, and the test ticks it itself.
 */
public class GameTest {
   /**
    * Menu indices: 0 is endless, 1 to 5 the levels, 6 time attack and 7 slow motion. This holds
    * only while levels.txt has six rows.
    */
   static final int ENDLESS = 0, TIME_ATTACK = 6, SLOW_MOTION = 7;
   /**
    * Captured before any test changes the display, whichever test runs first.
    */
   static Object first;

   @BeforeClass
   public static void start() throws InterruptedException {
      // The tests read Main's statics directly, so the MIDlet is loaded by the same system class
      // loader as the test.
      Headless.main(new String[] {"--appclassloader", "system", "dormerix.app.Main"});
      first = shown();
   }

   static void choose(int entry) throws InterruptedException {
      // setSelectedIndex does not notify the listener, so the selection an implicit List reports
      // with SELECT_COMMAND is delivered by hand.
      Main.menu.setSelectedIndex(entry, true);
      // Runs on the display thread, so the screen change it makes is pending before hold runs.
      settle(() -> Main.instance.commandAction(List.SELECT_COMMAND, Main.menu));
      hold();
   }

   /** Stops the canvas loop once the canvas is shown. */
   static void hold() throws InterruptedException {
      // Queued behind the setCurrent, so showNotify has already started the loop. Clearing loop
      // ends that thread, and because hideNotify also pauses the race, paused is cleared
      // afterwards.
      settle(() -> Main.canvas.hideNotify());
      GameController.paused = false;
   }

   /** Runs the action once the display has handled what is pending, such as a new screen. */
   static void settle(Runnable action) throws InterruptedException {
      CountDownLatch done = new CountDownLatch(1);
      // callSerially queues the action behind what the display has pending, and the latch holds
      // the test thread until the action has run.
      Display.getDisplay(Main.instance).callSerially(() -> { action.run(); done.countDown(); });
      done.await();
   }

   static void run(int millis) {
      // Whole ticks of 40 ms, rounded up: run(280) is 7 ticks, and run(30) would still be one.
      for(int t = 0; t < millis; t += 40) {
         // Ticking on the test thread makes each update and paint finish before the next
         // assertion.
         Main.canvas.tick(40);
      }
   }

   static void press(int action) {
      // getKeyCode maps the game action to a key code, which keyPressed maps back to the action.
      Main.canvas.keyPressed(Main.canvas.getKeyCode(action));
   }

   static Object shown() throws InterruptedException {
      settle(() -> { });
      return Display.getDisplay(Main.instance).getCurrent();
   }

   /** Counts the pixels of one colour in a rectangle of a fresh paint of the canvas. */
   static int pixels(int rgb, int x, int y, int w, int h) {
      // The paint goes to an offscreen image of the screen's size, not to the display.
      Image image = Image.createImage(GameConfig.width, GameConfig.height);
      Main.canvas.paint(image.getGraphics());
      int[] data = new int[w * h];
      // getRGB copies just the rectangle, and the alpha byte is masked off before each comparison.
      image.getRGB(data, 0, w, x, y, w, h);
      int count = 0;
      for(int i = 0; i < data.length; ++i) {
         count += (data[i] & 0xFFFFFF) == rgb ? 1 : 0;
      }
      return count;
   }

   /** Puts the nearest obstacle at the given lane and distance, and the others out of reach. */
   static GameObject obstacle(float lane, float distance) {
      // The first obstacle, of kind 0 to 5, found in the active list is the one moved, whatever
      // its distance. Every other obstacle is pushed 2000 further so it stays out of reach during
      // the test.
      GameObject nearest = null;
      Vector active = GameController.objects.active;
      for(int i = 0; i < active.size(); ++i) {
         GameObject object = (GameObject)active.elementAt(i);
         if (object.kind >= 0 && object.kind <= 5) {
            if (nearest == null) {
               nearest = object;
            } else {
               object.distance += 2000.0F;
            }
         }
      }
      // With no active obstacle, nearest stays null and this line throws.
      nearest.lane = lane;
      nearest.distance = distance;
      return nearest;
   }

   static void crash() {
      obstacle(GameController.player.lane, 100.0F);
      // Ticks while the state stays 1, for at most 50 ticks (2 s). An obstacle at 100 in the
      // player's lane is expected to end the race within that time.
      for(int t = 0; GameController.state == 1 && t < 50; ++t) {
         run(40);
      }
      assertTrue(GameController.exploded);
   }

   @Test
   public void endlessRaceRunsAfterTheCountdownWithObstaclesComingNearer() throws Exception {
      assertSame(Main.menu, first);
      choose(ENDLESS);
      assertSame(Main.canvas, shown());
      // The countdown: after 7 ticks (280 ms) the state is still 0, and the eighth tick starts the
      // race in state 1.
      run(280);
      assertEquals(0, GameController.state);
      run(40);
      assertEquals(1, GameController.state);
      // After two seconds the speed equals the cruise speed exactly, since Player.approach lands
      // on its target instead of passing it.
      run(2000);
      assertEquals(GameController.player.cruiseSpeed, GameController.player.speed, 0.0F);
      GameObject object = obstacle(0.66F, 1000.0F);
      // Screen y of the road at distance 1000; a nearer object projects lower, to a larger y.
      int farY = (int)GameController.camera.projectY(0.0F, 1000.0F);
      run(1000);
      assertTrue(object.distance < 800.0F);
      assertTrue(GameController.camera.projectY(0.0F, object.distance) > farY);
      assertTrue(GameController.stats.score > 0.0F);
      assertTrue(pixels(0xF39C12, 0, GameConfig.height / 2, GameConfig.width, GameConfig.height / 2) > 0);
   }

   @Test
   public void keysMoveOneLaneAtATimeAndLandOnIt() throws Exception {
      choose(ENDLESS);
      // Past the countdown before the keys are tried.
      run(400);
      press(Canvas.LEFT);
      run(400);
      // Exact equality holds because approach stops on the target lane.
      assertEquals(-0.66F, GameController.player.lane, 0.0F);
      press(Canvas.LEFT);
      // Another left from the left lane keeps the target at -0.66.
      assertEquals(-0.66F, GameController.player.targetLane, 0.0F);
      press(Canvas.RIGHT);
      // From the left lane, two rights go to the centre and then to the right, since each press
      // starts from targetLane.
      press(Canvas.RIGHT);
      run(400);
      assertEquals(0.66F, GameController.player.lane, 0.0F);
   }

   @Test
   public void passingCloseWhileSwitchingCountsNearMissesAndChainsCombos() throws Exception {
      choose(ENDLESS);
      run(2000);
      Stats stats = GameController.stats;
      // An obstacle close ahead in the centre lane, which the player is leaving.
      obstacle(0.0F, 100.0F);
      press(Canvas.RIGHT);
      run(40);
      assertEquals(1, stats.nearMisses);
      assertEquals(1, stats.combo);
      // 1.2 s on, beyond a second after the first near miss, a second one is set up in the lane
      // the player leaves.
      run(1200);
      obstacle(0.66F, 100.0F);
      float score = stats.score;
      press(Canvas.LEFT);
      run(40);
      assertEquals(2, stats.combo);
      // The second near miss of the chain adds at least 200 to the score.
      assertTrue(stats.score >= score + 200.0F);
      run(240);
      int third = GameConfig.height / 3;
      assertTrue(pixels(0xFFD700, 0, third - 4, GameConfig.width, 8) > 0);
      assertTrue(pixels(0x000000, 0, third + 8, GameConfig.width, 40) > 0);
   }

   @Test
   public void nearMissesCountOncePerSecondAtSpeedAndCombosLastFourSeconds() throws Exception {
      choose(ENDLESS);
      run(2000);
      Stats stats = GameController.stats;
      // The clock is set by hand: the last near miss was 500 ms ago.
      stats.elapsedTime = 10000;
      stats.lastNearMissTime = 9500;
      stats.combo = 2;
      stats.nearMisses = 0;
      // Only 500 ms after the last one, this call counts no near miss.
      GameController.addCombo();
      assertEquals(0, stats.nearMisses);
      // 3000 ms after the last one, the combo goes on from 2 to 3.
      stats.lastNearMissTime = 7000;
      GameController.addCombo();
      assertEquals(3, stats.combo);
      // 4000 ms after the call at 10000, the combo starts again at 1.
      stats.elapsedTime = 14000;
      GameController.addCombo();
      assertEquals(1, stats.combo);
      stats.elapsedTime = 16000;
      // Speed is raised to 200 for this call, and the count is then expected at 2.
      GameController.player.speed = 200.0F;
      GameController.addCombo();
      assertEquals(2, stats.nearMisses);
      // 1920 ms after the combo at 16000, two ticks of 40 ms bring the combo down from 2 to 1 and
      // then to 0.
      stats.elapsedTime = 17920;
      run(40);
      assertEquals(1, stats.combo);
      run(40);
      assertEquals(0, stats.combo);
   }

   @Test
   public void crashingInTheLaneShowsTheBoomThenTheResultAndAKeyGoesToTheMenu() throws Exception {
      choose(ENDLESS);
      run(2000);
      // An obstacle at 0.66, away from the player's centre lane, passes without ending the race.
      obstacle(0.66F, 100.0F);
      run(600);
      assertEquals(1, GameController.state);
      // 18.4 travelled less 8 drifted per tick: 55.4 reaches 45, then 34.6, crossing 41 once
      obstacle(GameController.player.lane, 55.4F);
      run(40);
      assertFalse(GameController.exploded);
      run(40);
      assertTrue(GameController.exploded);
      assertEquals(0.0F, GameController.player.speed, 0.0F);
      assertTrue(pixels(0xFF6A00, 0, 0, GameConfig.width, GameConfig.height) > 0);
      // The explosion keeps the race screen for 18 more ticks, and the 19th tick after the crash,
      // 760 ms on, shows the result.
      run(720);
      assertTrue(ScreenManager.current instanceof GameScreen);
      run(40);
      assertTrue(ScreenManager.current instanceof ResultScreen);
      assertTrue(pixels(0xFFFFFF, 0, 0, GameConfig.width, GameConfig.height) > 0);
      // Any key leaves the result; fire is only one of them.
      press(Canvas.FIRE);
      assertSame(Main.menu, shown());
   }

   @Test
   public void theRoadIsRefilledBeyond700AndPassedObstaclesGoBackToThePool() throws Exception {
      choose(ENDLESS);
      run(400);
      ObjectManager objects = GameController.objects;
      // clear empties the road, and update(0) refills it without moving anything. Every new
      // obstacle lies beyond 700; only the player's body, of negative kind, may be nearer.
      objects.clear();
      objects.update(0.0F);
      Vector active = objects.active;
      Vector filled = new Vector();
      for(int i = 0; i < active.size(); ++i) {
         GameObject object = (GameObject)active.elementAt(i);
         assertTrue(object.kind < 0 || object.distance > 700.0F);
         filled.addElement(object);
      }
      assertTrue(filled.size() > 6);
      // A second update with nothing moved adds no new object.
      objects.update(0.0F);
      for(int i = 0; i < active.size(); ++i) {
         assertTrue(filled.contains(active.elementAt(i)));
      }
      GameObject passed = obstacle(0.0F, 5.0F);
      // An obstacle at 5 moving 20 passes the player and leaves the list.
      objects.update(20.0F);
      assertFalse(active.contains(passed));
      // It went back to the pool, and since the pool hands out its last element first, the next
      // create returns that same object.
      assertSame(passed, GameObject.create(0, 0.0F, 0.0F, 0.0F));
      int count = active.size();
      // Pulling every object in to 600 empties the road beyond 700, and the next update fills that
      // space again.
      for(int i = 0; i < count; ++i) {
         ((GameObject)active.elementAt(i)).distance = 600.0F;
      }
      objects.update(0.0F);
      assertTrue(active.size() > count);
   }

   @Test
   public void theMenuStartsEachMode() throws Exception {
      // Endless, five levels, time attack and slow motion.
      assertEquals(8, Main.menu.size());
      choose(3);
      assertEquals(1, GameController.mode);
      assertEquals(3, GameController.levelIndex);
      choose(TIME_ATTACK);
      assertEquals(2, GameController.mode);
      assertEquals(0, GameController.levelIndex);
      choose(ENDLESS);
      assertEquals(0, GameController.mode);
   }

   @Test
   public void eachLevelTargetPassesToTheRetryScreenWithTheTimeLeft() throws Exception {
      // Levels 1 to 5 check one target each; the figures assume the targets that levels.txt gives
      // them.
      for(int level = 1; level <= 5; ++level) {
         choose(level);
         run(320);
         Stats stats = GameController.stats;
         if (level == 1) {
            stats.centerDistance = 10000.0F;
         } else if (level == 2) {
            stats.centerDistance = 20000.0F;
            // A tick of 0 ms checks the target without moving the clock. Exactly 20000 does not
            // pass, and 20001 does, so the target must be exceeded.
            Main.canvas.tick(0);
            assertFalse(GameController.levelPassed);
            stats.centerDistance = 20001.0F;
         } else if (level == 3) {
            stats.combo = 3;
         } else if (level == 4) {
            stats.nearMisses = 5;
         } else {
            stats.centerDistance = 10000.0F;
            // Centre distance alone does not pass level 5; left distance does.
            Main.canvas.tick(0);
            assertFalse(GameController.levelPassed);
            stats.leftDistance = 10000.0F;
         }
         Main.canvas.tick(0);
         assertTrue(GameController.levelPassed);
         // Just after the countdown the whole limit is left in seconds: 80 for level 2, 60 for the
         // others.
         assertEquals(level == 2 ? 80 : 60, stats.timeLeft);
         // The retry screen comes 19 ticks, 760 ms, after the pass.
         run(760);
         assertTrue(ScreenManager.current instanceof RetryScreen);
      }
      assertTrue(pixels(0xFFFFFF, 0, 0, GameConfig.width, GameConfig.height) > 0);
      // Fire on the retry screen plays level 5 again, with fresh stats.
      press(Canvas.FIRE);
      assertTrue(ScreenManager.current instanceof GameScreen);
      assertEquals(5, GameController.levelIndex);
      assertEquals(0, GameController.stats.leftDistance, 0.0F);
      run(320);
      GameController.stats.leftDistance = 10000.0F;
      run(800);
      // Any key other than fire on the retry screen goes to the menu.
      press(Canvas.LEFT);
      assertSame(Main.menu, shown());
   }

   @Test
   public void runningOutOfTimeShowsTheResultAfterTheLongerDelayAndTheFirstEndWins() throws Exception {
      int[] entries = {1, TIME_ATTACK};
      int[] limits = {60000, 120000};
      for(int i = 0; i < 2; ++i) {
         choose(entries[i]);
         run(320);
         // The clock is set one tick short of the limit (60 s for level 1, 120 s for time attack),
         // so the next tick runs out of time.
         GameController.stats.elapsedTime = limits[i] - 40;
         run(40);
         assertEquals(2, GameController.state);
         // A crash after the time-out changes nothing: the first end stands, and no explosion
         // starts.
         GameController.endGame(true);
         assertFalse(GameController.exploded);
         // The result comes on the 38th tick, 1520 ms after the time-out, twice the 19 ticks that
         // follow a crash.
         run(1480);
         assertTrue(ScreenManager.current instanceof GameScreen);
         run(40);
         assertTrue(ScreenManager.current instanceof ResultScreen);
      }
   }

   @Test
   public void aCrashInLevelOrTimeAttackModeRestartsInPlaceWhileTheClockRunsOn() throws Exception {
      int[] entries = {1, TIME_ATTACK};
      for(int i = 0; i < 2; ++i) {
         choose(entries[i]);
         run(2000);
         crash();
         Stats stats = GameController.stats;
         int elapsed = stats.elapsedTime;
         float covered = stats.centerDistance;
         // 760 ms after the crash the same race is back in its countdown, state 0, still with the
         // same stats object.
         run(760);
         assertEquals(0, GameController.state);
         assertSame(stats, GameController.stats);
         // After the countdown, the same elapsed time and distance keep growing.
         run(400);
         assertTrue(ScreenManager.current instanceof GameScreen);
         assertTrue(stats.elapsedTime > elapsed);
         assertTrue(stats.centerDistance > covered);
      }
   }

   @Test
   public void pauseStopsTheRaceAndHidingOrPausingTheAppPausesIt() throws Exception {
      choose(ENDLESS);
      run(2000);
      // While paused, neither the obstacle nor the clock moves.
      press(Canvas.FIRE);
      GameObject object = obstacle(0.66F, 1000.0F);
      int elapsed = GameController.stats.elapsedTime;
      run(500);
      assertEquals(1000.0F, object.distance, 0.0F);
      assertEquals(elapsed, GameController.stats.elapsedTime);
      press(Canvas.FIRE);
      run(40);
      assertTrue(object.distance < 1000.0F);
      // Hiding the canvas and pausing the MIDlet each set paused.
      Main.canvas.hideNotify();
      assertTrue(GameController.paused);
      GameController.paused = false;
      Main.instance.pauseApp();
      assertTrue(GameController.paused);
   }

   @Test
   public void slowMotionSlowsTheRacer() throws Exception {
      // Entry 7 flips slow motion and rebuilds the menu, whose label then ends in "on".
      choose(SLOW_MOTION);
      assertTrue(Settings.slowMotion);
      assertTrue(Main.menu.getString(SLOW_MOTION).endsWith("on"));
      choose(ENDLESS);
      run(1000);
      // In slow motion the racer's speed after a second is 50.
      assertEquals(50.0F, GameController.player.speed, 0.0F);
      // Flipped back so the tests that follow run at normal speed.
      choose(SLOW_MOTION);
      assertFalse(Settings.slowMotion);
   }
}
