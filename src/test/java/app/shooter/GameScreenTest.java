/*
 * Each test calls GameScreen's handlers directly, then waits with await until state read by
 * reflection from private fields shows the outcome. Statics such as gameState, running,
 * Player.sprite and InfoScreen.current are shared across MIDlet runs in one JVM, so each test
 * starts from a fresh emulator run and a reset gameState, and stop ends the run if it is still
 * current.
 */
package app.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import unnamed.Balloon;
import unnamed.Blast;
import unnamed.Bullet;
import unnamed.Player;

/**
 * Runs the real Midlet in MicroEmulator's headless mode, a fresh one each test, and plays it
 * through GameScreen's key and pointer handlers as the host calls them. The screen's own timer
 * paints every 50 ms; the tests poll for outcomes and read GameScreen's private state.
 */
public class GameScreenTest {
   /**
    * A synchronized Vector, because the message listener and the test's polling may use it from
    * different threads; start clears it before each test.
    */
   private static final List<String> opened = new Vector<String>();

   static {
      // MicroEmulator reports each URL that the MIDlet asks the device to open.
      Message.addListener((level, title, text, e) -> {
         // Only URL-open messages are kept, and the text after ": " is the URL.
         if(text.startsWith("MIDlet requests that the device handle the following URL: ")) {
            opened.add(text.substring(text.indexOf(": ") + 2));
         }
      });
   }

   private Midlet midlet;
   private GameScreen screen;

   @Before
   public void start() {
      opened.clear();
      // GameScreen keeps this in a static field that a phone starts anew with each run.
      GameScreen.gameState = GameScreen.stateMenu;
      // The built manifest supplies the link properties that startApp reads, and the device is
      // 240x320, the size Resolution names.
      Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320",
            "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "app.shooter.Midlet"});
      // Allows time for the emulator to start the MIDlet and show its GameScreen.
      await("the game on screen", 5000, () -> MIDletBridge.getCurrentMIDlet() instanceof Midlet
            && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameScreen);
      this.midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
      this.screen = (GameScreen) Display.getDisplay(this.midlet).getCurrent();
   }

   @After
   public void stop() {
      // Skipped when the test already ended this MIDlet through the game.
      if(MIDletBridge.getCurrentMIDlet() == this.midlet) {
         this.midlet.exit();
      }
   }

   // Start, exit, screen size

   @Test
   public void readyOverlayGoesAfterTwoSecondsThenBalloonsFall() throws Exception {
      Thread.sleep(1000);
      // After one second the ready overlay is still up; it must be gone within three more.
      assertTrue((Boolean) get(this.screen, "showReady"));
      await("play", 3000, () -> !(Boolean) get(this.screen, "showReady"));
      Sprite balloon = visibleBalloon();
      int y = balloon.getY();
      // Play has begun once a balloon near the top moves down.
      await("the balloon falls", 1000, () -> balloon.getY() > y);
   }

   @Test
   public void rightSoftKeyAndExitIconEndTheMidlet() {
      this.screen.keyPressed(-7);
      assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
      // A second fresh run, so the exit icon is tried on a new screen; this.screen now refers to
      // it.
      this.start();
      // This point is near the bottom-right corner of the 240x320 screen.
      this.screen.pointerPressed(235, 315);
      assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
   }

   @Test
   public void otherScreenSizeStopsPlayAndShowsTheNotice() throws Exception {
      awaitPlay();
      // A 320x240 size must stop play and clear orientationOk, and assertStill then confirms
      // frames stop advancing.
      this.screen.sizeChanged(320, 240);
      await("play stopped", 1000, () -> !GameScreen.running);
      assertFalse((Boolean) get(this.screen, "orientationOk"));
      assertStill();
      this.screen.sizeChanged(240, 320);
      assertTrue((Boolean) get(this.screen, "orientationOk"));
   }

   // Move, fire and hit, miss and game over

   @Test
   public void keysAndTouchesMoveThePlayerUpToTheEdges() throws Exception {
      awaitPlay();
      int x = Player.sprite.getX();
      // Holding KEY_NUM4 moves left and releasing it stops, checked by x staying put for 200 ms.
      this.screen.keyPressed(Canvas.KEY_NUM4);
      await("moves left", 1000, () -> Player.sprite.getX() < x);
      this.screen.keyReleased(Canvas.KEY_NUM4);
      int stopped = Player.sprite.getX();
      Thread.sleep(200);
      assertEquals(stopped, Player.sprite.getX());
      this.screen.keyPressed(Canvas.KEY_NUM4);
      // Held long enough, the player reaches x 0 and stays there, so movement stops at the left
      // edge.
      await("left edge", 3000, () -> Player.sprite.getX() == 0);
      Thread.sleep(200);
      assertEquals(0, Player.sprite.getX());
      this.screen.keyReleased(Canvas.KEY_NUM4);
      // A held touch at x 230 moves right until the sprite's right side reaches 240.
      this.screen.pointerPressed(230, 150);
      await("right edge", 4000, () -> Player.sprite.getX() + Player.sprite.getWidth() == 240);
      Thread.sleep(200);
      assertEquals(240, Player.sprite.getX() + Player.sprite.getWidth());
      this.screen.pointerReleased(230, 150);
      this.screen.pointerPressed(5, 150);
      // 208 is the right-edge position, 240 - 32, so any x below it shows the touch at x 5 moved
      // the player left.
      await("touch left", 1000, () -> Player.sprite.getX() < 208);
      this.screen.pointerReleased(5, 150);
   }

   @Test
   public void atMostFourShotsFlyAndAHitScoresTen() throws Exception {
      awaitPlay();
      // Five fire presses give four visible shots, still four 100 ms later, so at most four fly at
      // once.
      for(int i = 0; i < 5; ++i) {
         this.screen.keyPressed(Canvas.KEY_NUM5);
      }
      await("four shots", 1000, () -> visibleShots() == 4);
      Thread.sleep(100);
      assertEquals(4, visibleShots());
      await("shots gone", 3000, () -> visibleShots() == 0);
      // A tap on the player fires too.
      this.screen.pointerPressed(Player.sprite.getX() + 16, Player.sprite.getY() + 16);
      this.screen.pointerReleased(Player.sprite.getX() + 16, Player.sprite.getY() + 16);
      await("tapped shot", 1000, () -> visibleShots() == 1);
      await("shot gone", 3000, () -> visibleShots() == 0);

      Sprite balloon = visibleBalloon();
      int x = balloon.getX();
      // Under the balloon: the shot, centred on the player, meets the balloon's middle.
      int key = Player.sprite.getX() > x - 4 ? Canvas.KEY_NUM4 : Canvas.KEY_NUM6;
      this.screen.keyPressed(key);
      // Within 2 pixels is enough, since each step moves 4 and can jump past the exact position.
      await("under the balloon", 3000, () -> Math.abs(Player.sprite.getX() - (x - 4)) <= 2);
      this.screen.keyReleased(key);
      this.screen.keyPressed(Canvas.KEY_NUM5);
      await("a hit", 3000, () -> this.screen.score == 10);
      Sprite blast = ((Blast) get(this.screen, "explosion")).getSprite();
      assertTrue(blast.isVisible());
      // The blast is placed at the hit balloon's x, and both the balloon and the shot disappear.
      assertEquals(x, blast.getX());
      assertFalse(balloon.isVisible());
      assertEquals(0, visibleShots());
      // The new score is stored under SF_HighScore as decimal text.
      await("the score stored", 1000, () -> Storage.get("SF_HighScore").equals("10"));
   }

   @Test
   public void missesDrainHealthUntilGameOverThenInfoPageThenScoreScreen() {
      awaitPlay();
      // The top link shows only after game over: a tap there during play neither opens nor pauses.
      this.screen.pointerPressed(120, 10);
      this.screen.pointerReleased(120, 10);
      assertFalse((Boolean) get(this.screen, "menuOpen"));
      assertTrue(GameScreen.running);
      // With no shots fired, balloons fall past the player; one miss leaves healthBar at 70 with
      // the game still on.
      await("a miss", 8000, () -> (Integer) get(this.screen, "missedTargets") == 1);
      assertEquals(70, get(this.screen, "healthBar"));
      assertFalse((Boolean) get(this.screen, "gameOver"));
      await("game over", 30000, () -> (Boolean) get(this.screen, "gameOver"));
      assertEquals(8, get(this.screen, "missedTargets"));

      // After the game-over image the info page, then the score screen.
      await("info page", 5000, () -> GameScreen.gameState == GameScreen.stateInfo);
      assertNotNull(InfoScreen.current);
      // Any key but -7 closes the info page and sets gameState back to stateMenu before the call
      // returns.
      this.screen.keyPressed(Canvas.KEY_NUM1);
      assertEquals(GameScreen.stateMenu, GameScreen.gameState);
      await("score screen", 1000, () -> (Boolean) get(this.screen, "showExit"));
      // The score screen's highScore matches the stored value.
      assertEquals(Integer.parseInt(Storage.get("SF_HighScore")), get(this.screen, "highScore"));

      // After game over the top link is there: up selects it, select opens it.
      this.screen.keyPressed(-1);
      this.screen.keyPressed(-5);
      await("top link", 2000, () -> opened.contains("http://localhost/top"));
   }

   // High score, image scaling, pause toggle

   @Test
   public void emptyStoreCountsAsZeroAndALowerScoreLeavesTheHighScore() throws Exception {
      // A fresh run starts with no SF_HighScore record, which Storage.get reads as "".
      assertEquals("", Storage.get("SF_HighScore"));
      awaitPlay();
      await("zero stored", 1000, () -> Storage.get("SF_HighScore").equals("0"));
      // Written behind the game's back: highScore must pick up 30, and the game's lower score must
      // not overwrite it.
      Storage.put("SF_HighScore", "30");
      await("read back", 1000, () -> (Integer) get(this.screen, "highScore") == 30);
      Thread.sleep(200);
      assertEquals("30", Storage.get("SF_HighScore"));
   }

   @Test
   public void scaleResizesToTheNearestPixelKeepingTransparency() {
      // A 2x1 image: one opaque red pixel, then one fully transparent pixel.
      Image source = Image.createRGBImage(new int[]{0xFFFF0000, 0x00000000}, 2, 1, true);
      Image scaled = ImageUtil.scale(source, 4, 2);
      assertEquals(4, scaled.getWidth());
      assertEquals(2, scaled.getHeight());
      int[] pixels = new int[8];
      scaled.getRGB(pixels, 0, 4, 0, 0, 4, 2);
      // The left half comes from the red pixel, the right half from the transparent one.
      for(int i = 0; i < 8; ++i) {
         // Columns 0 and 1 map to source 0 (x * 2 / 4) and columns 2 and 3 to source 1; both rows
         // map to source row 0 (y * 1 / 2 = 0). Transparent pixels are compared by alpha only.
         assertEquals(i % 4 < 2 ? 0xFFFF0000 : 0, i % 4 < 2 ? pixels[i] : pixels[i] >>> 24);
      }
   }

   @Test
   public void toggleButtonPausesAndResumes() throws Exception {
      awaitPlay();
      // The bottom-left toggle: a tap pauses play, opens the menu and freezes frames; a second tap
      // resumes and closes the menu.
      this.screen.pointerPressed(10, 310);
      this.screen.pointerReleased(10, 310);
      assertFalse(GameScreen.running);
      assertTrue((Boolean) get(this.screen, "menuOpen"));
      assertStill();
      this.screen.pointerPressed(10, 310);
      this.screen.pointerReleased(10, 310);
      assertTrue(GameScreen.running);
      assertFalse((Boolean) get(this.screen, "menuOpen"));
   }

   // Pause menu and links

   @Test
   public void starPausesPoundResumesAndUpDownWrapOverTheOptions() throws Exception {
      awaitPlay();
      // KEY_STAR pauses with the menu open, and KEY_POUND closes it and resumes.
      this.screen.keyPressed(Canvas.KEY_STAR);
      assertTrue((Boolean) get(this.screen, "menuOpen"));
      assertStill();
      this.screen.keyPressed(Canvas.KEY_POUND);
      assertFalse((Boolean) get(this.screen, "menuOpen"));
      assertTrue(GameScreen.running);

      // Each -2 moves selectedIndex on by one, wrapping over three options: 2, 0, then 1, and play
      // runs only while index 1 is selected.
      int[] down = {2, 0, 1};
      for(int i = 0; i < down.length; ++i) {
         this.screen.keyPressed(-2);
         assertEquals(down[i], get(this.screen, "selectedIndex"));
         assertEquals(down[i] == 1, GameScreen.running);
      }
      // -1 walks back the same way: 0, 2, 1.
      int[] up = {0, 2, 1};
      for(int i = 0; i < up.length; ++i) {
         this.screen.keyPressed(-1);
         assertEquals(up[i], get(this.screen, "selectedIndex"));
      }
      // Back on index 1, yet nothing moves until -5 chooses it.
      assertStill();
      this.screen.keyPressed(-5);
      assertFalse((Boolean) get(this.screen, "menuOpen"));
      Sprite balloon = visibleBalloon();
      int y = balloon.getY();
      await("play again", 1000, () -> balloon.getY() > y);
   }

   @Test
   public void bottomLinkOpensItsUrlAndKeepsTheGamePaused() throws Exception {
      awaitPlay();
      // -2 selects index 2, and -5 on it opens the bottom link while the game stays paused.
      this.screen.keyPressed(-2);
      this.screen.keyPressed(-5);
      await("bottom link", 2000, () -> opened.contains("http://localhost/bottom"));
      assertStill();
      opened.clear();
      // A tap on the bottom banner opens the same link and leaves the menu open.
      this.screen.pointerPressed(120, 300);
      this.screen.pointerReleased(120, 300);
      await("bottom banner", 2000, () -> opened.contains("http://localhost/bottom"));
      assertTrue((Boolean) get(this.screen, "menuOpen"));
   }

   private void awaitPlay() {
      await("play", 5000, () -> !(Boolean) get(this.screen, "showReady"));
   }

   /** Nothing moves: the game's counter stands still. */
   private void assertStill() throws Exception {
      // The first sleep lets a paint already under way finish; over the next 300 ms, about six 50
      // ms timer ticks, frameCounter must not change.
      Thread.sleep(100);
      Object frame = get(this.screen, "frameCounter");
      Thread.sleep(300);
      assertEquals(frame, get(this.screen, "frameCounter"));
   }

   private Sprite visibleBalloon() {
      Balloon[] balloons = (Balloon[]) get(this.screen, "targets");
      final Sprite[] found = new Sprite[1];
      await("a balloon in sight", 5000, () -> {
         for(int i = 0; i < balloons.length; ++i) {
            // Only balloons within 40 pixels of the top count, leaving room to watch one fall; the
            // last match in array order wins.
            if(balloons[i].getSprite().isVisible() && balloons[i].getSprite().getY() < 40) {
               found[0] = balloons[i].getSprite();
            }
         }
         return found[0] != null;
      });
      return found[0];
   }

   private int visibleShots() {
      Bullet[] shots = (Bullet[]) get(this.screen, "shots");
      int count = 0;
      for(int i = 0; i < shots.length; ++i) {
         if(shots[i].getSprite().isVisible()) {
            ++count;
         }
      }
      return count;
   }

   private static Object get(Object owner, String name) {
      try {
         // The field is always looked up on GameScreen, whatever owner is; owner supplies the
         // instance.
         Field field = GameScreen.class.getDeclaredField(name);
         field.setAccessible(true);
         return field.get(owner);
      } catch (ReflectiveOperationException e) {
         // A missing or renamed field becomes a test failure.
         throw new AssertionError(e);
      }
   }

   /**
    * Polls every 5 ms; a condition already true passes at once, and a timeout names what was
    * awaited.
    */
   private static void await(String what, long millis, BooleanSupplier condition) {
      long end = System.currentTimeMillis() + millis;
      while(!condition.getAsBoolean()) {
         if(System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what);
         }
         try {
            Thread.sleep(5);
         } catch (InterruptedException e) {
            throw new AssertionError(e);
         }
      }
   }
}
