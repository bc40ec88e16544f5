/*
 * Draws a backdrop that scrolls down without a seam. loadImages scales the image once to the
 * screen size, which must happen before draw; each draw then moves an offset down one pixel and
 * paints two copies, one at the offset and one a screen height above it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.shooter.GameScreen;
import app.shooter.ImageUtil;

/** The backdrop, scaled to the screen and scrolled down a pixel each paint. */
public class Background {
   private int screenWidth;
   private int screenHeight;
   private Image image;
   private int offset;

   public Background(GameScreen gameScreen) {
      this.screenWidth = gameScreen.screenWidth;
      this.screenHeight = gameScreen.screenHeight;
   }

   public void loadImages() {
      try {
         this.image = ImageUtil.scale(Image.createImage("/res/background.png"), this.screenWidth, this.screenHeight);
      } catch (IOException e) {
         System.out.println(new StringBuffer().append("Exception loadImage--Background ").append(e).toString());
      }
   }

   public void draw(Graphics graphics) {
      // Wrapping keeps offset in 0..screenHeight-1: at height 320, offset 319 becomes 0, and the
      // upper copy moves to -320, off screen.
      this.offset = (this.offset + 1) % this.screenHeight;
      graphics.drawImage(this.image, 0, this.offset, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(this.image, 0, this.offset - this.screenHeight, Graphics.TOP | Graphics.LEFT);
   }

   public void reset() {
      this.offset = 0;
   }
}
