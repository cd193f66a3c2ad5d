/*
 * Shows the high score table and plays its own looping music. Each paint opens the score store
 * through the MyMidlet fields, walks the records in the comparator's order, draws at most seven
 * name and time rows and closes the store again. The line at y 140 shows the name and seconds
 * passed in. Back stops the music and returns to the menu, and Sound toggles the music.
 */
package puzzle;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordStore;

class HiScore extends Canvas {

    MyMidlet m;
    Command cBack;
    Command cSound;
    String name;
    /**
     * Seconds for the extra line; MyMidlet passes 0 with the name "Name" when the table is opened
     * from the menu.
     */
    long sec;
    Player bose;

    public HiScore(MyMidlet m, String name, long sec) {
        this.m = m;
        this.name = name;
        this.sec = sec;
        setFullScreenMode(true);
        try {
            bose = Manager.createPlayer(getClass().getResourceAsStream("/bose.mid"), "audio/midi");
            bose.setLoopCount(100);
            bose.start();
        } catch (Exception e) {
        }
        cBack = new Command("Back", Command.BACK, 0);
        cSound = new Command("Sound (on/off)", Command.SCREEN, 5);
        addCommand(cBack);
        addCommand(cSound);
        setCommandListener(new CommandListener() {

            public void commandAction(Command c, Displayable s) {
                if (c == cBack) {
                    stopMusic();
                    callMenuScreen();
                } else if (c == cSound) {
                    onOffSound();
                }
            }
        });
    }

    private void onOffSound() {
        try {
            // A stopped player is closed and replaced by a new one from the resource, so turning
            // sound back on restarts the tune from the beginning.
            if (bose.getState() == Player.STARTED) {
                bose.stop();
            } else {
                bose.close();
                bose = null;
                bose = Manager.createPlayer(getClass().getResourceAsStream("/bose.mid"), "audio/midi");
                bose.setLoopCount(100);
                bose.start();
            }
        } catch (Exception e) {
        }
    }

    private void stopMusic() {
        try {
            bose.stop();
            bose.close();
        } catch (Exception e) {
        }
    }

    private void callMenuScreen() {
        m.menuScreen();
    }

    // Orders records by time, then by name.
    RecordComparator comparator = new RecordComparator() {

        public int compare(byte[] rec1, byte[] rec2) {
            try {
                DataInputStream inputStream_1 = new DataInputStream(new ByteArrayInputStream(rec1));
                DataInputStream inputStream_2 = new DataInputStream(new ByteArrayInputStream(rec2));
                String name_1 = inputStream_1.readUTF();
                long score_1 = inputStream_1.readLong();
                String name_2 = inputStream_2.readUTF();
                long score_2 = inputStream_2.readLong();
                if (score_1 == score_2) {
                    int x = name_1.compareTo(name_2);
                    if (x == 0) {
                        return RecordComparator.EQUIVALENT;
                    } else if (x >= 0) {
                        return RecordComparator.FOLLOWS;
                    }
                    return RecordComparator.PRECEDES;
                }
                else
                {
                    if(score_1 < score_2)
                    {
                        return RecordComparator.PRECEDES;
                    }
                    else
                    {
                        return RecordComparator.FOLLOWS;
                    }
                }
            } catch (Exception e) {
                return RecordComparator.EQUIVALENT;
            }
        }
    };

    public void paint(Graphics g) {
        try {
            // The store and enumeration go into MyMidlet's shared fields. They are reopened on
            // every repaint because the end of this method destroys and closes them.
            m.recordStore = RecordStore.openRecordStore("score", true);
            m.enums = m.recordStore.enumerateRecords(null, comparator, false);
        } catch (Exception e) {
            System.out.println("Error" + e.toString());
        }
        g.setColor(99, 93, 89);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        g.setColor(179, 217, 26);
        g.drawString("Name      Time(Min)", 0, 0, Graphics.TOP | Graphics.LEFT);
        // c counts the rows still allowed, up to seven. cy starts below the header and steps 15
        // pixels, so the rows run from y 15 to y 105.
        int c = 7;
        int cy = 15;
        g.setColor(255, 255, 255);
        // Time is shown as minutes, a dot and unpadded seconds: 125 seconds gives 2.5 and 65
        // seconds gives 1.5.
        long min = sec / 60;
        long rest = sec % 60;
        g.drawString(name + ": " + Long.toString(min) + "." + Long.toString(rest),
                0, 140, Graphics.TOP | Graphics.LEFT);

        while (m.enums.hasNextElement()) {
            if (c <= 0) {
                break;
            }

            try {
                int id = m.enums.nextRecordId();
                byte[] bytes = m.recordStore.getRecord(id);
                DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(bytes));
                Type type = new Type();
                type.name = inputStream.readUTF();
                type.score = inputStream.readLong();
                g.drawString(type.name, 0, cy, Graphics.TOP | Graphics.LEFT);
                long scc = type.score;
                min = scc / 60;
                scc = scc % 60;
                g.drawString("            " + Long.toString(min) + "." + Long.toString(scc),
                        15, cy, Graphics.TOP | Graphics.LEFT);
                cy += 15;

            } catch (Exception e) {
                System.out.println("Error: " + e.toString());
            }

            --c;
        }
        try {
            m.enums.reset();
            m.enums.destroy();
            m.recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
