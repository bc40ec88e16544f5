/*
 * A 4x8 shot that starts just above another sprite and climbs 8 pixels each moveUp.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

import app.shooter.GameScreen;

public class Bullet extends GameSprite {
   public Bullet(GameScreen gameScreen) {
      super(gameScreen, "/res/bullet.png", 4, 8);
   }

   /** Centred on s, just above it. */
   public void alignToSprite(Sprite s) {
      // A 32-wide sprite at x 100 gives 100 + (32 - 4) / 2 = 114, with y 8 above its top.
      this.getSprite().setPosition(s.getX() + (s.getWidth() - this.getSprite().getWidth()) / 2, s.getY() - this.getSprite().getHeight());
   }

   public void moveUp() {
      this.getSprite().move(0, -8);
   }
}
