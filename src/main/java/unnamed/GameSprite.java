/*
 * Shared setup for an animated sprite. The constructor records the screen size and frame layout,
 * loadImage reads the PNG, and createSprite cuts it into frames. They must run in that order:
 * createSprite needs the image, and getSprite, setVisible and draw need the sprite.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.shooter.GameScreen;

/** What Player, Balloon, Bullet and Blast share: one PNG of equal frames, drawn as a Sprite. */
public abstract class GameSprite {
   protected int screenWidth;
   protected int screenHeight;
   private String path;
   private int frameWidth;
   private int frameHeight;
   private Image image;
   private Sprite sprite;

   GameSprite(GameScreen gameScreen, String path, int frameWidth, int frameHeight) {
      // The size is copied once as ints, so later changes on the GameScreen do not reach the
      // subclasses.
      this.screenWidth = gameScreen.screenWidth;
      this.screenHeight = gameScreen.screenHeight;
      this.path = path;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
   }

   public void loadImage() {
      try {
         this.image = Image.createImage(this.path);
      } catch (IOException e) {
         // A failed load is only logged and leaves image null.
         System.out.println(new StringBuffer().append("Exception loadImage ").append(this.path).append(" ").append(e).toString());
      }
   }

   public void createSprite() {
      // MIDP requires the image's width and height to be whole multiples of the frame size; frames
      // are numbered row by row.
      this.sprite = new Sprite(this.image, this.frameWidth, this.frameHeight);
   }

   public Sprite getSprite() {
      return this.sprite;
   }

   public void setVisible(boolean visible) {
      this.sprite.setVisible(visible);
   }

   public void draw(Graphics graphics) {
      this.sprite.paint(graphics);
   }
}
