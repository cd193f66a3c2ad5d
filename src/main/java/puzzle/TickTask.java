/*
 * Ticks the game clock once a second: it adds one to secs, turns 60 seconds into one more minute
 * and repaints Game.
 */
package puzzle;

import java.util.TimerTask;

class TickTask extends TimerTask {

    private final Game game;

    TickTask(Game game) {
        this.game = game;
    }

    public void run() {
        game.secs++;
        if (game.secs >= 60) {
            game.secs = 0;
            game.mins++;
        }
        game.repaint();
    }
}
