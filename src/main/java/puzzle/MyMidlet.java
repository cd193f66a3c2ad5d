/*
 * MIDlet that owns the Display and moves between screens. startApp plays the startup music and
 * shows the splash canvas, whose Next leads to the menu list built by menuScreen. Choosing an item
 * runs doItem, which opens the game, the rules form, the score table or the about form, or exits.
 * recordStore and enums are shared with HiScore, and writeToFile appends one score record for each
 * finished game.
 */
package puzzle;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class MyMidlet extends MIDlet {

    Display display;
    Game can;
    List list;
    RecordStore recordStore;
    RecordEnumeration enums;
    /**
     * The order matters: doItem switches on the selected index, so 0 starts a game and 4 exits.
     */
    String[] items = {"New Game", "Instruction", "Hi Score", "About", "Exit"};
    Player amar;

    /**
     * Each call builds a new splash canvas and starts a new Player, closing the one before.
     */
    public void startApp() {
        FirstCanvas can = new FirstCanvas(this);
        try {
            if (amar != null) {
                amar.close();
            }
            amar = Manager.createPlayer(getClass().getResourceAsStream("/amar.mid"), "audio/midi");
            amar.setLoopCount(100);
            amar.start();
        } catch (Exception e) {
        }
        display = Display.getDisplay(this);
        display.setCurrent(can);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * The menu list's listener calls this for any command, so it runs each time an item is chosen.
     */
    private void doItem() {
        switch (list.getSelectedIndex()) {
            case 0:
                gameScreen();
                try {
                    // Game starts its own music, so the startup tune is stopped here.
                    amar.stop();
                } catch (Exception e) {
                }
                break;

            case 1:
                instructionScreen();
                break;

            case 2:
                // The placeholder name and zero seconds fill the table's extra line when no game
                // has just finished.
                scoreScreen("Name", 0);
                try {
                    amar.stop();
                } catch (Exception e) {
                }
                break;

            case 3:
                aboutScreen();
                break;

            case 4:
                // destroyApp does nothing here, so notifyDestroyed alone ends the MIDlet.
                destroyApp(true);
                notifyDestroyed();
                break;
        }


    }

    public void gameScreen() {
        can = null;

        // Each new game gets a fresh Game, so the board, clock and music start over.
        can = new Game(this);
        
        display.setCurrent(can);
    }

    public void menuScreen() {
        list = new List("Select", List.IMPLICIT, items, null);
        list.setCommandListener(new CommandListener() {

            public void commandAction(Command c, Displayable s) {
                doItem();
            }
        });
        display.setCurrent(list);
    }

    public void scoreScreen(String name, long sec) {
        HiScore hi = new HiScore(this, name, sec);
        display.setCurrent(hi);
    }

    public void instructionScreen() {
        Command cBack = new Command("Back", Command.BACK, 0);
        Form form = new Form("Rules");
        form.append(new StringItem(null, "This is a time constrain game. "));
        form.append(new StringItem(null, "Just click fire button to start the game. "));
        form.append(new StringItem(null, "Then click 1.shuffle button from option menu to play. "));
        form.append(new StringItem(null, "Press Key 1 to see the original maze while playing. "));
        form.append(new StringItem(null, "You can do on/off music from the option. "));
        form.append(new StringItem(null, "How long you played is automatically counted and displayed."));
        form.addCommand(cBack);
        form.setCommandListener(new CommandListener() {

            public void commandAction(Command c, Displayable s) {
                menuScreen();
            }
        });
        display.setCurrent(form);
    }

    public void aboutScreen() {
        Command cBack = new Command("Back", Command.BACK, 0);
        Form form = new Form("About Me.");
        form.append(new StringItem(null, "15 Puzzle\nversion: 2.0. "));
        form.append(new StringItem(null, "Upgrade version of 15 Puzzle with sound and graphics. "));
        form.append(new StringItem(null, "Alex Sample. "));
        form.append(new StringItem(null, "Student of B.Sc in CSE. "));
        form.append(new StringItem(null, "Example University, Main Campus. "));
        form.append(new StringItem(null, "Batch: 00, Matric No: X000000. "));
        form.append(new StringItem(null, "email: author@example.com "));
        form.append(new StringItem(null, "Release date: 30/05/06"));
        form.addCommand(cBack);
        form.setCommandListener(new CommandListener() {

            public void commandAction(Command c, Displayable s) {
                menuScreen();
            }
        });
        display.setCurrent(form);
    }

    /**
     * Writes the name with writeUTF and the seconds as a long, the layout HiScore's comparator and
     * paint read back, and adds them as a new record. Nothing removes old records, so the store
     * grows with each win.
     */
    public void writeToFile(String name, long score) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(outputStream);
        try {
            recordStore = RecordStore.openRecordStore("score", true);
                out.writeUTF(name);
                out.writeLong(score);

                out.flush();
                byte[] buff = outputStream.toByteArray();
                recordStore.addRecord(buff, 0, buff.length);
                outputStream.reset();
                outputStream.close();

        } catch (Exception e) {
            System.out.println("Error" + e.toString());
        } finally {
            try {
                // The store is closed in finally, so it is released even when the write fails, and
                // errors on close are swallowed.
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
