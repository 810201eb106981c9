/*
 * Runs one session of a three-lane run, with all state held in static fields. init builds the
 * camera and empties the object pool; loadLevel then loads the art, resets Stats, spawns objects
 * and shows a GameScreen; after that, update and render are called once per frame. State 0 is a
 * 300 ms lead-in, state 1 is the running phase, and state 2 is the end phase, which waits
 * resultDelay ms before changing screens or restarting in place. update moves the world by the
 * player's speed through ObjectManager and tallies distance, score, combos and time. render
 * projects the distance-sorted active list through the camera from far to near. init must run
 * before loadLevel, which reads camera.horizonY, and levelIndex must be set before loadLevel
 * spawns the level's targets.
 */
package dormerix.game;

import dormerix.core.GameConfig;
import dormerix.core.TextRenderer;
import dormerix.app.ScreenManager;
import dormerix.graphics.GameImage;
import dormerix.graphics.ImageLoader;
import dormerix.graphics.SpriteRenderer;
import dormerix.screens.GameScreen;
import dormerix.screens.ResultScreen;
import dormerix.screens.RetryScreen;
import dormerix.system.Platform;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class GameController {
   public static Camera camera;
   public static Player player;
   public static ObjectManager objects;
   /**
    * Mode 0 has no clock and no level target; mode 1 uses the current level's time limit and
    * target; mode 2 uses a fixed 120 s clock but still checks the level's target.
    */
   public static int mode = 0;
   public static GameScreen screen;
   /**
    * Horizontal scale applied to camera.projectX in render, turning a lane offset into pixels from
    * the screen centre.
    */
   private static float zoom = 120.0F;
   private static GameImage background;
   private static GameImage horizon;
   private static GameImage boomImage;
   private static GameImage nearMissImage;
   private static GameImage[] waveFrames;
   private static GameImage[] skyImages;
   /**
    * Cloud positions in pixels, kept as floats so that slow drifts such as 2 px/s build up across
    * frames instead of rounding away.
    */
   private static float[] skyX;
   private static float[] skyY;
   /**
    * Distance covered in the current run; restart zeroes it, while the lane distances in stats
    * carry over.
    */
   private static float distance = 0.0F;
   /**
    * Set once a screen change has been requested, so the end phase requests it only once and not
    * on every later frame.
    */
   private static boolean switching = false;
   public static boolean levelPassed = false;
   public static boolean exploded = false;
   public static boolean paused = false;
   /**
    * 0 lead-in, 1 running, 2 ended; stateTime counts milliseconds since the last change.
    */
   public static int state = 0;
   private static int stateTime = 0;
   /**
    * Delta of the latest update, also read by render for cloud and wave timing and by
    * ObjectManager for drift.
    */
   public static int deltaTime = 0;
   public static Stats stats;
   /**
    * After a timeout, the player stops updating and no more distance or time is tallied.
    */
   private static boolean timedOut = false;
   private static int resultDelay = 750;
   private static int waveTimer = 0;
   private static int waveIndex = 0;
   public static int levelIndex = 0;
   private static GameImage[] comboImages = null;

   public static void init() {
      zoom = 120.0F;
      camera = new Camera();
      camera.setup(GameConfig.width, GameConfig.height, 80, 83, 120, 1.0F);
      // A pool of 100 objects is set up and emptied, so each session starts from a fresh pool.
      GameObject.setPoolSize(100);
      GameObject.clearPool();
   }

   public static void loadLevel() {
      player = new Player();
      Level level = LevelTable.load();
      // The first three values of the loaded level configure the player.
      player.setup(level.getValue(0), level.getValue(1), level.getValue(2));
      background = ImageLoader.load(new StringBuffer("/gameplay/BackGround").append(1).append(".png").toString());
      Random random = new Random();
      // One random theme in 0..2 picks a matching set of wave frames and horizon.
      int theme = random.nextInt(3);
      waveFrames = new GameImage[3];
      waveFrames[0] = ImageLoader.load(new StringBuffer("/gameplay/ww").append(theme).append("_1.png").toString());
      waveFrames[1] = ImageLoader.load(new StringBuffer("/gameplay/ww").append(theme).append("_2.png").toString());
      waveFrames[2] = ImageLoader.load(new StringBuffer("/gameplay/ww").append(theme).append("_3.png").toString());
      // Missing second or third wave frames reuse the first, so the three-frame wave cycle in
      // render never indexes a null slot unless the first frame is missing too.
      if (waveFrames[1] == null) {
         waveFrames[1] = waveFrames[0];
      }

      if (waveFrames[2] == null) {
         waveFrames[2] = waveFrames[0];
      }

      horizon = ImageLoader.load(new StringBuffer("/gameplay/horizont").append(theme).append(".png").toString());
      skyImages = new GameImage[3];
      skyImages[0] = ImageLoader.load("/gameplay/sky_01.png");
      skyImages[1] = ImageLoader.load("/gameplay/sky_02.png");
      skyImages[2] = ImageLoader.load("/gameplay/sky_03.png");
      skyX = new float[3];
      // Integer math runs before the float store: at a width of 240, the clouds start at 28, 96
      // and 168.
      skyX[0] = 12 * GameConfig.width / 100;
      skyX[1] = 40 * GameConfig.width / 100;
      skyX[2] = 70 * GameConfig.width / 100;
      int space = GameConfig.height - horizon.height() - camera.horizonY;
      skyY = new float[3];
      skyY[0] = space * 300 / 100;
      skyY[1] = space * 700 / 100;
      skyY[2] = space * 500 / 100;
      skyY[0] = 100.0F;
      skyY[1] = 200.0F;
      skyY[2] = 150.0F;
      boomImage = ImageLoader.load("/gameplay/boom.png");
      nearMissImage = ImageLoader.load(new StringBuffer("/gameplay/nearmiss_").append(Platform.variant).append("_particle.png").toString());
      comboImages = new GameImage[4];
      comboImages[0] = ImageLoader.load("/4.png");
      comboImages[1] = ImageLoader.load("/3.png");
      comboImages[2] = ImageLoader.load("/2.png");
      comboImages[3] = ImageLoader.load("/1.png");
      skyImages[0].advance();
      skyImages[1].advance();
      skyImages[2].advance();
      boomImage.advance();
      nearMissImage.advance();
      comboImages[0].advance();
      comboImages[1].advance();
      comboImages[2].advance();
      comboImages[3].advance();
      // Every counter is reset, so a new level never inherits totals from the previous session.
      state = 0;
      stateTime = 0;
      stats = new Stats();
      stats.counter = 0;
      stats.score = 0.0F;
      stats.leftDistance = 0.0F;
      stats.centerDistance = 0.0F;
      stats.rightDistance = 0.0F;
      stats.nearMisses = 0;
      stats.lastNearMissTime = 0;
      stats.timeLeft = 0;
      stats.combo = 0;
      stats.elapsedTime = 0;
      stats.topSpeedTime = 0;
      objects = new ObjectManager();
      // Level markers go in first; spawnRandom measures from the active list, which is still empty
      // here, so it fills the whole stretch ahead.
      objects.spawnLevelTargets();
      objects.spawnRandom();
      paused = false;
      switching = false;
      levelPassed = false;
      distance = 0.0F;
      screen = new GameScreen();
      ScreenManager.setScreen(screen);
      waveTimer = 0;
      waveIndex = 0;
      exploded = false;
      timedOut = false;
   }

   /**
    * Used after a crash in modes 1 and 2: it resets the run but keeps stats, so elapsed time,
    * distances, score and near misses carry over and the clock keeps running.
    */
   private static void restart() {
      state = 0;
      stateTime = 0;
      paused = false;
      exploded = false;
      switching = false;
      distance = 0.0F;
      objects.clear();
      objects.spawnRandom();
      player.targetLane = 0.0F;
      player.lane = 0.0F;
      stats.combo = 0;
      // With -1, the lastNearMissTime > 0 test in addCombo fails, so the next near miss starts a
      // new chain at 1.
      stats.lastNearMissTime = -1;
   }

   public static int getRevision() {
      return 1;
   }

   /**
    * Only the first call enters state 2; later calls leave exploded and resultDelay untouched. A
    * crash or reached target waits 750 ms before the screen change, while the timeout path waits
    * 1500 ms.
    */
   public static void endGame(boolean crashed) {
      if (state != 2) {
         state = 2;
         stateTime = 0;
         player.reset();
         resultDelay = 750;
         timedOut = false;
         exploded = crashed;
      }

   }

   public static void update(int delta) {
      // While paused, nothing advances, including stateTime, so the lead-in and result delays
      // resume where they stopped.
      if (!paused) {
         deltaTime = delta;
         stateTime += delta;
         if (!timedOut) {
            player.update();
         }

         if (state == 1) {
            // Score accrues only at display speed 100 or above, that is speed 230 or more: speed
            // 276 gives display speed 120, so 24 points per second, or 1.2 in a 50 ms frame.
            float displaySpeed = player.speed / 2.3F;
            if (displaySpeed >= 100.0F) {
               stats.score += displaySpeed / 5.0F * deltaTime / 1000.0F;
            }

            // Units moved this frame: speed 230 over 40 ms gives 9.2.
            float travelled = player.speed * deltaTime / 1000.0F;
            objects.update(travelled);
            // State is tested again after objects.update, so if the run has ended by then, this
            // frame adds no distance or time.
            if (state == 1 && !timedOut) {
               distance += travelled;
               // Lanes sit at -0.66, 0 and 0.66, so the ±0.55 cut-offs credit a lane only once the
               // player is nearly in it.
               if (player.lane <= -0.55F) {
                  stats.leftDistance += travelled;
               } else if (player.lane >= 0.55F) {
                  stats.rightDistance += travelled;
               } else {
                  stats.centerDistance += travelled;
               }

               stats.elapsedTime += delta;
               // the combo expires four seconds after the last near miss
               if (stats.combo > 0 && stats.elapsedTime - stats.lastNearMissTime >= 4000) {
                  stats.combo = 0;
               }

               // Counts only frames at exactly cruise speed, not while accelerating toward it.
               if (player.speed == player.cruiseSpeed) {
                  stats.topSpeedTime += delta;
               }
            }
         } else {
            // Outside the running phase the world is not scrolled, but ObjectManager still applies
            // its drift unless the state is 2.
            objects.update(0.0F);
         }

         if (state == 0) {
            if (stateTime >= 300) {
               player.start();
               stateTime = 0;
               state = 1;
            }
         } else if (state == 1) {
            if (Settings.slowMotion) {
               player.targetSpeed = 50.0F;
            } else {
               player.targetSpeed = player.cruiseSpeed;
            }
         } else if (state == 2 && stateTime >= resultDelay && !switching) {
            if (exploded) {
               if (mode == 0) {
                  switching = true;
                  ScreenManager.setScreen(new ResultScreen());
               } else if (mode == 1) {
                  // A crash in modes 1 and 2 restarts the run in place (state back to 0) instead
                  // of leaving the screen.
                  restart();
               } else if (mode == 2) {
                  restart();
               }
            } else if (mode == 0) {
               switching = true;
               ScreenManager.setScreen(new ResultScreen());
            } else if (mode == 1) {
               // In mode 1, a passed level leads to RetryScreen and anything else to ResultScreen.
               switching = true;
               if (levelPassed) {
                  ScreenManager.setScreen(new RetryScreen());
               } else {
                  ScreenManager.setScreen(new ResultScreen());
               }
            } else if (mode == 2) {
               switching = true;
               ScreenManager.setScreen(new ResultScreen());
            }
         }

         int remaining = 0;
         if (mode != 0) {
            // Seconds are truncated, so 59999 ms elapsed counts as 59 s.
            remaining = 120 - stats.elapsedTime / 1000;
            if (mode == 1) {
               if (LevelTable.levels[levelIndex].type == TargetType.TOTAL_DISTANCE) {
                  float total = stats.leftDistance + stats.centerDistance + stats.rightDistance;
                  // Example: a total of 25000 units gives 2 blocks, so with a 60 s limit and 30 s
                  // elapsed, remaining is 50 + 60 - 30 = 80.
                  int blocks = (int)(total / 10000.0F);
                  // every full block of distance earns 25 extra seconds
                  remaining = blocks * 25 + LevelTable.levels[levelIndex].timeLimit - stats.elapsedTime / 1000;
               } else {
                  remaining = LevelTable.levels[levelIndex].timeLimit - stats.elapsedTime / 1000;
               }
            }

            // Running out of time ends the run without a crash and with the longer 1500 ms delay.
            if (remaining <= 0) {
               if (state != 2) {
                  state = 2;
                  stateTime = 0;
                  player.reset();
                  resultDelay = 1500;
                  timedOut = true;
                  exploded = false;
               }

               levelPassed = false;
            }

            // Distance targets are compared in blocks of 10000 units, and each met target records
            // the time left before ending the run.
            if (LevelTable.levels[levelIndex].type == TargetType.TOTAL_DISTANCE) {
               float target = LevelTable.levels[levelIndex].target;
               float covered = (stats.leftDistance + stats.centerDistance + stats.rightDistance) / 10000.0F;
               // This type needs strictly more than the target, while the others accept reaching
               // it exactly.
               if (covered > target) {
                  stats.timeLeft = remaining;
                  endGame(false);
                  levelPassed = true;
               }
            } else if (LevelTable.levels[levelIndex].type == TargetType.COMBO_STREAK) {
               // The streak type compares the current combo, while COMBO_COUNT below compares the
               // total number of near misses.
               if (stats.combo >= LevelTable.levels[levelIndex].target) {
                  stats.timeLeft = remaining;
                  endGame(false);
                  levelPassed = true;
               }
            } else if (LevelTable.levels[levelIndex].type == TargetType.DISTANCE) {
               if ((stats.leftDistance + stats.centerDistance + stats.rightDistance) / 10000.0F >= LevelTable.levels[levelIndex].target) {
                  stats.timeLeft = remaining;
                  endGame(false);
                  levelPassed = true;
               }
            } else if (LevelTable.levels[levelIndex].type == TargetType.COMBO_COUNT) {
               if (stats.nearMisses >= LevelTable.levels[levelIndex].target) {
                  stats.timeLeft = remaining;
                  endGame(false);
                  levelPassed = true;
               }
            } else if (LevelTable.levels[levelIndex].type == TargetType.LEFT_DISTANCE && stats.leftDistance / 10000.0F >= LevelTable.levels[levelIndex].target) {
               stats.timeLeft = remaining;
               endGame(false);
               levelPassed = true;
            }
         }

      }
   }

   /**
    * ObjectManager.update calls this on every frame an obstacle is in near-miss range, so the 1000
    * ms gap keeps one pass from counting many times. It only counts at display speed 100 or above.
    * A near miss within 4000 ms of the previous one extends the chain, otherwise the combo
    * restarts at 1, and each adds combo × 100 points, so a chain of three adds 100, 200, then 300.
    */
   public static void addCombo() {
      if (stats.elapsedTime - stats.lastNearMissTime >= 1000) {
         float displaySpeed = player.speed / 2.3F;
         if (displaySpeed >= 100.0F) {
            ++stats.nearMisses;
            if (stats.lastNearMissTime > 0 && stats.elapsedTime - stats.lastNearMissTime < 4000) {
               ++stats.combo;
            } else {
               stats.combo = 1;
            }

            stats.lastNearMissTime = stats.elapsedTime;
            stats.score += stats.combo * 100;
         }
      }
   }

   public static void render() {
      if (!paused) {
         if (background != null) {
            // The background is tiled left to right from x = 0 until it covers the screen width.
            for(int x = 0; x < GameConfig.width; x += background.width()) {
               SpriteRenderer.draw(background, x, 0, 20);
            }
         }

         if (horizon != null) {
            // The horizon is drawn at the top centre of the screen.
            SpriteRenderer.draw(horizon, GameConfig.width / 2, 0, 17);
         }

         for(int i = 0; i < 3; ++i) {
            if (skyImages[i] != null) {
               SpriteRenderer.draw(skyImages[i], (int)skyX[i], (int)skyY[i], 20);
            }
         }

         // Clouds drift at 12, 5 (leftward) and 2 px/s and wrap fully off-screen to the opposite
         // edge; a 50 ms frame moves the first by 0.6 px.
         skyX[0] += 12.0F * (float)deltaTime / 1000.0F;
         if (skyX[0] > (float)GameConfig.width) {
            skyX[0] = (float)(-skyImages[0].width());
         }

         skyX[1] -= 5.0F * (float)deltaTime / 1000.0F;
         if (skyX[1] < (float)(-skyImages[1].width())) {
            skyX[1] = (float)GameConfig.width;
         }

         skyX[2] += 2.0F * (float)deltaTime / 1000.0F;
         if (skyX[2] > (float)GameConfig.width) {
            skyX[2] = (float)(-skyImages[2].width());
         }

         if (state == 1) {
            // the waves animate faster the higher the speed
            int delay = 80 + (int)(300.0F - player.speed) / 3;
            waveTimer += deltaTime;
            if (waveTimer > delay) {
               waveTimer = 0;
               waveIndex = (waveIndex + 1) % 3;
            }

            // Wave frames are anchored at the bottom centre of the screen; outside the running
            // phase the first frame is held still.
            SpriteRenderer.draw(waveFrames[waveIndex], GameConfig.width / 2, GameConfig.height, 33);
         } else {
            SpriteRenderer.draw(waveFrames[0], GameConfig.width / 2, GameConfig.height, 33);
         }

         for(int i = 0; i < 3; ++i) {
            if (skyImages[i] != null) {
               SpriteRenderer.draw(skyImages[i], (int)skyX[i], (int)skyY[i], 20);
            }
         }

         skyX[0] += 12.0F * (float)deltaTime / 1000.0F;
         if (skyX[0] > (float)GameConfig.width) {
            skyX[0] = (float)(-skyImages[0].width());
         }

         skyX[1] -= 5.0F * (float)deltaTime / 1000.0F;
         if (skyX[1] < (float)(-skyImages[1].width())) {
            skyX[1] = (float)GameConfig.width;
         }

         skyX[2] += 2.0F * (float)deltaTime / 1000.0F;
         if (skyX[2] > (float)GameConfig.width) {
            skyX[2] = (float)(-skyImages[2].width());
         }

         int count = objects.active.size();

         // back to front, the list is sorted by distance
         for(int index = count - 1; index >= 0; --index) {
            GameObject object = (GameObject)objects.active.elementAt(index);
            // The object's height is scaled and projected by the camera, and its lane offset is
            // projected and multiplied by zoom around the screen centre.
            int y = (int)camera.projectY(object.yOffset * camera.scale, object.distance);
            int x = (int)(GameConfig.width / 2 + camera.projectX(object.lane, object.distance) * zoom);
            if (object.kind >= 0) {
               if (object.sprite != null) {
                  // The object's distance selects a camera depth slot, whose table value chooses
                  // which pre-scaled frame of the sprite to draw.
                  int depth = camera.depthIndex(object.distance);
                  int frame = GameObject.frameIndex(camera.table[depth]);
                  if (object.sprite.isPlaying()) {
                     object.sprite.advance();
                  }

                  drawCentered(object.sprite.frames[frame], x, y, object.transform);
               }
            } else {
               // The player pose is 1 while moving or off-centre, and it is mirrored when moving
               // right or sitting right of centre.
               int pose;
               int mirrored;
               if (player.movingLeft()) {
                  pose = 1;
                  mirrored = 0;
               } else if (player.movingRight()) {
                  pose = 1;
                  mirrored = 1;
               } else if (player.lane < 0.0F) {
                  pose = 1;
                  mirrored = 0;
               } else if (player.lane > 0.0F) {
                  pose = 1;
                  mirrored = 1;
               } else {
                  pose = 0;
                  mirrored = 0;
               }

               if (state == 1) {
                  // The run cycle has three 70 ms frames: a stateTime of 500 gives 500 % 210 = 80,
                  // so frame 1.
                  int frame = (stateTime % 210) / 70;
                  // Centred, settled-left and settled-right players get a run or turn overlay; the
                  // right-lane one is the turn frame mirrored with transform 2.
                  if (player.lane == 0.0F && player.targetLane == 0.0F) {
                     if (player.runAnim[frame].isPlaying()) {
                        player.runAnim[frame].advance();
                     }

                     drawCentered(player.runAnim[frame].image, x, y + player.runAnim[0].height() / 2, 0);
                  } else if (player.lane == player.targetLane && player.targetLane < 0.0F) {
                     if (player.turnAnim[frame].isPlaying()) {
                        player.turnAnim[frame].advance();
                     }

                     drawCentered(player.turnAnim[frame].image, x, y + player.runAnim[0].height() / 2, 0);
                  } else if (player.lane == player.targetLane && player.targetLane > 0.0F) {
                     if (player.turnAnim[frame].isPlaying()) {
                        player.turnAnim[frame].advance();
                     }

                     SpriteRenderer.draw(player.turnAnim[frame].image, 0, 0, player.turnAnim[frame].width(), player.turnAnim[frame].height(), 2, x, y + player.runAnim[0].height() / 2, 33);
                  }
               }

               if (mirrored > 0) {
                  GameObject body = player.getBody();
                  GameImage poseImage = player.poses[pose];
                  int width;
                  int height;
                  if (poseImage != null) {
                     width = poseImage.width();
                     height = poseImage.height();
                  } else {
                     width = body.sprite.width();
                     height = body.sprite.height();
                  }

                  // x is moved left by half the width so that anchor 36 (LEFT | BOTTOM in MIDP
                  // Graphics) centres the pose on the projected point with its bottom at y.
                  int left = x - width / 2;
                  // transform 2 draws the pose mirrored
                  if (poseImage != null) {
                     SpriteRenderer.draw(poseImage, 0, 0, width, height, 2, left, y, 36);
                  } else {
                     SpriteRenderer.draw(body.sprite, 0, 0, width, height, 2, left, y, 36);
                  }
               } else {
                  GameObject body = player.getBody();
                  GameImage poseImage = player.poses[pose];
                  int width;
                  if (poseImage != null) {
                     // With no pose image, the body sprite's width is used for centring.
                     width = poseImage.width();
                  } else {
                     width = body.sprite.width();
                  }

                  int left = x - width / 2;
                  if (poseImage != null) {
                     SpriteRenderer.draw(poseImage, left, y, 36);
                  } else {
                     SpriteRenderer.draw(body.sprite, left, y, 36);
                  }
               }

               if (state == 2 && exploded) {
                  // The explosion sits half a pose height above the player's bottom, raised a
                  // further third of its own height.
                  int boomY = y - player.poses[pose].height() / 2 - boomImage.height() / 3;
                  SpriteRenderer.draw(boomImage, x, boomY, 3);
               }

               // The near-miss popup shows from 200 ms to 4000 ms after the last near miss, and
               // never once the run has ended.
               if (state != 2 && stats.nearMisses > 0 && stats.elapsedTime - stats.lastNearMissTime > 200 && stats.elapsedTime - stats.lastNearMissTime < 4000) {
                  int centerX = GameConfig.width / 2;
                  int centerY = GameConfig.height / 3;
                  SpriteRenderer.draw(nearMissImage, centerX, centerY, 3);
                  // The elapsed gap picks the countdown image: 200 to 999 ms gives index 0, and
                  // 3000 to 3999 ms gives index 3.
                  SpriteRenderer.draw(comboImages[(stats.elapsedTime - stats.lastNearMissTime) / 1000], centerX, centerY + nearMissImage.height() / 2, 3);
                  if (stats.combo > 1) {
                     // For chains of two or more, the localised combo label is followed by the
                     // multiplier, as in " x3".
                     String label = GameConfig.texts.getText(Platform.variant, "TID_COMBO");
                     String multiplier = GameConfig.font.format(new StringBuffer(" x").append(stats.combo).toString());
                     TextRenderer.draw(new StringBuffer().append(label).append(multiplier).toString(), centerX, centerY + nearMissImage.height() / 2 + GameConfig.font.getLineHeight(), 3, 0);
                  }
               }
            }
         }
      }
   }

   /**
    * Draws the whole lcdui Image with the given transform, centred on x using its unrotated width,
    * with its bottom at y (anchor 36).
    */
   private static void drawCentered(Image image, int x, int y, int transform) {
      x -= image.getWidth() / 2;
      SpriteRenderer.draw(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 36);
   }
}
