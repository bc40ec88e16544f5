/*
 * Runs a shooter on a full-screen MIDP canvas: targets move down the screen, the player sprite
 * moves along the bottom and fires up to four shots, each hit adds ten points, and each target
 * reaching the bottom drains health. The constructor schedules a RefreshTask every 50 ms after a
 * 100 ms delay. paint both draws and advances the game, one simulation step per paint while play
 * is not stopped. Key and pointer handlers only set flags such as moveLeft, moveRight, shotFired,
 * menuOpen and running, which paint reads on its next call. Until resetGame runs, health is zero,
 * so the first simulated frame would end the game.
 */
package app.shooter;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Background;
import unnamed.Balloon;
import unnamed.Blast;
import unnamed.Bullet;
import unnamed.Player;

public final class GameScreen extends Canvas {
   private Timer timer;
   /**
    * startIndex is the menu entry that resumes play; index 0 opens the top link and startIndex + 1
    * the bottom link, and selectedIndex moves between minIndex and maxIndex.
    */
   private int startIndex = 1;
   public int screenHeight = Resolution.height;
   public int screenWidth = Resolution.width;
   public static int menuHeight = 0;
   private int selectedIndex = 1;
   private int minIndex;
   private int maxIndex;
   /**
    * Enable flags for the top and bottom link entries. The constructor reads them once to set
    * minIndex and maxIndex, so later changes do not reach an existing screen.
    */
   private static boolean[] optionEnabled = new boolean[]{true, true};
   private boolean orientationOk = true;
   public static boolean running = true;
   public static int stateMenu = 1;
   private static int stateSettings = 2;
   public static int stateInfo = 3;
   public static int gameState = stateMenu;
   private Font font;
   private int shotCount;
   private int targetCount;
   private Midlet midlet;
   private Background background;
   private Player playerController;
   private Balloon[] targets;
   private Bullet[] shots;
   private Blast explosion;
   private InfoScreen infoScreen;
   private int frameCounter;
   private int explosionTimer;
   /**
    * Loop counter kept as a field and reused by resetGame, updateTargets and updateShots; those
    * calls run one after another, never nested.
    */
   private int loopIndex;
   private boolean moveLeft;
   private boolean moveRight;
   private int counter;
   private int canvasWidth;
   /**
    * Shots climb while their y is at least this value, the height of the top link image, and are
    * freed once they pass above it.
    */
   private int shotLimitY;
   public int score;
   private int highScore;
   private int resetCount;
   /**
    * One flag per shot slot: set by a fire key or tap, cleared when the shot leaves the top or
    * hits a target; updateShots launches any set slot whose sprite is hidden.
    */
   private boolean[] shotFired;
   private Sprite pauseSprite;
   private Image exitImage;
   private int missedTargets;
   /**
    * healthBar counts down by healthStep for every target that reaches the bottom; paint draws it
    * at twice its value so a full bar fills the outline.
    */
   private int healthBar;
   private int healthStep;
   private boolean gameOver;
   private boolean showReady;
   private static boolean menuOpen;
   private static boolean showExit;
   private Image readyImage;
   private Image pauseImage;
   private Image gameOverImage;

   GameScreen(Midlet midlet) {
      this.shotCount = 4;
      this.targetCount = 4;
      this.targets = new Balloon[this.targetCount];
      this.shots = new Bullet[this.shotCount];
      this.highScore = 0;
      this.shotFired = new boolean[this.shotCount];
      this.setFullScreenMode(true);
      this.midlet = midlet;
      // menuHeight is static and sized from screen height: 35 px up to 320 px tall, 50 px above;
      // it places the bottom link image and bounds the touch areas.
      if(this.screenHeight <= 320) {
         menuHeight = 35;
      } else {
         menuHeight = 50;
      }

      if(this.screenHeight <= 240) {
         this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      } else {
         this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
      }

      this.infoScreen = new InfoScreen(this.midlet);
      this.background = new Background(this);
      this.playerController = new Player(this);

      int i;
      for(i = 0; i < this.targetCount; ++i) {
         this.targets[i] = new Balloon(this, this.targetCount);
      }

      for(i = 0; i < this.shotCount; ++i) {
         this.shots[i] = new Bullet(this);
      }

      this.explosion = new Blast(this);
      // With both links enabled, selection runs 0 to 2; disabling the top link raises the minimum
      // to 1 and disabling the bottom link lowers the maximum to startIndex.
      if(optionEnabled[0]) {
         this.minIndex = 0;
      } else {
         this.minIndex = 1;
      }

      if(optionEnabled[1]) {
         this.maxIndex = this.startIndex + 1;
      } else {
         this.maxIndex = this.startIndex;
      }

      this.loadImages();
      this.initSprites();
      if(this.timer == null) {
         this.timer = new Timer();
         this.timer.schedule(new RefreshTask(this), 100L, 50L);
      }

   }

   /**
    * Puts the screen into its start state: shows the ready banner, frees every shot slot, restores
    * full health and a zero score, and hides all targets, shots and the explosion so updateTargets
    * can reveal targets on its schedule.
    */
   public final void resetGame() {
      this.selectedIndex = this.startIndex;
      running = true;
      this.showReady = true;
      menuOpen = false;
      this.gameOver = false;
      showExit = false;
      this.loopIndex = 0;

      while(this.loopIndex < this.shotCount) {
         this.shotFired[this.loopIndex] = false;
         ++this.loopIndex;
      }

      this.counter = 0;
      this.canvasWidth = this.getWidth();
      this.shotLimitY = MenuLinks.topImage.getHeight();
      this.background.reset();
      this.frameCounter = 0;
      this.resetCount = 0;
      this.missedTargets = 0;
      // On a 320 px tall screen health starts at 80 and falls 10 per miss, so the eighth miss ends
      // the game; the drawn bar is 160 px, matching the half-screen outline.
      this.healthBar = this.screenHeight / 4;
      this.healthStep = this.screenHeight / 32;
      this.playerController.placeAtBottom();
      this.pauseSprite.setPosition(this.screenWidth / 2 - this.pauseSprite.getWidth() / 2, this.screenHeight / 2 - this.pauseSprite.getHeight() / 2);
      // Toggle frame 1 stands for play in progress and frame 0 for paused, as pointerReleased
      // reads it.
      ImageUtil.toggleSprite.setPosition(0, this.screenHeight - ImageUtil.toggleImage.getHeight());
      ImageUtil.toggleSprite.setFrame(1);

      int i;
      for(i = 0; i < this.targetCount; ++i) {
         this.targets[i].spawn(i);
         this.targets[i].setVisible(false);
      }

      for(i = 0; i < this.shotCount; ++i) {
         this.shots[i].alignToSprite(Player.sprite);
         this.shots[i].setVisible(false);
      }

      this.explosion.setVisible(false);
      this.explosion.getSprite().setFrame(0);
      this.score = 0;
   }

   /**
    * Flags any size other than the fixed Resolution as an unsupported orientation; returning to
    * that size clears the flag, but running stays false until the player resumes.
    */
   protected final void sizeChanged(int width, int height) {
      if(width != Resolution.width || height != Resolution.height) {
         this.orientationOk = false;
      } else {
         this.orientationOk = true;
      }

   }

   /**
    * Draws and steps one frame: background, targets and shots first, then overlays in order, with
    * the simulation step applied after drawing, so movement shows on the next paint.
    */
   protected final void paint(Graphics graphics) {
      if(!this.orientationOk) {
         running = false;
         int width = this.getWidth();
         int height = this.getHeight();
         graphics.setColor(25, 25, 25);
         graphics.fillRect(0, 0, width, height);
         graphics.setColor(255, 255, 255);
         graphics.drawString("screen orientation change", width / 2, 55, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("is not supported", width / 2, 75, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("Please switch back to", width / 2, 95, Graphics.HCENTER | Graphics.TOP);
         graphics.drawString("previous screen orientation", width / 2, 115, Graphics.HCENTER | Graphics.TOP);
      } else {
         graphics.setColor(25, 25, 25);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.setColor(255, 255, 255);
         if(gameState == stateMenu) {
            this.background.draw(graphics);

            for(int i = 0; i < this.targetCount; ++i) {
               this.targets[i].draw(graphics);
            }

            for(int i = 0; i < this.shotCount; ++i) {
               this.shots[i].draw(graphics);
            }

            if(menuOpen) {
               this.pauseSprite.paint(graphics);
               ImageUtil.toggleSprite.setFrame(0);
            }

            // The ready banner stays up for 42 paints: frameCounter runs 0 to 40, then at 41 the
            // banner is dropped and the counter reset for target timing.
            if(this.showReady) {
               graphics.drawImage(this.readyImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
               if(this.frameCounter > 40) {
                  this.showReady = false;
                  this.frameCounter = 0;
               }

               ++this.frameCounter;
            }

            this.explosion.draw(graphics);
            if(!this.showReady) {
               graphics.setColor(255, 0, 0);
               // As health drops, the bar's top stays at a quarter of the height and its bottom
               // edge rises, since only the height of twice healthBar changes.
               graphics.fillRect(this.screenWidth / 16 - this.screenWidth / 48, this.screenHeight / 4, this.screenWidth / 48, this.healthBar << 1);
               graphics.setColor(255, 0, 0);
               graphics.drawRect(this.screenWidth / 16 - this.screenWidth / 48, this.screenHeight / 4, this.screenWidth / 48, this.screenHeight / 2);
               Player.sprite.paint(graphics);
               graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
               graphics.setColor(0, 0, 0);
               graphics.drawString(new StringBuffer().append("SCORE: ").append(this.score).toString(), this.screenWidth / 8, 1, Graphics.TOP | Graphics.LEFT);
            }

            // The game advances only when play is running and no game over, menu, ready banner or
            // exit screen is showing.
            if(running && !this.gameOver && !menuOpen && !this.showReady && !showExit) {
               if(this.moveLeft) {
                  if(Player.sprite.getX() > 0) {
                     this.playerController.move(-1);
                  }
               } else if(this.moveRight && Player.sprite.getX() + Player.sprite.getWidth() < this.canvasWidth) {
                  this.playerController.move(1);
               }

               // Collisions are resolved before targets and shots move, so a hit is judged on the
               // positions just drawn.
               this.checkCollisions();
               this.updateTargets();
               this.updateShots();
               if(this.healthBar <= 0) {
                  this.gameOver = true;
                  // Starting the counter at 1 keeps the game-over check below from firing on this
                  // same frame, giving 59 paints of the game-over image.
                  this.frameCounter = 1;
               }

               ImageUtil.toggleSprite.setFrame(1);
            }

            if(this.gameOver) {
               // Once the counter reaches 60, play hands off to the InfoScreen if
               // InfoScreen.current is set; otherwise the exit screen shows and the counter stays
               // at 0, which keeps this branch choosing the exit screen on every later frame.
               if(this.frameCounter % 60 == 0) {
                  if(InfoScreen.current != null) {
                     running = false;
                     gameState = stateInfo;
                  } else {
                     this.frameCounter = 0;
                     showExit = true;
                  }
               } else {
                  graphics.drawImage(this.gameOverImage, this.getWidth() / 2 - this.gameOverImage.getWidth() / 2, this.screenHeight / 2 - this.gameOverImage.getHeight() / 2, 0);
                  ++this.frameCounter;
               }
            }

            // The exit screen blacks out the field and prints the high score at a third of the
            // height and the final score at half, both slightly right of centre.
            if(showExit) {
               graphics.setColor(0, 0, 0);
               graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
               graphics.drawImage(this.exitImage, this.screenWidth / 2 - this.exitImage.getWidth() / 2, this.screenHeight / 2 - this.exitImage.getHeight() / 2, 0);
               graphics.setColor(255, 255, 255);
               graphics.setFont(this.font);
               graphics.drawString(new StringBuffer().append(this.highScore).toString(), this.screenWidth / 2 + this.screenWidth / 16, this.screenHeight / 3, Graphics.HCENTER | Graphics.TOP);
               graphics.drawString(new StringBuffer().append(this.score).toString(), this.screenWidth / 2 + this.screenWidth / 16, this.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            }

            this.drawHud(graphics);
            graphics.drawImage(ImageUtil.exitIcon, this.screenWidth - ImageUtil.exitIcon.getWidth(), this.screenHeight - ImageUtil.exitIcon.getHeight(), Graphics.TOP | Graphics.LEFT);
            if(!showExit && !this.showReady) {
               ImageUtil.toggleSprite.paint(graphics);
            }
         } else if(gameState == stateInfo) {
            this.infoScreen.draw(graphics);
         }

      }
   }

   /**
    * Reveals hidden targets on a per-slot schedule, advances the shared frame counter, moves
    * visible targets down and charges a miss for any that reach the bottom, then syncs the stored
    * high score.
    */
   private void updateTargets() {
      for(this.loopIndex = 0; this.loopIndex < this.targetCount; ++this.loopIndex) {
         // Each slot has its own period: 15 frames for slot 0, then 85, 155 and 225, so later
         // slots join play less often; a visible target is left alone.
         if(this.frameCounter % (15 + this.loopIndex * 70) == 0 && !this.targets[this.loopIndex].getSprite().isVisible()) {
            this.targets[this.loopIndex].getSprite().setVisible(true);
         }
      }

      if(this.frameCounter >= 10000) {
         this.frameCounter = 0;
      } else {
         ++this.frameCounter;
      }

      int i;
      if(this.frameCounter % 2 == 0) {
         for(i = 0; i < this.targetCount; ++i) {
            if(this.targets[i].getSprite().isVisible()) {
               this.targets[i].animate();
            }
         }
      }

      for(i = 0; i < this.targetCount; ++i) {
         if(this.targets[i].getSprite().isVisible()) {
            this.targets[i].moveDown();
            // A target whose bottom edge reaches the screen bottom is hidden, counted as missed
            // and respawned in its slot; health only drops while it is still positive.
            if(this.targets[i].getSprite().getY() + this.targets[i].getSprite().getHeight() >= this.screenHeight) {
               this.targets[i].getSprite().setVisible(false);
               ++this.missedTargets;
               if(this.healthBar > 0) {
                  this.healthBar -= this.healthStep;
               }

               this.targets[i].spawn(i);
            }
         }
      }

      // The high score is read back from Storage on every call; an empty value means 0, and a
      // value that fails to parse leaves the last high score unchanged.
      String stored = Storage.get("SF_HighScore");
      if(stored.length() == 0) {
         this.highScore = 0;
      } else {
         try {
            this.highScore = Integer.parseInt(stored);
         } catch (NumberFormatException e) {
            System.out.println(new StringBuffer().append("Exception in set score : :: : : :").append(e).toString());
         }
      }

      // Once the live score matches or passes the high score, the high score follows it and is
      // written back each frame.
      if(this.highScore <= this.score || this.highScore == 0) {
         this.highScore = this.score;
         Storage.put("SF_HighScore", new StringBuffer().append(this.highScore).toString());
      }

   }

   /**
    * Launches and moves shots for set slots: a hidden shot is made visible and placed on the
    * player, then rises each frame until it passes shotLimitY, which frees its slot.
    */
   private void updateShots() {
      for(this.loopIndex = 0; this.loopIndex < this.shotCount; ++this.loopIndex) {
         if(this.shotFired[this.loopIndex]) {
            if(!this.shots[this.loopIndex].getSprite().isVisible()) {
               this.shots[this.loopIndex].getSprite().setVisible(true);
               this.shots[this.loopIndex].alignToSprite(Player.sprite);
            }

            if(this.shots[this.loopIndex].getSprite().isVisible()) {
               if(this.shots[this.loopIndex].getSprite().getY() >= this.shotLimitY) {
                  this.shots[this.loopIndex].moveUp();
               } else {
                  this.shots[this.loopIndex].getSprite().setVisible(false);
                  this.shotFired[this.loopIndex] = false;
               }
            }
         }
      }

   }

   /**
    * Tests every visible shot against every target at pixel level; a hit hides both, frees the
    * shot slot, places the explosion on the target, respawns that target and adds 10 points.
    */
   private void checkCollisions() {
      for(int shot = 0; shot < this.shotCount; ++shot) {
         if(this.shots[shot].getSprite().isVisible()) {
            for(int target = 0; target < this.targetCount; ++target) {
               if(this.shots[shot].getSprite().collidesWith(this.targets[target].getSprite(), true)) {
                  this.targets[target].getSprite().setVisible(false);
                  // Once hidden, this shot can no longer collide, since Sprite.collidesWith
                  // reports no collision for an invisible sprite, so it scores at most once.
                  this.shots[shot].getSprite().setVisible(false);
                  this.shotFired[shot] = false;
                  this.explosion.placeAt(this.targets[target].getSprite().getX(), this.targets[target].getSprite().getY());
                  this.explosion.getSprite().setVisible(true);
                  this.targets[target].spawn(target);
                  this.shots[shot].alignToSprite(Player.sprite);
                  this.score += 10;
               }
            }
         }
      }

      // the explosion stays visible for three frames
      if(this.explosion.getSprite().isVisible()) {
         ++this.explosionTimer;
         if(this.explosionTimer == 3) {
            this.explosion.getSprite().setVisible(false);
            this.explosionTimer = 0;
         }
      }

   }

   private void loadImages() {
      try {
         this.exitImage = ImageUtil.scale(Image.createImage("/res/items/score/exit.png"), this.screenWidth, this.screenHeight);
         // Pause and game-over images are scaled to 62.5% of the width and five twelfths of the
         // height: on 240 by 320 that is 150 by 133 px.
         this.pauseImage = ImageUtil.scale(Image.createImage("/res/items/score/pause.png"), (int)(this.screenWidth * 0.625D), (int)(this.screenHeight * 0.4166666666666667D));
         this.gameOverImage = ImageUtil.scale(Image.createImage("/res/items/score/gameover.png"), (int)(this.screenWidth * 0.625D), (int)(this.screenHeight * 0.4166666666666667D));
         this.readyImage = ImageUtil.scale(Image.createImage("/res/items/score/ready.png"), this.screenWidth, this.screenHeight);
      } catch (IOException e) {
         System.out.println(new StringBuffer().append("Exception loadImage--MyGameCanvas ").append(e).toString());
      }

      this.infoScreen.setSize(this.screenWidth, this.screenHeight);
      this.background.loadImages();
      this.playerController.loadImage();

      int i;
      for(i = 0; i < this.targetCount; ++i) {
         this.targets[i].loadImage();
      }

      for(i = 0; i < this.shotCount; ++i) {
         this.shots[i].loadImage();
      }

      this.explosion.loadImage();
   }

   private void initSprites() {
      this.playerController.createSprite();

      int i;
      for(i = 0; i < this.targetCount; ++i) {
         this.targets[i].createSprite();
      }

      for(i = 0; i < this.shotCount; ++i) {
         this.shots[i].createSprite();
      }

      this.explosion.createSprite();
      // Must run after loadImages: the pause sprite is built from pauseImage, and the toggle sprite
      // cuts toggleImage into two frames, each half its width.
      this.pauseSprite = new Sprite(this.pauseImage);
      ImageUtil.toggleSprite = new Sprite(ImageUtil.toggleImage, ImageUtil.toggleImage.getWidth() / 2, ImageUtil.toggleImage.getHeight());
   }

   /**
    * Handles keys only while the orientation is valid; in the game view they drive the menu,
    * movement and firing, otherwise they go to the InfoScreen, and each press requests a repaint.
    */
   protected final void keyPressed(int keyCode) {
      if(this.orientationOk) {
         if(gameState == stateMenu) {
            switch(keyCode) {
            case -7:
               this.midlet.exit();
               break;
            case -5:
               this.activateSelected();
               break;
            // Key code -2 steps the selection forward and opens the menu; running is decided
            // before wrapping, so from 2 the index becomes 3, stops play and wraps to minIndex,
            // while from 0 it lands on startIndex and resumes play.
            case -2:
               if(!menuOpen) {
                  menuOpen = true;
               }

               ++this.selectedIndex;
               if(this.selectedIndex != this.startIndex) {
                  running = false;
               }

               if(this.selectedIndex == this.startIndex) {
                  running = true;
               }

               if(this.selectedIndex > this.maxIndex) {
                  this.selectedIndex = this.minIndex;
               }

               if(this.selectedIndex == this.startIndex && !menuOpen && !this.showReady) {
                  menuOpen = true;
               }
               break;
            case -1:
               if(!menuOpen) {
                  menuOpen = true;
               }

               --this.selectedIndex;
               if(this.selectedIndex != this.startIndex) {
                  running = false;
               }

               if(this.selectedIndex == this.startIndex) {
                  running = true;
               }

               if(this.selectedIndex < this.minIndex) {
                  this.selectedIndex = this.maxIndex;
               }

               if(this.selectedIndex == this.startIndex && !menuOpen) {
                  menuOpen = true;
               }
               break;
            // Pound always resumes play and resets the selection, whether or not the menu was
            // open; star opens the menu and stops play.
            case Canvas.KEY_POUND:
               if(menuOpen) {
                  menuOpen = false;
               }

               this.selectedIndex = this.startIndex;
               running = true;
               break;
            case Canvas.KEY_STAR:
               if(!menuOpen) {
                  menuOpen = true;
               }

               running = false;
               break;
            // Keys 4 and 6 set movement flags that stay on until the key is released.
            case Canvas.KEY_NUM4:
               this.moveLeft = true;
               break;
            // Key 5 fires the lowest free shot slot; with all four in flight the press does
            // nothing.
            case Canvas.KEY_NUM5:
               if(!this.shotFired[0]) {
                  this.shotFired[0] = true;
               } else if(this.shotFired[0] && !this.shotFired[1]) {
                  this.shotFired[1] = true;
               } else if(this.shotFired[0] && this.shotFired[1] && !this.shotFired[2]) {
                  this.shotFired[2] = true;
               } else if(this.shotFired[0] && this.shotFired[1] && this.shotFired[2] && !this.shotFired[3]) {
                  this.shotFired[3] = true;
               }
               break;
            case Canvas.KEY_NUM6:
               this.moveRight = true;
            }
         } else {
            this.infoScreen.keyPressed(keyCode);
         }

         this.repaint();
      }

   }

   /**
    * Releases clear the movement flags; key code -7 also exits, but only while play is running.
    */
   protected final void keyReleased(int keyCode) {
      if(this.orientationOk) {
         // Releases other than left and right are ignored while play is stopped.
         if(!running && keyCode != Canvas.KEY_NUM4 && keyCode != Canvas.KEY_NUM6) {
            return;
         }

         switch(keyCode) {
         case -7:
            running = false;
            this.midlet.exit();
            break;
         case Canvas.KEY_NUM4:
            this.moveLeft = false;
            break;
         case Canvas.KEY_NUM6:
            this.moveRight = false;
            break;
         default:
            break;
         }
      }

   }

   /**
    * Acts on the selection: index 0 opens the top link, startIndex + 1 the bottom link, and any
    * other index closes the menu and resumes play.
    */
   private void activateSelected() {
      if(this.selectedIndex == 0) {
         this.openTopLink();
      } else if(this.selectedIndex == this.startIndex + 1) {
         this.openBottomLink();
      } else {
         if(menuOpen) {
            menuOpen = false;
         }

         this.selectedIndex = this.startIndex;
         running = true;
      }

   }

   /**
    * Draws the link images, with a 2 px green line marking the selected link; the top link and its
    * marker appear only after game over, and any exception is printed and swallowed.
    */
   private void drawHud(Graphics graphics) {
      try {
         if(this.selectedIndex == 0 && this.gameOver) {
            graphics.setColor(0, 255, 0);
            graphics.fillRect(0, menuHeight, this.screenWidth, 2);
         }

         if(this.selectedIndex == this.startIndex + 1) {
            graphics.setColor(0, 255, 0);
            graphics.fillRect(0, this.screenHeight - 2 - menuHeight, this.screenWidth, 2);
         }

         graphics.drawImage(MenuLinks.bottomImage, this.screenWidth / 2, this.screenHeight - menuHeight, Graphics.HCENTER | Graphics.TOP);
         if(this.gameOver) {
            graphics.drawImage(MenuLinks.topImage, this.screenWidth / 2, menuHeight, Graphics.HCENTER | Graphics.BOTTOM);
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer().append("Exception drawAdd with GameCanvas : ").append(e).toString());
      }

   }

   /**
    * A press in the exit icon's bottom-right area exits at once; other presses reach handleTouch
    * only while running or with the menu open.
    */
   protected final void pointerPressed(int x, int y) {
      if(x > this.screenWidth - ImageUtil.exitIcon.getWidth() && y > this.screenHeight - ImageUtil.exitIcon.getHeight()) {
         this.midlet.exit();
         return;
      }

      if(running || menuOpen) {
         this.handleTouch(x, y);
      }

   }

   /**
    * Maps a touch to actions in sequence: link selection, a movement flag for touches left or
    * right of the player above the bottom menu band, a shot for a tap on the player, and resuming
    * play for a touch near the vertical centre.
    */
   private void handleTouch(int x, int y) {
      if(y >= this.screenHeight + menuHeight) {
         this.selectedIndex = this.startIndex + 1;
         this.activateSelected();
      } else if(this.gameOver && y < menuHeight) {
         this.selectedIndex = 0;
         this.activateSelected();
      }

      if(x > 0 && x < Player.sprite.getX() && y < this.screenHeight - menuHeight) {
         this.moveLeft = true;
      } else if(x >= Player.sprite.getX() + Player.sprite.getWidth() && x < this.screenWidth && y < this.screenHeight - menuHeight) {
         this.moveRight = true;
      }

      // a tap on the player fires the next free shot
      if(x > Player.sprite.getX() && x < Player.sprite.getX() + Player.sprite.getWidth() && y > Player.sprite.getY() && y < Player.sprite.getY() + Player.sprite.getHeight() && !this.shotFired[0]) {
         this.shotFired[0] = true;
         return;
      }

      if(x > Player.sprite.getX() && x < Player.sprite.getX() + Player.sprite.getWidth() && y > Player.sprite.getY() && y < Player.sprite.getY() + Player.sprite.getHeight() && this.shotFired[0] && !this.shotFired[1]) {
         this.shotFired[1] = true;
         return;
      }

      if(x > Player.sprite.getX() && x < Player.sprite.getX() + Player.sprite.getWidth() && y > Player.sprite.getY() && y < Player.sprite.getY() + Player.sprite.getHeight() && this.shotFired[0] && this.shotFired[1] && !this.shotFired[2]) {
         this.shotFired[2] = true;
         return;
      }

      if(x > Player.sprite.getX() && x < Player.sprite.getX() + Player.sprite.getWidth() && y > Player.sprite.getY() && y < Player.sprite.getY() + Player.sprite.getHeight() && this.shotFired[0] && this.shotFired[1] && this.shotFired[2] && !this.shotFired[3]) {
         this.shotFired[3] = true;
         return;
      }

      // The resume band spans the pause image height above and below the screen centre; a tap that
      // fires a shot returns before reaching it.
      if(x > 0 && x < this.screenWidth && y > this.screenHeight / 2 - this.pauseImage.getHeight() && y < this.screenHeight / 2 + this.pauseImage.getHeight()) {
         if(menuOpen) {
            menuOpen = false;
         }

         this.selectedIndex = this.startIndex;
         running = true;
      }

   }

   /**
    * Handles the toggle, links and pause overlay in the game view and forwards the release to the
    * InfoScreen otherwise; it always clears both movement flags, so touch movement lasts only
    * while the finger is down.
    */
   protected final void pointerReleased(int x, int y) {
      if(this.orientationOk) {
         if(gameState != stateMenu && gameState != stateSettings) {
            this.infoScreen.pointerUp(x, y);
         } else {
            // A release on the toggle in the bottom-left corner flips between paused (frame 0) and
            // playing (frame 1).
            if(x < ImageUtil.toggleSprite.getWidth() + 3 && y > this.screenHeight - ImageUtil.toggleSprite.getHeight()) {
               if(ImageUtil.toggleSprite.getFrame() == 1) {
                  menuOpen = true;
                  running = false;
                  ImageUtil.toggleSprite.setFrame(0);
               } else if(ImageUtil.toggleSprite.getFrame() == 0) {
                  menuOpen = false;
                  running = true;
                  this.selectedIndex = this.startIndex;
                  ImageUtil.toggleSprite.setFrame(1);
               }
            } else if(this.gameOver && y < MenuLinks.topImage.getHeight()) {
               this.selectedIndex = 0;
               this.openTopLink();
            } else if(y >= this.screenHeight - MenuLinks.topImage.getHeight()) {
               this.selectedIndex = this.startIndex + 1;
               this.openBottomLink();
            }

            if(x > this.pauseSprite.getX() && x < this.pauseSprite.getX() + this.pauseSprite.getWidth() && y > this.screenHeight / 4 - this.pauseImage.getHeight() && y > this.pauseSprite.getY() && y < this.pauseSprite.getY() + this.pauseSprite.getHeight() && menuOpen) {
               menuOpen = false;
               running = true;
               this.selectedIndex = this.startIndex;
            }
         }

         this.repaint();
      }

      this.moveLeft = false;
      this.moveRight = false;
   }

   /**
    * Dragging goes straight to handleTouch, without the running or menu check that pointerPressed
    * applies.
    */
   protected final void pointerDragged(int x, int y) {
      this.handleTouch(x, y);
   }

   /**
    * Both link openers mark the menu open and hand the URL to platformRequest, ignoring any
    * exception it throws.
    */
   private void openBottomLink() {
      menuOpen = true;
      try {
         this.midlet.platformRequest(MenuLinks.bottomUrl);
      } catch (Exception e) {
      }
   }

   private void openTopLink() {
      menuOpen = true;
      try {
         this.midlet.platformRequest(MenuLinks.topUrl);
      } catch (Exception e) {
      }
   }
}
