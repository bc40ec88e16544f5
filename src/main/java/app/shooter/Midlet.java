/*
 * Starts the game. On the first startApp it copies the two link addresses from application
 * properties into MenuLinks, then builds and resets one GameScreen; every startApp shows that same
 * screen.
 */
package app.shooter;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Midlet extends MIDlet {
   private GameScreen gameScreen;

   protected final void startApp() {
      // A later startApp, such as a resume, skips this and keeps the game already in progress.
      if(this.gameScreen == null) {
         // The link addresses are settings: application properties in the jar's manifest.
         MenuLinks.topUrl = this.getAppProperty("Top-Link-URL");
         MenuLinks.bottomUrl = this.getAppProperty("Bottom-Link-URL");
         this.gameScreen = new GameScreen(this);
         this.gameScreen.resetGame();
      }

      Display.getDisplay(this).setCurrent(this.gameScreen);
   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
   }

   public final void exit() {
      this.destroyApp(true);
      this.notifyDestroyed();
   }
}
