package app.shooter;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Image scaling and the HUD images: the pause/play toggle and the exit icon. */
public final class ImageUtil {
   // Two frames side by side: frame 0 (play) shown while paused, frame 1 (pause) while playing.
   public static Image toggleImage;
   public static Sprite toggleSprite;
   public static Image exitIcon;

   static {
      // If a load fails, the message is printed and the field stays null.
      try {
         toggleImage = Image.createImage("/res/items/toggle.png");
         exitIcon = Image.createImage("/res/items/exit.png");
      } catch (IOException e) {
         System.out.println(new StringBuffer().append("Exception loadImage--ImageUtil ").append(e).toString());
      }
   }

   /** Resizes source to width x height, nearest pixel, keeping transparency. */
   public static Image scale(Image source, int width, int height) {
      int sourceWidth = source.getWidth();
      int sourceHeight = source.getHeight();
      int[] sourcePixels = new int[sourceWidth * sourceHeight];
      source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
      int[] pixels = new int[width * height];
      for(int y = 0; y < height; ++y) {
         // Source row offset: the output row scaled back to the source, truncated, times the
         // source width. Scaling 2x1 to 4x2, y=1 gives 1*1/2 = 0, so row 0 at offset 0.
         // Multiplying before dividing keeps the truncation to one step.
         int row = y * sourceHeight / height * sourceWidth;
         for(int x = 0; x < width; ++x) {
            // With the same 2x1 to 4x2, x=3 gives 3*2/4 = 1, the right source pixel.
            pixels[y * width + x] = sourcePixels[row + x * sourceWidth / width];
         }
      }

      // true keeps each pixel's alpha, so transparent areas stay transparent.
      return Image.createRGBImage(pixels, width, height, true);
   }
}
