package app.shooter;

import java.util.TimerTask;

/** Repaints the GameScreen on each tick of its timer; the game advances in paint. */
public final class RefreshTask extends TimerTask {
   private GameScreen gameScreen;

   RefreshTask(GameScreen gameScreen) {
      this.gameScreen = gameScreen;
   }

   public final void run() {
      // repaint only queues a paint, so the game step runs on the paint thread.
      this.gameScreen.repaint();
   }
}
