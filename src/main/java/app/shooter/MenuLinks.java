package app.shooter;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/** The two link banners and the addresses they open; the Midlet sets the addresses at start. */
public final class MenuLinks {
   public static Image topImage;
   public static Image bottomImage;
   /**
    * getAppProperty returns null for an absent property, so these can be null.
    */
   public static String topUrl;
   public static String bottomUrl;

   static {
      // If a load fails, both later images may stay null.
      try {
         topImage = Image.createImage("/res/links/top.png");
         bottomImage = Image.createImage("/res/links/bottom.png");
      } catch (IOException e) {
         System.out.println(new StringBuffer().append("Exception loadImage--MenuLinks ").append(e).toString());
      }
   }
}
