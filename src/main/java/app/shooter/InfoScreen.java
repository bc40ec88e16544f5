/*
 * Shows a full-screen page: draw clears to black and centres the shared image current, and the
 * first key or tap release ends it. Ending sets current to null and returns GameScreen.gameState
 * to stateMenu, except key code -7, which ends the MIDlet instead.
 */
package app.shooter;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The info page shown after game over while current is set; a key or a tap closes it. */
public final class InfoScreen {
   /**
    * Static and set by the constructor; null after close, or if loading failed, in which case draw
    * paints only the black fill.
    */
   public static Image current;
   private Midlet midlet;
   private int width;
   private int height;

   InfoScreen(Midlet midlet) {
      this.midlet = midlet;
      try {
         current = Image.createImage("/res/info.png");
      } catch (IOException e) {
         System.out.println(new StringBuffer().append("Exception loadImage--InfoScreen ").append(e).toString());
      }
   }

   /**
    * Call before draw: until then width and height are 0, so the fill covers nothing and the image
    * is centred on the corner.
    */
   public final void setSize(int width, int height) {
      this.width = width;
      this.height = height;
   }

   public final void draw(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, this.width, this.height);
      if(current != null) {
         graphics.drawImage(current, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
      }
   }

   public final void keyPressed(int keyCode) {
      // Only -7 ends the MIDlet; every other key, like any tap release, only closes the page.
      if(keyCode == -7) {
         this.midlet.exit();
      } else {
         this.close();
      }
   }

   public final void pointerUp(int x, int y) {
      this.close();
   }

   private void close() {
      current = null;
      GameScreen.gameState = GameScreen.stateMenu;
   }
}
