/*
 * Runs a 4 by 4 sliding puzzle on a canvas, where shuffleData maps each cell to a tile number and
 * the tile numbered 12 marks the empty cell. The Shuffle command scrambles the board once and
 * starts a TickTask on the times timer, which counts mins and secs. Arrow or number keys then
 * slide tiles, and each key calls checkFinish. When the board is back in order, checkFinish stops
 * the clock and schedules a DelayTask, whose call to cancelTask shows a name form; Ok saves the
 * time through MyMidlet and opens the score screen.
 */
package puzzle;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

class Game extends Canvas implements CommandListener {

    /**
     * shuffleData[cell] is the tile drawn in that cell, and the board is solved when every cell i
     * holds tile i.
     */
    int[] shuffleData;
    boolean shuffleDid;
    /**
     * Index of the cell holding tile 12, which the key handlers treat as the empty cell; 12
     * matches the unshuffled board.
     */
    int noImagePosition;
    TextField textField;
    StringBuffer buff;
    /**
     * Timer for the finishing delay. It stays null until the board is first solved, and
     * checkFinish relies on that to act only once.
     */
    Timer t;
    Timer times;
    MyMidlet ob;
    Command cBack;
    Command cHelp;
    Command cShuffle;
    Command cOk;
    Command cSound;
    int upKey;
    int downKey;
    int rightKey;
    int leftKey;
    long sec;
    int secs;
    int mins;
    Player desher;

    public Game(MyMidlet ob) {
        this.ob = ob;
        shuffleDid = false;
        noImagePosition = 12;
        setFullScreenMode(true);
        mins = 0;
        secs = 0;
        upKey = getKeyCode(UP);
        downKey = getKeyCode(DOWN);
        rightKey = getKeyCode(RIGHT);
        leftKey = getKeyCode(LEFT);
        try {
            desher = Manager.createPlayer(getClass().getResourceAsStream("/desh.mid"), "audio/midi");
            desher.setLoopCount(100);
            desher.start();
        } catch (Exception e) {
        }
        shuffleData = new int[16];
        for (int i = 0; i < 16; ++i) {
            shuffleData[i] = i;
        }
        cOk = new Command("Ok", Command.SCREEN, 4);
        cBack = new Command("Back", Command.BACK, 3);
        cShuffle = new Command("Shuffle", Command.SCREEN, 1);
        cHelp = new Command("Help", Command.SCREEN, 2);
        cSound = new Command("Sound (on/off)", Command.SCREEN, 5);
        addCommand(cBack);
        addCommand(cShuffle);
        addCommand(cHelp);
        addCommand(cSound);
        setCommandListener(this);

    }

    private void onOffSound() {
        try {
            // A stopped player is closed and recreated rather than restarted, so the tune plays
            // again from the beginning.
            if (desher.getState() == Player.STARTED) {
                desher.stop();
            } else {
                desher.close();
                desher = null;
                desher = Manager.createPlayer(getClass().getResourceAsStream("/desh.mid"), "audio/midi");
                desher.setLoopCount(100);
                desher.start();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public void commandAction(Command c, Displayable s) {
        if (c == cBack) {
            try {
                // The clock timer is cancelled before leaving, so TickTask does not keep ticking
                // for a game that is gone.
                if (times != null) {
                    times.cancel();
                }
                times = null;
                desher.stop();
                desher.close();
            } catch (Exception e) {
            }
            ob.menuScreen();
        } else if (c == cHelp) {
            Help help = new Help(this);
            ob.display.setCurrent(help);
        } else if (c == cShuffle) {
            try {
                // Shuffle works only once per Game, and it also starts the clock, whose first tick
                // comes after one second.
                if (!shuffleDid) {
                    shuffleDid = true;
                    TickTask task = new TickTask(this);
                    times = new Timer();
                    times.schedule(task, 1000, 1000);
                    doShuffle();
                    // Tile 12 has moved during the shuffle, so the empty cell is found again
                    // before any key is accepted.
                    noImagePosition = getNoImagePosition();
                    repaint();
                }
            } catch (Exception e) {
                System.out.println("Error Occurred" + e.toString());
            }
        } else if (c == cSound) {
            onOffSound();
        }

    }
    public void paint(Graphics g) {
        g.setColor(99, 93, 89);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(FirstCanvas.bMap, 0, 113, Graphics.TOP | Graphics.LEFT);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setColor(5, 95, 6);
        // Seconds are not zero padded, so 65 seconds shows as 1:5.
        g.drawString("Time: " + mins + ":" + secs, 30, 130, Graphics.TOP | Graphics.LEFT);
        int x = 0;
        int y = 0;
        // Cells are 33 by 28 pixels in rows of four, so cell 5 lands at x 33, y 28, and the four
        // rows fill y 0 to 111, just above the map drawn at y 113.
        for (int i = 1; i <= 16; i++) {
            g.drawImage(FirstCanvas.IMAGES[shuffleData[i - 1]], x, y, Graphics.TOP | Graphics.LEFT);
            x += 33;
            if (i % 4 == 0) {
                x = 0;
                y += 28;
            }
        }
    }

    // Each direction moves the empty cell the opposite way, so the neighbouring tile slides in the pressed direction.
    public void keyPressed(int keyCode) {
        // All keys, including 1 for help, are ignored until Shuffle has been chosen.
        if (shuffleDid == false) {
            return;
        }
        if (keyCode == KEY_NUM1) {
            Help help = new Help(this);
            ob.display.setCurrent(help);
        } else if (keyCode == rightKey || keyCode == KEY_NUM6) {
            // Cells 0, 4, 8 and 12 form the left column, where no cell lies left of the empty one.
            // With the empty cell at 5, cells 4 and 5 swap and the empty cell moves to 4.
            if (noImagePosition == 0 || noImagePosition == 4 || noImagePosition == 8 || noImagePosition == 12) {
                return;
            }
            int temp = shuffleData[noImagePosition - 1];
            shuffleData[noImagePosition - 1] = shuffleData[noImagePosition];
            shuffleData[noImagePosition] = temp;
            noImagePosition--;
            repaint();
        } else if (keyCode == leftKey || keyCode == KEY_NUM4) {
            // Cells 3, 7, 11 and 15 form the right column.
            if (noImagePosition == 3 || noImagePosition == 7 || noImagePosition == 11 || noImagePosition == 15) {
                return;
            }
            int temp = shuffleData[noImagePosition + 1];
            shuffleData[noImagePosition + 1] = shuffleData[noImagePosition];
            shuffleData[noImagePosition] = temp;
            noImagePosition++;
            repaint();
        } else if (keyCode == upKey || keyCode == KEY_NUM2) {
            // Cells 12 to 15 form the bottom row; otherwise the tile four cells below moves up.
            if (noImagePosition == 12 || noImagePosition == 13 || noImagePosition == 14 || noImagePosition == 15) {
                return;
            }
            int temp = shuffleData[noImagePosition + 4];
            shuffleData[noImagePosition + 4] = shuffleData[noImagePosition];
            shuffleData[noImagePosition] = temp;
            noImagePosition += 4;
            repaint();
        } else if (keyCode == downKey || keyCode == KEY_NUM5) {
            // Cells 0 to 3 form the top row; otherwise the tile four cells above moves down.
            if (noImagePosition == 0 || noImagePosition == 1 || noImagePosition == 2 || noImagePosition == 3) {
                return;
            }
            int temp = shuffleData[noImagePosition - 4];
            shuffleData[noImagePosition - 4] = shuffleData[noImagePosition];
            shuffleData[noImagePosition] = temp;
            noImagePosition -= 4;
            repaint();
        }
        if (shuffleDid) {
            checkFinish();
        }

    }

    /**
     * Fills the cells in order with 50 random draws and skips tiles already placed, so fewer than
     * 16 may be set. Each cell still at -1 then gets the lowest unused tile. The result is always
     * a permutation of 0 to 15 that the slides can solve.
     */
    private void doShuffle() throws Exception {
        Random r = new Random();
        boolean[] shuffleFlag = new boolean[16];
        for (int i = 0; i < 16; ++i) {
            shuffleData[i] = -1;
            shuffleFlag[i] = false;
        }

        int k = 0;
        for (int i = 0; i < 50; ++i) {
            // The remainder of nextInt() by 16 lies between -15 and 15, so its absolute value is a
            // tile number from 0 to 15.
            int val = Math.abs(r.nextInt() % 16);
            if (shuffleFlag[val]) {
                continue;
            }
            // k advances only for a new tile, so drawn tiles fill cells 0 to k-1 with no gaps and
            // the rest stay -1.
            shuffleData[k] = val;
            shuffleFlag[val] = true;
            ++k;
        }
        for (int i = 0; i < 16; ++i) {
            if (shuffleData[i] == -1) {
                for (int j = 0; j < 16; ++j) {
                    if (shuffleFlag[j]) {
                        continue;
                    }
                    shuffleData[i] = j;
                    shuffleFlag[j] = true;
                    break;
                }
            }
        }
        // A slide swaps tile 12 with a neighbour, changing both the permutation's parity and the
        // empty cell's distance from cell 12 by one. Only boards where their sum is even can be
        // solved, so an odd board has two other tiles swapped.
        int parity = 0;
        for (int i = 0; i < 16; ++i) {
            for (int j = i + 1; j < 16; ++j) {
                if (shuffleData[i] > shuffleData[j]) {
                    ++parity;
                }
            }
            if (shuffleData[i] == 12) {
                // Adds the empty cell's distance from cell 12, counted as rows up from the bottom
                // plus columns from the left: tile 12 in cell 5 adds 2 + 1 = 3.
                parity += (3 - i / 4) + i % 4;
            }
        }
        if (parity % 2 != 0) {
            // The swapped pair never includes tile 12: cells 2 and 3 are used if tile 12 sits in
            // cell 0 or 1, otherwise cells 0 and 1. Swapping two other tiles flips only the
            // inversion count, which makes the sum even.
            int a = (shuffleData[0] == 12 || shuffleData[1] == 12) ? 2 : 0;
            int temp = shuffleData[a];
            shuffleData[a] = shuffleData[a + 1];
            shuffleData[a + 1] = temp;
        }
    }

    private void checkFinish() {
        for (int i = 0; i < 16; ++i) {
            if (shuffleData[i] != i) {
                return;
            }
        }
        // Any further key before the name form shows finds the board still solved; the delay is
        // already running.
        if (t != null) {
            return;
        }
        // Stopping the clock first fixes mins and secs before they become seconds, so 2 minutes 5
        // seconds gives 125.
        times.cancel();
        sec = (mins * 60) + secs;
        t = new Timer();
        try {
            DelayTask task = new DelayTask(this);
            // DelayTask fires after 500 ms and sleeps another 500 before cancelTask cancels t. The
            // form therefore appears about a second after the last move, and the task runs only
            // once.
            t.schedule(task, 500, 500);
        } catch (Exception e) {
        }

    }

    /**
     * Runs on the delay timer's thread. It builds a form with the congratulation picture and a
     * name field of up to 10 characters; if the picture fails to load, the item gets a null image.
     */
    final void cancelTask() {
        t.cancel();
        sizeChanged(133, 176);
        Image image = null;
        try {
            image = Image.createImage("/congratulation.png");
        } catch (Exception e) {
            System.out.println("Error: " + e.toString());
        }
        Form form = new Form(null);
        form.append(new ImageItem(null, image, ImageItem.LAYOUT_CENTER, null));
        textField = new TextField(null, null, 10, TextField.ANY);
        form.append(textField);
        form.addCommand(cOk);
        form.setCommandListener(new CommandListener() {

            public void commandAction(Command c, Displayable s) {
                buff = new StringBuffer(textField.getString());
                // Names are cut to seven characters before they are saved and shown.
                if (buff.length() > 7) {
                    buff.setLength(7);
                }
                String name = buff.toString();
                // The score is stored first, so the table opened next already includes it.
                ob.writeToFile(name, sec);
                ob.scoreScreen(name, sec);
            }
        });
        ob.display.setCurrent(form);
    }

    private int getNoImagePosition() {
        for (int i = 0; i < 16; ++i) {
            if (shuffleData[i] == 12) {
                return i;
            }
        }
        return -1;
    }
}
