package dormerix.app;

import dormerix.core.GameConfig;
import dormerix.core.TextRenderer;
import dormerix.core.TextTable;
import dormerix.game.GameController;
import dormerix.game.LevelTable;
import dormerix.game.Settings;
import dormerix.system.Platform;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: a menu of the modes, levels and slow motion, and the canvas that runs the race.
 */
public final class Main extends MIDlet implements CommandListener {
   static Main instance;
   static ScreenManager canvas;
   static List menu;

   protected void startApp() {
      // startApp runs again when the app resumes after pauseApp, so the setup and the menu happen
      // only on the first call.
      if (instance == null) {
         instance = this;
         canvas = new ScreenManager();
         // The canvas is already full screen from its constructor, so these are the size of the
         // whole screen.
         GameConfig.width = canvas.getWidth();
         GameConfig.height = canvas.getHeight();
         GameConfig.texts = new TextTable();
         GameConfig.font = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
         // The table must be read here, because the menu counts its levels.
         LevelTable.load();
         showMenu();
      }
   }

   protected void pauseApp() {
      GameController.paused = true;
   }

   protected void destroyApp(boolean unconditional) {
   }

   /** The text of an id in the platform's language variant. */
   public static String text(String id) {
      return GameConfig.texts.getText(Platform.variant, id);
   }

   /** Endless, the levels after level 0, time attack, and the slow motion switch. */
   public static void showMenu() {
      // The entries are in this order: endless at 0, the levels at 1 to length - 1, time attack at
      // length, and slow motion at length + 1. Six levels give eight entries.
      menu = new List(text("TID_TITLE"), List.IMPLICIT);
      menu.append(text("TID_ENDLESS"), null);
      for(int i = 1; i < LevelTable.levels.length; ++i) {
         // The target is shown cut to an int, so a target of 2.5 shows as 2.
         menu.append(new StringBuffer(text("TID_LEVEL")).append(' ').append(i).append(": ").append(text("TID_TARGET" + LevelTable.levels[i].type)).append(' ').append((int)LevelTable.levels[i].target).toString(), null);
      }

      menu.append(text("TID_TIMEATTACK"), null);
      menu.append(new StringBuffer(text("TID_SLOWMOTION")).append(": ").append(text(Settings.slowMotion ? "TID_ON" : "TID_OFF")).toString(), null);
      menu.setCommandListener(instance);
      Display.getDisplay(instance).setCurrent(menu);
   }

   /**
    * Starts a race of GameController.mode and levelIndex on the canvas. The canvas is set only when
    * it is not shown already, since setting it again would hide it after showing it.
    */
   public static void startRace() {
      GameController.init();
      GameController.loadLevel();
      Display display = Display.getDisplay(instance);
      if (display.getCurrent() != canvas) {
         display.setCurrent(canvas);
      }
   }

   public void commandAction(Command command, Displayable displayable) {
      int index = menu.getSelectedIndex();
      int levels = LevelTable.levels.length;
      if (index == levels + 1) {
         Settings.slowMotion = !Settings.slowMotion;
         // The menu is rebuilt so that the entry shows the new on or off text.
         showMenu();
      } else {
         // Mode 0 is endless, 1 a level and 2 time attack. Endless and time attack both play level
         // 0.
         GameController.mode = index == 0 ? 0 : (index < levels ? 1 : 2);
         GameController.levelIndex = GameController.mode == 1 ? index : 0;
         startRace();
      }
   }
}
