/*
 * Keeps every spawned object in a distance-ordered world and rebuilds, each frame, the draw list
 * that GameController.render walks. update first lets obstacles of kinds 0 to 5 drift ahead, fire
 * their approach callback and report near misses. It then scrolls everything toward the player by
 * the distance travelled and drops what falls behind. Finally it refills active with objects
 * nearer than the camera's far plane, sorted by distance, plus the player's body. spawnRandom
 * keeps obstacles coming, and spawnLevelTargets places fixed rows of kinds 6 to 8 as distance
 * markers.
 */
package dormerix.game;

import dormerix.core.GameConfig;
import dormerix.core.RandomUtil;

import java.util.Vector;

public final class ObjectManager {
   /**
    * Owns every live object; obstacles of kinds up to 5 are handed back to the GameObject pool
    * when dropped.
    */
   private Vector spawned = new Vector(100, 20);
   /**
    * Rebuilt in each update: visible objects plus the player's body, nearest first.
    */
   public Vector active = new Vector(100, 20);
   private float spawnTimer;

   public final void clear() {
      active.removeAllElements();
      int count = spawned.size();

      for(int index = count - 1; index >= 0; --index) {
         GameObject object = (GameObject)spawned.elementAt(index);
         // Only kinds up to 5 are recycled.
         if (object.kind <= 5) {
            GameObject.recycle(object);
         }
      }

      spawned.removeAllElements();
      spawnTimer = 1000.0F;
   }

   private GameObject getObject(int index) {
      return (GameObject)spawned.elementAt(index);
   }

   private void addSpawned(GameObject object) {
      spawned.addElement(object);
   }

   /**
    * Inserts before the first strictly farther object, so equal distances keep their insertion
    * order.
    */
   private void insertSorted(GameObject object) {
      int count = active.size();

      for(int index = 0; index < count; ++index) {
         GameObject other = (GameObject)active.elementAt(index);
         if (other.distance > object.distance) {
            active.insertElementAt(object, index);
            return;
         }
      }

      active.addElement(object);
   }

   public final void update(float travelled) {
      spawnTimer -= travelled;
      if (spawnTimer < 1500.0F) {
         spawnRandom();
      }

      // objects also move ahead on their own at 200 units per second
      float drift = GameController.deltaTime * 200.0F / 1000.0F;
      int count = spawned.size();

      for(int index = count - 1; index >= 0; --index) {
         GameObject object = this.getObject(index);
         if (object.kind >= 0 && object.kind <= 5) {
            if (object.distance < 450.0F) {
               // The approach callback fires once, in the frame the object's net move carries it
               // from 41 or more to below 41.
               if (object.distance >= 41.0F && object.distance - travelled + drift < 41.0F) {
                  object.onApproach();
               }

               // The 128-pixel-wide screen gets a wider window and a looser lane match: near
               // misses count below 115 units, or 135 there.
               float range = 80.0F;
               float tolerance = 0.3F;
               if (GameConfig.width == 128) {
                  range = 100.0F;
                  tolerance = 0.45F;
               }

               // close pass in a neighbouring lane counts as a near miss
               if ((object.distance < range + 35.0F) && (object.lane != GameController.player.targetLane) && (Math.abs(object.lane - GameController.player.lane) < tolerance)) {
                  GameController.addCombo();
               }
            } else if (object.distance >= 41.0F && object.distance - travelled < 41.0F) {
               object.onApproach();
            }

            // During the end phase, obstacles stop drifting.
            if (GameController.state != 2) {
               object.distance += drift;
            }
         }
      }

      count = spawned.size();

      // Anything passed behind the player is dropped and obstacles are recycled; counting down
      // keeps removals from skipping elements.
      for(int index = count - 1; index >= 0; --index) {
         GameObject object = this.getObject(index);
         object.distance -= travelled;
         if (object.distance < 0.0F) {
            if (object.kind <= 5) {
               GameObject.recycle(object);
            }

            spawned.removeElementAt(index);
         }
      }

      // The draw list is rebuilt from scratch so that spawns and removals this frame show up at
      // once.
      active.removeAllElements();
      count = spawned.size();

      for(int index = 0; index < count; ++index) {
         GameObject candidate = this.getObject(index);
         if (candidate.distance < GameController.camera.farPlane) {
            this.insertSorted(candidate);
         }
      }

      // The player's body always goes into the list, sorted in among the others.
      this.insertSorted(GameController.player.body);
   }

   public final void spawnLevelTargets() {
      if (LevelTable.levels[GameController.levelIndex].type == TargetType.TOTAL_DISTANCE) {
         // A total-distance level gets a three-lane row of markers at every 10000 units up to
         // 60000.
         for(int step = 1; step < 7; ++step) {
            float distance = step * 10000.0F;
            this.addSpawned(GameObject.create(6, -0.66F, 0.0F, distance));
            this.addSpawned(GameObject.create(8, 0.0F, 0.0F, distance));
            this.addSpawned(GameObject.create(7, 0.66F, 0.0F, distance));
         }
      } else if (LevelTable.levels[GameController.levelIndex].type == TargetType.DISTANCE) {
         // A distance level gets one marker row at its target: a target of 3 puts it at 30000.
         float distance = 10000.0F * LevelTable.levels[GameController.levelIndex].target;
         this.addSpawned(GameObject.create(6, -0.66F, 0.0F, distance));
         this.addSpawned(GameObject.create(8, 0.0F, 0.0F, distance));
         this.addSpawned(GameObject.create(7, 0.66F, 0.0F, distance));
      }

   }

   public final void spawnRandom() {
      float farthest = -10000.0F;
      int count = active.size();

      for(int index = 0; index < count; ++index) {
         GameObject object = (GameObject)active.elementAt(index);
         // Only obstacles in the draw list count, so level markers and anything beyond the far
         // plane are ignored.
         if (object.kind >= 0 && object.kind <= 5 && object.distance > farthest) {
            farthest = object.distance;
         }
      }

      // refill the road ahead up to 3000 units
      if (farthest < 700.0F) {
         // The first obstacle lands 150 to 349 units past 700, and the last is the first placed
         // beyond 3000.
         float position = 700.0F;
         do {
            position += 150 + RandomUtil.nextInt(200);
            int lane = RandomUtil.nextInt(3);
            GameObject spawn;
            // Slot 0 goes to the left lane, 1 to the right and 2 to the centre, each choosing one
            // of two obstacle kinds with equal odds.
            if (lane == 0) {
               if (RandomUtil.nextInt(100) >= 50) {
                  spawn = GameObject.create(0, -0.66F, 0.0F, position);
               } else {
                  spawn = GameObject.create(3, -0.66F, 0.0F, position);
               }

               this.addSpawned(spawn);
            } else if (lane == 1) {
               if (RandomUtil.nextInt(100) >= 50) {
                  spawn = GameObject.create(1, 0.66F, 0.0F, position);
               } else {
                  spawn = GameObject.create(4, 0.66F, 0.0F, position);
               }

               this.addSpawned(spawn);
            } else if (lane == 2) {
               if (RandomUtil.nextInt(100) >= 50) {
                  spawn = GameObject.create(2, 0.0F, 0.0F, position);
               } else {
                  spawn = GameObject.create(5, 0.0F, 0.0F, position);
               }

               this.addSpawned(spawn);
            }
         } while (position <= 3000.0F);
      }
   }
}
