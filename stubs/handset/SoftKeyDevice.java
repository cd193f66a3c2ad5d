/*
 * Stand-in for the handset's soft keys, not part of the game. A phone offers a full-screen
 * Canvas's commands on its soft keys; MicroEmulator 2.0.4 hands those presses to the Canvas as
 * raw key codes instead. This device fires the soft key's command on a full-screen screen and
 * otherwise leaves the emulator's input method as it is. Start it with Main's --device.
 */
package handset;

import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;

public class SoftKeyDevice extends J2SEDevice {

    private final InputMethod inputMethod = new J2SEInputMethod() {

        public void buttonPressed(J2SEButton button, char keyChar) {
            Command command = button instanceof SoftButton ? ((SoftButton) button).getCommand() : null;
            MIDletAccess access = MIDletBridge.getMIDletAccess();
            if (command == null || access == null || access.getDisplayAccess() == null
                    || !getDeviceDisplay().isFullScreenMode()) {
                super.buttonPressed(button, keyChar);
            } else if (command.equals(CommandManager.CMD_MENU)) {
                CommandManager.getInstance().commandAction(command);
            } else {
                DisplayAccess display = access.getDisplayAccess();
                display.commandAction(command, display.getCurrent());
            }
        }
    };

    public InputMethod getInputMethod() {
        return inputMethod;
    }
}
