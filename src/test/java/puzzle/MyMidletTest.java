/*
 * Drives the puzzle MIDlet through MicroEmulator's headless runner. Each test boots a fresh
 * MIDlet, then sends commands, list selections and key presses through the emulator's display
 * access, and reads back the current screen and the game's fields. The sync helper queues a marker
 * on the display's serial event queue, so each step sees the effects of the step before it. await
 * polls state that timer threads change. drawn captures the strings a screen paints, and solvable
 * checks a shuffled board's parity.
 */
package puzzle;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts MyMidlet in MicroEmulator as the phone does, before each test, and acts as the user. */
public class MyMidletTest {

    /**
     * Set anew by start() before every test and used by sync() to reach the display's event queue.
     */
    MyMidlet midlet;

    @Before
    public void start() {
        // Loads the MIDlet with the system class loader, which is the one that loaded this test's
        // MyMidlet class, so the cast on the next line can succeed.
        Headless.main(new String[] {"--appclassloader", "system", "puzzle.MyMidlet"});
        midlet = (MyMidlet) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Fetched on every call rather than cached, so it always belongs to whichever MIDlet is
     * current.
     */
    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the display has handled every event sent before it. */
    void sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the latch countdown only after events already queued have been
        // handled, so reaching zero means the earlier commands and key presses are done.
        midlet.display.callSerially(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, which gives about five seconds; the final
        // assertion then fails the test if the condition is still false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    Displayable current() throws InterruptedException {
        // Syncs first, so a screen switch queued by the previous command is what gets returned.
        sync();
        return display().getCurrent();
    }

    void command(Command c) throws InterruptedException {
        // Fires the command against the screen now shown, as a soft key would, then waits for the
        // listener's work to finish.
        display().commandAction(c, current());
        sync();
    }

    void key(int keyCode) throws InterruptedException {
        // Syncs before the press too, so the key reaches the screen that the earlier steps left
        // showing.
        sync();
        display().keyPressed(keyCode);
        sync();
    }

    void select(int item) throws InterruptedException {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        // Marks the item and fires SELECT_COMMAND, which is what a user's pick on an implicit list
        // produces.
        list.setSelectedIndex(item, true);
        command(javax.microedition.lcdui.List.SELECT_COMMAND);
    }

    void menu() throws InterruptedException {
        command(((FirstCanvas) current()).cNext);
    }

    Game newGame() throws InterruptedException {
        // From the splash canvas, cNext leads to the menu, where item 0 opens a new Game.
        menu();
        select(0);
        return (Game) current();
    }

    /** Records the strings a screen draws. */
    static List<String> drawn(Consumer<Graphics> screen) {
        final List<String> strings = new ArrayList<String>();
        // Only these calls are overridden; drawString trims each string so padded columns compare
        // as plain text.
        screen.accept(new Graphics() {
            public void setColor(int r, int g, int b) {}
            public void fillRect(int x, int y, int w, int h) {}
            public void setFont(javax.microedition.lcdui.Font font) {}
            public void drawImage(Image img, int x, int y, int anchor) {}
            public void drawString(String s, int x, int y, int anchor) {
                strings.add(s.trim());
            }
        });
        return strings;
    }

    static boolean solved(int[] board) {
        for (int i = 0; i < 16; i++) {
            if (board[i] != i) {
                return false;
            }
        }
        return true;
    }

    /** Each slide swaps tile 12 with a neighbour: the permutation's parity and the empty cell's
     *  distance from cell 12 change together, so only boards where their sum is even solve. */
    static boolean solvable(int[] board) {
        int parity = 0;
        for (int i = 0; i < 16; i++) {
            for (int j = i + 1; j < 16; j++) {
                parity += board[i] > board[j] ? 1 : 0;
            }
            // The cell holding 12 is the empty one; (3 - i / 4) + i % 4 is its row and column
            // distance from cell 12. For the board in solvingSavesTheNameAndTime, tiles 13 and 12
            // swapped give 1 inversion, and 12 at i = 13 adds 0 + 1, so the sum is 2 and the board
            // is even, hence solvable.
            parity += board[i] == 12 ? (3 - i / 4) + i % 4 : 0;
        }
        return parity % 2 == 0;
    }

    @Test
    public void splashThenMenuWithTiles() throws Exception {
        // Cleared so the checks after menu() show that going to the menu fills the 16 tile images.
        FirstCanvas.IMAGES = null;
        assertNotNull(((FirstCanvas) current()).img);
        assertEquals(Player.STARTED, midlet.amar.getState());
        menu();
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        // Menu order used throughout: 0 new game, 1 rules, 2 hi score, 3 about, 4 exit.
        assertEquals(5, list.size());
        assertEquals("Hi Score", list.getString(2));
        assertEquals(16, FirstCanvas.IMAGES.length);
        for (int i = 0; i < 16; i++) {
            assertNotNull(FirstCanvas.IMAGES[i]);
        }
        assertFalse(midlet.amar.getState() == Player.STARTED);
    }

    @Test
    public void newGameIsSolvedWithGameMusic() throws Exception {
        Game game = newGame();
        assertTrue(solved(game.shuffleData));
        assertEquals(12, game.noImagePosition);
        assertEquals(Player.STARTED, game.desher.getState());
        assertFalse(midlet.amar.getState() == Player.STARTED);
    }

    @Test
    public void shuffleOnceStartsTheClock() throws Exception {
        Game game = newGame();
        command(game.cShuffle);
        // Copied before the second shuffle to prove that a repeated shuffle leaves the board
        // alone.
        int[] board = (int[]) game.shuffleData.clone();
        int[] sorted = (int[]) board.clone();
        // After sorting, a solved array proves the board is a permutation of 0 to 15, and cell
        // noImagePosition must hold 12, the empty marker.
        Arrays.sort(sorted);
        assertTrue(solved(sorted));
        assertEquals(12, board[game.noImagePosition]);
        command(game.cShuffle);
        assertArrayEquals(board, game.shuffleData);
        await(() -> game.secs > 0);
        // Only the first minute is expected here, so the clock shows "0:" plus the seconds.
        assertTrue(drawn(game::paint).contains("Time: 0:" + game.secs));
        Game next = game;
        // Twenty fresh games, each shuffled once, must all give a board that can be solved.
        for (int i = 0; i < 20; i++) {
            command(next.cBack);
            select(0);
            next = (Game) current();
            command(next.cShuffle);
            assertTrue(solvable(next.shuffleData));
        }
    }

    /** Presses a key and checks where the empty cell went and that the tile took its old cell. */
    void move(Game game, int keyCode, int empty) throws InterruptedException {
        int from = game.noImagePosition;
        int tile = game.shuffleData[empty];
        key(keyCode);
        assertEquals(empty, game.noImagePosition);
        assertEquals(12, game.shuffleData[empty]);
        assertEquals(tile, game.shuffleData[from]);
    }

    @Test
    public void keysSlideTilesOnlyAfterShuffleAndOnTheBoard() throws Exception {
        Game game = newGame();
        int up = game.getKeyCode(Canvas.UP);
        int down = game.getKeyCode(Canvas.DOWN);
        int left = game.getKeyCode(Canvas.LEFT);
        int right = game.getKeyCode(Canvas.RIGHT);
        // Before a shuffle, no key moves anything, and the empty cell stays at 12.
        move(game, down, 12);
        move(game, Canvas.KEY_NUM6, 12);
        command(game.cShuffle);
        // Empty cell at 0. The expected cells show the mapping: left or 4 moves the empty cell +1,
        // right or 6 moves it -1, up or 2 moves it +4, down or 5 moves it -4, and a move that
        // would leave the board does nothing.
        game.shuffleData = new int[] {12, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 15};
        game.noImagePosition = 0;
        move(game, right, 0);
        move(game, Canvas.KEY_NUM5, 0);
        move(game, left, 1);
        move(game, Canvas.KEY_NUM6, 0);
        move(game, up, 4);
        move(game, down, 0);
        move(game, Canvas.KEY_NUM4, 1);
        move(game, Canvas.KEY_NUM2, 5);
        move(game, right, 4);
        move(game, Canvas.KEY_NUM5, 0);
        // Empty cell at 15, the bottom-right corner. Left (+1) and 2 (+4) would leave the board,
        // so both are ignored.
        game.shuffleData = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 15, 12};
        game.noImagePosition = 15;
        move(game, left, 15);
        move(game, Canvas.KEY_NUM2, 15);
    }

    @Test
    public void helpByCommandAndKeyReturnsToTheRunningGame() throws Exception {
        Game game = newGame();
        // Key 1 opens Help only after a shuffle; before one, the same Game stays current.
        key(Canvas.KEY_NUM1);
        assertSame(game, current());
        command(game.cShuffle);
        command(game.cHelp);
        Help help = (Help) current();
        command(help.cBack);
        assertSame(game, current());
        key(Canvas.KEY_NUM1);
        command(((Help) current()).cBack);
        assertSame(game, current());
        int secs = game.secs;
        // The clock must keep ticking after returning from Help.
        await(() -> game.secs != secs);
    }

    @Test
    public void soundTogglesInGameAndScoreTable() throws Exception {
        Game game = newGame();
        Player first = game.desher;
        // The first toggle stops the player. The second starts a new Player instance rather than
        // restarting the old one.
        command(game.cSound);
        assertFalse(first.getState() == Player.STARTED);
        command(game.cSound);
        assertNotSame(first, game.desher);
        assertEquals(Player.STARTED, game.desher.getState());
        command(game.cBack);
        select(2);
        HiScore hi = (HiScore) current();
        first = hi.bose;
        assertEquals(Player.STARTED, first.getState());
        command(hi.cSound);
        assertFalse(first.getState() == Player.STARTED);
        command(hi.cSound);
        assertNotSame(first, hi.bose);
        assertEquals(Player.STARTED, hi.bose.getState());
    }

    @Test
    public void backStopsTheClockAndShowsTheMenu() throws Exception {
        Game game = newGame();
        command(game.cShuffle);
        command(game.cBack);
        assertTrue(current() instanceof javax.microedition.lcdui.List);
        assertFalse(game.desher.getState() == Player.STARTED);
        int secs = game.secs;
        // Waits over a second; an unchanged secs shows Back stopped the clock.
        Thread.sleep(1500);
        assertEquals(secs, game.secs);
    }

    @Test
    public void solvingSavesTheNameAndTime() throws Exception {
        Game game = newGame();
        command(game.cShuffle);
        // One move from solved: the empty cell is at 13 and tile 13 sits in cell 12, so right (-1)
        // moves the empty cell to 12 and solves the board.
        game.shuffleData = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 12, 14, 15};
        game.noImagePosition = 13;
        // Forces the minute rollover; after one tick the clock should read 1:0.
        game.secs = 59;
        await(() -> game.secs != 59);
        Thread.sleep(50); // past the tick, which sets seconds and minutes one after the other
        assertEquals("1:0", game.mins + ":" + game.secs);
        key(game.getKeyCode(Canvas.RIGHT));
        assertTrue(solved(game.shuffleData));
        // sec is the total elapsed time in seconds, here at least 60 after the rollover.
        assertTrue(game.sec >= 60);
        key(Canvas.KEY_NUM3); // moves no tile
        await(() -> display().getCurrent() instanceof Form);
        Form form = (Form) current();
        Thread.sleep(1500);
        // The name form must stay up until the user answers it.
        assertSame(form, current());
        assertNotNull(((ImageItem) form.get(0)).getImage());
        game.textField.setString("Champion1");
        command(game.cOk);
        HiScore hi = (HiScore) current();
        // The name is cut to seven characters, and the time is minutes "." seconds with no zero
        // padding, so 61 seconds reads "1.1".
        String line = "Champio: " + game.sec / 60 + "." + game.sec % 60;
        List<String> rows = drawn(hi::paint);
        assertEquals(line, rows.get(1));
        assertEquals("Champio", rows.get(2));
        assertEquals(game.sec / 60 + "." + game.sec % 60, rows.get(3));
    }

    @Test
    public void hiScoreListsSevenFastestThenBack() throws Exception {
        // Eight scores are written and seven are shown, sorted by time: 5, 45, 61, 61, 70, 125 and
        // 300 seconds. The 900-second score is dropped. Row 1 held the just-saved line in the
        // solving test and reads "Name: 0.0" here, where no game was finished.
        long[] times = {300, 61, 125, 61, 5, 900, 45, 70};
        String[] names = {"e", "d", "f", "c", "a", "h", "b", "g"};
        for (int i = 0; i < times.length; i++) {
            midlet.writeToFile(names[i], times[i]);
        }
        menu();
        select(2);
        HiScore hi = (HiScore) current();
        assertEquals(Arrays.asList("Name      Time(Min)", "Name: 0.0", "a", "0.5", "b", "0.45",
                "c", "1.1", "d", "1.1", "g", "1.10", "f", "2.5", "e", "5.0"), drawn(hi::paint));
        command(hi.cBack);
        assertTrue(current() instanceof javax.microedition.lcdui.List);
    }

    @Test
    public void rulesAndAboutFormsGoBack() throws Exception {
        menu();
        select(1);
        Form rules = (Form) current();
        assertEquals("Rules", rules.getTitle());
        assertEquals(6, rules.size());
        command(backOf(rules));
        assertTrue(current() instanceof javax.microedition.lcdui.List);
        select(3);
        Form about = (Form) current();
        assertEquals("About Me.", about.getTitle());
        assertTrue(((StringItem) about.get(0)).getText().startsWith("15 Puzzle"));
        command(backOf(about));
        assertTrue(current() instanceof javax.microedition.lcdui.List);
    }

    /** The one command a form carries. */
    static Command backOf(Displayable screen) throws Exception {
        // getDeclaredMethod finds getCommands whatever its access, and setAccessible lets it be
        // invoked on the emulator's Displayable.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return (Command) ((Vector<?>) commands.invoke(screen)).get(0);
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        menu();
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        list.setSelectedIndex(4, true);
        // Fired directly instead of through select(), so no sync runs on the display after the
        // MIDlet is destroyed.
        display().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
