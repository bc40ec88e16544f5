package unnamed;

import java.util.Random;

import app.shooter.GameScreen;

public class Balloon extends GameSprite {
   private static Random random = new Random();
   private int laneWidth;

   /** The screen's width is cut into count lanes, one a balloon. */
   public Balloon(GameScreen gameScreen, int count) {
      // Four frames in a 2x2 grid: MicroEmulator 2.0.4's pixel-level collidesWith finds a frame
      // other than 0 in the image only when the frames stand in as many rows as columns.
      super(gameScreen, "/res/balloon.png", 24, 32);
      // Integer division: with count 5 on 240 pixels each lane is 48 wide.
      this.laneWidth = this.screenWidth / count;
   }

   /** At the top of lane i, at a random x inside the lane. */
   public void spawn(int i) {
      // room must not be negative, because nextInt needs room + 1 above zero. A 48 lane and a 24
      // wide balloon give x from i*48 to i*48+24.
      int room = this.laneWidth - this.getSprite().getWidth();
      this.getSprite().setPosition(i * this.laneWidth + random.nextInt(room + 1), 0);
   }

   public void moveDown() {
      // 4 pixels down a call.
      this.getSprite().move(0, 4);
   }

   public void animate() {
      this.getSprite().nextFrame();
   }
}
