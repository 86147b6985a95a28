/*
 * Shows a status menu whose second item opens a list of seven presence states. Picking a state
 * sends that presence through the midlet's connection, relabels the menu's first item with the
 * chosen state and returns to the main screen. Both lists share one command listener, which routes
 * by the displayable that raised the command.
 */
package com.velnotra.tlen.BasicSkin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;

public class StatusScr extends List implements CommandListener {
	protected BasicSkin midlet;
	protected Display display;

	protected Command cmdBack;
	protected Command cmdSelect;
	protected Command cmdSent;

	protected static String[] statusScrChoices =	{ "Stan Dostepny",
	"Zmien stan" };
	protected List changeStatusScr;
	protected List changeStScr;

	public StatusScr(BasicSkin skin) {
		super("Status", List.IMPLICIT, statusScrChoices, null);
		midlet = skin;

		cmdBack = new Command("Wroc", Command.BACK, 2);
		cmdSelect = new Command("Wybierz", Command.OK, 1);

		addCommand(cmdSelect);
		addCommand(cmdBack);

		setCommandListener(this);
		display = Display.getDisplay(midlet);
	}

	public Screen setStatusScr() {
		 // Preselects the change-status item so Select opens the state list directly.
		 setSelectedIndex(1, true);
		display.setCurrent(this);
		return this;
	}

	private Screen genChangeStatusScr() {
		if (changeStatusScr == null) {
			changeStatusScr = new List("Wybierz stan", List.IMPLICIT);
			changeStatusScr.addCommand(cmdSelect);
			changeStatusScr.addCommand(cmdBack);

			changeStatusScr.append("Dostepny", null);
			changeStatusScr.append("Zaraz wracam", null);
			changeStatusScr.append("Porozmawiajmy", null);
			changeStatusScr.append("Wroce pozniej", null);
			changeStatusScr.append("Nie przeszkadzaj", null);
			changeStatusScr.append("Niewidoczny", null);
			changeStatusScr.append("Niedostepny", null);

			changeStatusScr.setCommandListener(this);
		}

		display.setCurrent(changeStatusScr);
		return changeStatusScr;
	}

	public void commandAction(Command command, Displayable displayable) {
		if (displayable == this) {
			if (command == cmdBack) {
				midlet.genMainScr();
			} else if (command == SELECT_COMMAND || command == cmdSelect) {
				// Only the second item acts; the first is a label showing the current state.
				switch (getSelectedIndex()) {

				case 1:
					genChangeStatusScr();
					break;

				}
			}
		} else if (displayable == changeStatusScr) {
			chooseStatus(command);
		}
	}

	void chooseStatus(Command command) {
		if (command == cmdBack) {
			setStatusScr();
		} else if (command == SELECT_COMMAND || command == cmdSelect) {
			// presence codes start at 1, list indexes at 0
			midlet.wl.changePresence((byte) (changeStatusScr.getSelectedIndex() + 1) , " ");
			// The first item is replaced with a label for the state just chosen; for example,
			// picking Niewidoczny at index 5 sends presence 6 and shows Moj stan: Niewidoczny.
			this.delete(0);
			this.insert(0, "Moj stan: " + changeStatusScr.getString(changeStatusScr.getSelectedIndex()), null);
			midlet.genMainScr();
		}
	}
}
