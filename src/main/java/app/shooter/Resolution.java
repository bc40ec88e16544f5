package app.shooter;

/** The screen this build is made for; GameScreen's sizes assume a 320-pixel-high screen. */
public final class Resolution {
   /**
    * These are public and mutable; the tests run at 240x320.
    */
   public static int width = 240;
   public static int height = 320;
}
