/*
 * The player's 32x32 sprite, moved only sideways by 4 pixels times dir and published in the static
 * field sprite.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

import app.shooter.GameScreen;

public class Player extends GameSprite {
   public static Sprite sprite;
   private static int step = 4;

   public Player(GameScreen gameScreen) {
      super(gameScreen, "/res/player.png", 32, 32);
   }

   /**
    * The static sprite field is set here, so placeAtBottom and move work only after createSprite.
    */
   public void createSprite() {
      super.createSprite();
      sprite = this.getSprite();
   }

   /** Centred, standing just above the bottom link strip. */
   public void placeAtBottom() {
      // On a 240-wide screen, x is (240 - 32) / 2 = 104.
      sprite.setPosition((this.screenWidth - sprite.getWidth()) / 2, this.screenHeight - GameScreen.menuHeight - sprite.getHeight());
   }

   public void move(int dir) {
      sprite.move(dir * step, 0);
   }
}
