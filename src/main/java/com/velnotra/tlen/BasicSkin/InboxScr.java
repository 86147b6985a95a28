/*
 * Serves as the inbox menu itself and builds, on demand, lists of received and phone-saved
 * messages, a text view and an options menu, all sharing one command handler that routes by
 * screen. The received list is rebuilt from the MIDlet's shared message vector under its lock and
 * mirrored into a local snapshot. The type field remembers which list the open text came from, so
 * back and delete return to and act on the right store. Options can delete, reply to, forward or
 * save the opened message.
 */
package com.velnotra.tlen.BasicSkin;

import com.velnotra.tlen.connection.BaseMIDlet;
import com.velnotra.tlen.connection.MessageEntry;
import com.velnotra.tlen.connection.RosterEntry;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class InboxScr extends List implements CommandListener {
	BasicSkin midlet;

	Display display;

	private Command cmdBack;

	private Command cmdSelect;

	private Command cmdOptions;

	private static String[] inboxScrChoices = { "Otrzymane",
			"Zachowane w telefonie" };

	private List recivedScr;

	private boolean deleted = true;

	private List savedScr;

	private byte type = 0; // 0=recived, 1=saved

	private TextBox textScr;

	private List optionsScr;

	private static String[] optionsScrChoices = { "Czas", "Skasuj",
			"Odpowiedz", "Przeslij dalej", "Zapisz w telefonie" };

	/**
	 * Snapshot of the entries shown in the received list, in list order, so opening, delete and
	 * save resolve the selected row without re-reading the shared vector.
	 */
	private Vector tmpMessVector = new Vector();

	public InboxScr(BasicSkin _midlet) {
		super("Menu", List.IMPLICIT, inboxScrChoices, null);

		midlet = _midlet;

		cmdBack = new Command("Wroc", Command.BACK, 2);
		cmdSelect = new Command("Wybierz", Command.OK, 1);
		cmdOptions = new Command("Opcje", Command.OK, 1);

		addCommand(cmdSelect);
		addCommand(cmdBack);
		setCommandListener(this);

		display = Display.getDisplay(midlet);
	}

	public Screen setInboxScr() {
		display.setCurrent(this);
		return this;
	}

	public Screen genRecivedScr() {
		if (recivedScr == null) {
			recivedScr = new List("Otrzyamane", List.IMPLICIT);
			recivedScr.addCommand(cmdSelect);
			recivedScr.addCommand(cmdBack);
			recivedScr.setCommandListener(this);
		}

		MessageEntry mess;
		int i = 0;

		// Clears the rows and the snapshot together so list indices and snapshot indices stay
		// aligned.
		while (recivedScr.size() > 0) {
			recivedScr.delete(0);
		}
		tmpMessVector.removeAllElements();

		synchronized (midlet.messageVector) {
			for (i = 0; i < midlet.messageVector.size(); i++) {
				mess = (MessageEntry) midlet.messageVector.elementAt(i);
				recivedScr.append(mess.getFrom(), null);
				tmpMessVector.addElement(mess);
			}
		}

		// Selecting on an empty list would throw, so an empty inbox just shows an empty list.
		if (recivedScr.size() > 0) {
			recivedScr.setSelectedIndex(0, true);
		}
		display.setCurrent(recivedScr);

		return recivedScr;
	}

	private Screen genTextScr(String text) {
		if (textScr == null) {
			textScr = new TextBox("", "", BaseMIDlet.MAXSIZE, TextField.ANY);
			textScr.addCommand(cmdOptions);
			textScr.addCommand(cmdBack);
			textScr.setCommandListener(this);
		}

		// Null becomes an empty string; text longer than MAXSIZE makes TextBox.setString throw.
		textScr.setString(text == null ? "" : text);
		display.setCurrent(textScr);
		return textScr;
	}

	private Screen genOptionsScr() {
		if (optionsScr == null) {
			optionsScr = new List("Opcje", List.IMPLICIT, optionsScrChoices,
					null);
			optionsScr.addCommand(cmdSelect);
			optionsScr.addCommand(cmdBack);
			optionsScr.setCommandListener(this);
		}
		display.setCurrent(optionsScr);
		return optionsScr;
	}

	private Screen genSavedScr() {
		// If the stored messages cannot be read, nothing is built or shown and null is returned,
		// leaving the current screen up.
		if (!midlet.readMessagesFromMemory())
			return null;

		MessageEntry mess;

		if (savedScr == null) {
			savedScr = new List("Zapisane", List.IMPLICIT);
			savedScr.addCommand(cmdSelect);
			savedScr.addCommand(cmdBack);
			savedScr.setCommandListener(this);
		}

		int i = 0;
		while (savedScr.size() > 0) {
			savedScr.delete(0);
		}

		for (i = 0; i < midlet.savedMessageVector.size(); i++) {
			mess = (MessageEntry) midlet.savedMessageVector.elementAt(i);
			savedScr.append(mess.getFrom(), null);
		}

		if (savedScr.size() > 0) {
			savedScr.setSelectedIndex(0, true);
		}
		display.setCurrent(savedScr);
		return savedScr;
	}

	// ***COMMANDS***//
	public void commandAction(Command c, Displayable d) {
		if (d == this) {
			if (c == cmdBack) {
				midlet.genMainScr();
			} else if (c == List.SELECT_COMMAND || c == cmdSelect)
				switch (this.getSelectedIndex()) {
				case 0:
					genRecivedScr();
					break;
				case 1:
					genSavedScr();
					break;
				}
		} else if (d == recivedScr)
			chooseRecive(c);
		else if (d == textScr)
			chooseText(c);
		else if (d == optionsScr)
			chooseOptions(c);
		else if (d == savedScr)
			chooseSaved(c);
	}

	void chooseRecive(Command c) {
		if (c == cmdBack)
			setInboxScr();
		else if ((c == List.SELECT_COMMAND || c == cmdSelect)
				&& recivedScr.getSelectedIndex() >= 0) {
			type = 0;
			// Opens the message at the selected row and marks it read; type 0 tells back and
			// delete to use the received list. The row is read from the snapshot, since a newer
			// arrival shifts the shared vector.
			genTextScr(((MessageEntry) tmpMessVector
					.elementAt(recivedScr.getSelectedIndex())).getText());
			((MessageEntry) tmpMessVector.elementAt(recivedScr
					.getSelectedIndex())).setRead(true);
		}

	}

	void chooseSaved(Command c) {
		if (c == cmdBack)
			setInboxScr();
		else if ((c == List.SELECT_COMMAND || c == cmdSelect)
				&& savedScr.getSelectedIndex() >= 0) {
			type = 1;
			genTextScr(((MessageEntry) midlet.savedMessageVector
					.elementAt(savedScr.getSelectedIndex())).getText());
			((MessageEntry) midlet.savedMessageVector.elementAt(savedScr
					.getSelectedIndex())).setRead(true);
		}
	}

	void chooseText(Command c) {
		if (c == cmdBack) {
			if (type == 0)
				genRecivedScr();
			else if (type == 1)
				genSavedScr();
		} else if (c == List.SELECT_COMMAND || c == cmdOptions)
			genOptionsScr();

	}

	/**
	 * The message open in the text screen, from the list given by type.
	 */
	private MessageEntry openMessage() {
		if (type == 0)
			return (MessageEntry) tmpMessVector.elementAt(recivedScr
					.getSelectedIndex());
		return (MessageEntry) midlet.savedMessageVector.elementAt(savedScr
				.getSelectedIndex());
	}

	void chooseOptions(Command c) {
		if (c == cmdBack)
			genTextScr(textScr.getString());

		else if (c == List.SELECT_COMMAND || c == cmdSelect) {
			switch (optionsScr.getSelectedIndex()) {
			case 0: // czas
				midlet.genAlert(openMessage().getStringDate());
				break;

			case 1: // skasuj
				if (type == 0) {
					// Removes the snapshot entry from the shared vector under its lock, then
					// rebuilds the received list, which also refreshes the snapshot.
					MessageEntry m = (MessageEntry) tmpMessVector
							.elementAt(recivedScr.getSelectedIndex());
					synchronized (midlet.messageVector) {
						midlet.messageVector.removeElement(m);
					}
					genRecivedScr();
				} else if (type == 1) {
					// Saved messages are deleted by list position, then the saved list is reread
					// and redrawn.
					midlet.deleteMessageFromMemory(savedScr
							.getSelectedIndex());
					genSavedScr();
				}
				break;
			case 2: // odpowiedz
				// The recipient is the roster entry's jid when the open message's sender name matches
				// a roster entry, otherwise the sender string itself.
				RosterEntry entry = midlet.roster
						.getRosterEntryByName(openMessage().getFrom());
				if (entry == null) {
					midlet.sentMessScr
							.setRecipient(openMessage().getFrom());
				} else
					midlet.sentMessScr.setRecipient(entry.getJid());

				// The options screen becomes the send screen's return target before the type
				// chooser opens.
				midlet.sentMessScr.setBackScreen((Screen) display.getCurrent());
				midlet.sentMessScr.genChooseTypeScr();
				break;

			case 3: // forward
				midlet.sentMessScr.setBackScreen((Screen) display.getCurrent());
				midlet.sentMessScr.setMessageScr(textScr.getString());
				break;

			case 4: // save
				// Writes the open message to phone memory.
				midlet.writeMessageToMemory(openMessage());
				break;
			}
		}
	}
}
