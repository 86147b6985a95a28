/*
 * Shows a reusable new-message notice as an implicit list that counts unread arrivals and
 * remembers which screen to return to; the read command hands off to the inbox's received-message
 * list.
 */
package com.velnotra.tlen.BasicSkin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class BasicAlert implements CommandListener {

	protected Command cmdInbox;

	protected Command cmdCancel;

	protected List choose = new List("Uwaga", List.IMPLICIT);

	protected String alert;

	protected Display display;

	protected Displayable back;

	protected BasicSkin midlet;

	protected byte counter;

	public BasicAlert(String _alert, Image img, BasicSkin _midlet) {
		display = Display.getDisplay(_midlet);
		midlet = _midlet;
		alert = _alert;
		cmdCancel = new Command("Anuluj", Command.BACK, 2);
		cmdInbox = new Command("Czytaj", Command.OK, 1);

		choose.addCommand(cmdCancel);
		choose.addCommand(cmdInbox);
		choose.setCommandListener(this);
	}

	public void genAlert(Displayable _back) {
		counter++;
		// Back is kept only when the notice isn't already showing, so repeated arrivals keep the
		// original screen: two arrivals on the menu give counter 2, with back still set to the
		// menu.
		if (!(display.getCurrent() == choose))
			back = _back;

		while (choose.size() >= 1) {
			choose.delete(0);
		}

		choose.append("Dostales nowa wiadomosc.", null);
		choose.append("Nieodczytanych " + counter, null);
		display.setCurrent(choose);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == cmdCancel) {
			// Cancel does nothing until some screen has been recorded as back.
			if (back != null) {
				counter = 0;
				display.setCurrent(back);
			}
		} else if (c == cmdInbox) {
			counter = 0;
			midlet.inboxScr.genRecivedScr();
		}
	}

}
