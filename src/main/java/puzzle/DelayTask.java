/*
 * Started by Game once the board is solved: it sleeps half a second, then has Game show the name
 * form.
 */
package puzzle;

import java.util.TimerTask;

class DelayTask extends TimerTask {

    boolean flag;
    private final Game game;

    DelayTask(Game game) {
        this.game = game;
        flag = true;
    }

    public void run() {
        try {
            Thread.sleep(500);
            game.cancelTask();
        } catch (Exception e) {
        }
    }
}
