package unnamed;

import javax.microedition.lcdui.Graphics;

import app.shooter.GameScreen;

public class Blast extends GameSprite {
   public Blast(GameScreen gameScreen) {
      super(gameScreen, "/res/blast.png", 32, 32);
   }

   public void placeAt(int x, int y) {
      this.getSprite().setPosition(x, y);
   }

   /** Paints the blast and, while it shows, steps to its next frame. */
   public void draw(Graphics graphics) {
      // The frame steps after painting, so each paint shows the frame set by the one before.
      // nextFrame wraps to frame 0 after the last.
      super.draw(graphics);
      if(this.getSprite().isVisible()) {
         this.getSprite().nextFrame();
      }
   }
}
