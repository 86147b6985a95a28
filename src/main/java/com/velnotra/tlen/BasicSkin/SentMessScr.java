/*
 * Drives the send-message flow. A top list chooses roster contacts, groups or a typed address; a
 * type list then chooses free text or a template; a text box sends the message. Each sub-screen is
 * built on first use and reused, and all their commands reach one commandAction, which routes by
 * the displayable that raised them. Selected JIDs are held in recipientVector between the
 * recipient step and the send step, and option records which recipient path was taken. When
 * setMessageScr(String) stores forward text, the recipient screens offer a send command instead,
 * deliver that text directly, then jump to backScr.
 */
package com.velnotra.tlen.BasicSkin;

import com.velnotra.tlen.connection.BaseMIDlet;
import com.velnotra.tlen.connection.GroupEntry;
import com.velnotra.tlen.connection.RosterEntry;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class SentMessScr extends List implements CommandListener {
	BasicSkin midlet;
	Display display;
	/**
	 * Screen shown after a forward is sent, or when Back is pressed on the type list; it is reset
	 * to null after each use so the next flow falls back to the recipient screens.
	 */
	public Screen backScr =null;

	private static String[] sentMessScrChoices =	{ "Z listy", "Do grupy",
	"Spoza listy" };
	private Command cmdBack;
	private Command cmdSelect;
	private Command cmdSent;

	private Form chooseRecipientScr;
	private ChoiceGroup checkBoxRecipient;
	private Form chooseGroupScr;
	private ChoiceGroup checkBoxGroup;
	private List chooseTypeScr;
	private static String[] chooseTypeScrChoices =	{ "Wpisz", "Szablon" };
	private TextBox writeScr;
	private Form quickScr;
	private ChoiceGroup radioBoxQuick;
	private Form writeRecipientScr;
   	private TextField recipient;

	/**
	 * Text to forward; non-null switches the recipient screens into send-directly mode, and it is
	 * reset to null once sent.
	 */
	private String forward;

	/**
	 * JIDs chosen in the recipient step and read by chooseWrite; every access is synchronized on
	 * the vector itself.
	 */
	Vector recipientVector;
	/**
	 * Holds 0, 1 or 2, matching the top list index, so Back on the type list returns to the
	 * matching recipient screen and chooseWrite knows whether to use the typed address.
	 */
	byte option;

	public SentMessScr(BasicSkin skin) {
		super("Wyslij", List.IMPLICIT, sentMessScrChoices, null);
		midlet = skin;
		recipientVector = new Vector();

		option = 0;
		cmdBack = new Command("Wroc", Command.BACK, 2);
		cmdSelect = new Command("Wybierz", Command.OK, 1);
		cmdSent = new Command("Wyslij", Command.OK, 1);

		addCommand(cmdSelect);
		addCommand(cmdBack);

		setCommandListener(this);
		display = Display.getDisplay(midlet);
	}

	public Screen setMessageScr() {
		display.setCurrent(this);
		return this;
	}

	/**
	 * Enters forward mode; the text is not shown here but read later by the recipient handlers.
	 */
	public Screen setMessageScr(String text) {
		forward = text;
		display.setCurrent(this);
		return this;
	}

	protected Screen genChooseRecipientScr() {

		if (chooseRecipientScr == null) {
			chooseRecipientScr = new Form("Do");
			chooseRecipientScr.addCommand(cmdSelect);
			chooseRecipientScr.addCommand(cmdBack);

			checkBoxRecipient = new ChoiceGroup("Do kogo", Choice.MULTIPLE);
			chooseRecipientScr.append(checkBoxRecipient);
			chooseRecipientScr.setCommandListener(this);
		}

		// Rebuilds the checkboxes only when their count differs from the roster size, which also
		// drops any earlier ticks; with equal counts the labels are kept and rosterChanged
		// refreshes them in place.
		synchronized (checkBoxRecipient) {
			if (checkBoxRecipient.size() != midlet.roster.size()) {
				int i;
				while (checkBoxRecipient.size() > 0) {
					checkBoxRecipient.delete(0);
				}

				for (i = 0; i < midlet.roster.size(); i++) {
					RosterEntry entry = (RosterEntry) midlet.roster.elementAt(i);

					// non-positive presence falls back to UNAVAIABLE
					checkBoxRecipient.append(midlet.available[
											 (entry.getPresence() > 0 ?
											  entry.getPresence() :
											  BaseMIDlet.UNAVAIABLE)] +
											 entry.getName(), null);
				}

			}
		}

		// In forward mode Select is swapped for Send so the ticked contacts receive forward at
		// once.
		setRecipientCommands(chooseRecipientScr);

		display.setCurrent(chooseRecipientScr);
		return chooseRecipientScr;
	}

	protected Screen genChooseGroupScr() {

		if (chooseGroupScr == null) {
			chooseGroupScr = new Form("Do grupy");
			chooseGroupScr.addCommand(cmdSelect);
			chooseGroupScr.addCommand(cmdBack);

			checkBoxGroup = new ChoiceGroup("Do grupy", Choice.MULTIPLE);
			// Groups are read only when the form is first built, so later group changes do not
			// appear here.
			for (int i = 0; i < midlet.roster.groupVector.size(); i++) {
				GroupEntry entry = (GroupEntry) midlet.roster.groupVector.elementAt(i);
				checkBoxGroup.append(entry.getName(), null);
			}
			chooseGroupScr.append(checkBoxGroup);
			chooseGroupScr.setCommandListener(this);
		}

		setRecipientCommands(chooseGroupScr);

		display.setCurrent(chooseGroupScr);
		return chooseGroupScr;
	}


 public Screen genWriteRecipientScr() {

		if (writeRecipientScr == null) {
			writeRecipientScr = new Form("Do kogo");
			// Up to 30 characters, with URL input to ease typing an address.
			recipient = new TextField("", "", 30, TextField.URL);
			writeRecipientScr.addCommand(cmdSelect);
			writeRecipientScr.addCommand(cmdBack);
			writeRecipientScr.append("odbiorca");
			writeRecipientScr.append(recipient);
			writeRecipientScr.setCommandListener(this);
		}else{
			// The form is being reused, so the previous address is cleared.
			recipient.setString("");
		}

		setRecipientCommands(writeRecipientScr);

	   display.setCurrent(writeRecipientScr);
	   return writeRecipientScr;
	}

	public Screen genChooseTypeScr() {

		if (chooseTypeScr == null) {
			chooseTypeScr = new List("Wybierz", List.IMPLICIT,
									 chooseTypeScrChoices, null);
			chooseTypeScr.addCommand(cmdSelect);
			chooseTypeScr.addCommand(cmdBack);
			chooseTypeScr.setCommandListener(this);
		}
		display.setCurrent(chooseTypeScr);
		return chooseTypeScr;
	}

	private Screen genWriteScr(String text) {
		if (writeScr == null) {
			// Capacity comes from BaseMIDlet.MAXSIZE; setString below reloads the text each time
			// the box is reused.
			writeScr = new TextBox("Tekst", text, BaseMIDlet.MAXSIZE,	TextField.ANY);
			writeScr.addCommand(cmdSent);
			writeScr.addCommand(cmdBack);
			writeScr.setCommandListener(this);
		}
		writeScr.setString(text);
		display.setCurrent(writeScr);
		return writeScr;
	}

	private Screen genQuickScr() {

		if (quickScr == null) {
			quickScr = new Form("Szablon");
			quickScr.addCommand(cmdSelect);
			quickScr.addCommand(cmdBack);

			radioBoxQuick = new ChoiceGroup("Szablon", Choice.EXCLUSIVE);
			// Templates are loaded only on first build.
			for (int i = 0; i < midlet.quickMessageVector.size(); i++)
				radioBoxQuick.append((String) midlet.quickMessageVector.elementAt(i), null);
			quickScr.append(radioBoxQuick);
			quickScr.setCommandListener(this);
		}
		display.setCurrent(quickScr);
		return quickScr;
	}

	public void commandAction(Command command, Displayable displayable) {

		// One listener serves every sub-screen, so dispatch depends on which displayable raised
		// the command.
		if (displayable == this) {
			if (command == cmdBack) {
				// Leaving the flow leaves forward mode and drops the caller's back screen.
				forward = null;
				backScr = null;
				midlet.genMainScr();
			} else if (command == SELECT_COMMAND || command == cmdSelect) {
				switch (getSelectedIndex()) {
					case 0:
						option = 0;
						genChooseRecipientScr();
						break;
					case 1:
						option = 1;
						genChooseGroupScr();
						break;
					case 2:
						option = 2;
						genWriteRecipientScr();
						break;
				}
			}
		} else if (displayable == chooseRecipientScr) {
			chooseRecipient(command);
		} else if (displayable == chooseGroupScr) {
			chooseGroup(command);
		} else if (displayable == chooseTypeScr) {
			chooseType(command);
		} else if (displayable == writeScr) {
			chooseWrite(command);
		} else if (displayable == quickScr) {
			chooseQuick(command);
		} else if (displayable == writeRecipientScr) {
			chooseWriteRecipient(command);
		}
	}

	void chooseRecipient(Command command) {
		if (command == cmdBack) {
			setMessageScr();
		} else if (command == SELECT_COMMAND || command == cmdSelect ||
				   command == cmdSent) {
			synchronized (checkBoxRecipient) {
				int size = checkBoxRecipient.size();
				boolean[] flags = new boolean[size];

				int selected_num = checkBoxRecipient.getSelectedFlags(flags);

				// With nothing ticked the form stays on screen and nothing happens.
				if (selected_num == 0 ) {
					return;
				}

				synchronized (recipientVector) {
					recipientVector.removeAllElements();
					// Checkbox i maps to roster entry i, which holds because the form is rebuilt
					// whenever the counts differ; the roster-size bound guards against a roster
					// that shrank since the form was built.
					for (int i = 0; i < size && i < midlet.roster.size(); i++) {
						if (flags[i] == true) {
							// Select only collects JIDs for the later write step; any other
							// accepted command sends forward to each ticked contact right away.
							if (command == cmdSelect) {
								recipientVector.addElement(
										((RosterEntry) midlet.roster.elementAt(i)).getJid());
							} else {
								midlet.wl.sendChatMessage(
								((RosterEntry) midlet.roster.elementAt(i)).getJid(), forward);
							}
						}
					}
				}

				if (command == cmdSelect) {
					genChooseTypeScr();
				} else if (command == cmdSent) {
					// Leaves forward mode, so the next use of this form shows Select again, then
					// returns to the caller's screen.
					forward = null;
					genBackScr();
					backScr =null;
				}
			}
		}
	}

	 void chooseWriteRecipient(Command command) {
		if (command == cmdBack) {
			setMessageScr();
		} else if (command == SELECT_COMMAND || command == cmdSelect ||
				   command == cmdSent) {
			// Select moves on to the type list; the typed address is read from recipient later, in
			// chooseWrite.
			if (command == cmdSelect) {
				genChooseTypeScr();
			} else if (command == cmdSent) {
				// Send here delivers forward to the typed address, with "@tlen.pl" added when it has
				// no "@", then leaves forward mode and returns to backScr.
				String rec = recipient.getString();
				if (rec.indexOf("@") == -1) rec += "@tlen.pl";
				midlet.wl.sendChatMessage(rec, forward);
				forward = null;
				genBackScr();
				backScr =null;
			}
		}
	}

	void chooseGroup(Command command) {
		if (command == cmdBack) {
			setMessageScr();
		} else if (command == SELECT_COMMAND || command == cmdSelect ||
			command == cmdSent) {
			int size = checkBoxGroup.size();
			boolean[] flags = new boolean[size];
			int selected_num = checkBoxGroup.getSelectedFlags(flags);
			if (selected_num == 0) {
				return;
			}
			synchronized (recipientVector) {
				recipientVector.removeAllElements();
				int k = 0;
				// Flag i maps to groupVector entry i, the order in which the checkboxes were
				// appended. Each ticked group contributes every member, so a contact in two ticked
				// groups is added or messaged twice.
				for (int i = 0; i < size && i < checkBoxGroup.size(); i++) {
					if (flags[i] == true) {
						GroupEntry groupEntry = (GroupEntry) midlet.roster.groupVector.elementAt(i);
						for (k = 0; k < groupEntry.getRosterSize(); k++) {
							if (command == cmdSelect) {
								 recipientVector.addElement(groupEntry.getRosterEntry(k).getJid());
							} else if (command == cmdSent) {
								 midlet.wl.sendChatMessage( groupEntry.getRosterEntry(k).getJid(), forward);
							}
						}
					}
				}
			}

			if (command == cmdSelect) {
				genChooseTypeScr();
			} else if (command == cmdSent) {
				forward = null;
				genBackScr();
				backScr =null;
			}
		}
	}

	void chooseType(Command command) {
		if (command == cmdBack) {
			// A back screen set by a caller takes precedence; otherwise Back returns to the
			// recipient screen for the path recorded in option.
			if (backScr != null) {
				genBackScr();
				backScr = null;
				return;
			}else if (option == 0) {
				genChooseRecipientScr();
			} else if (option == 1) {
				genChooseGroupScr();
			} else if (option == 2) {
				genWriteRecipientScr();
			}
		} else if (command == SELECT_COMMAND || command == cmdSelect) {
			switch (chooseTypeScr.getSelectedIndex()) {
				case 0:
					genWriteScr("");
					break;
				case 1:
					genQuickScr();
					break;
			}
		}
	}

	void chooseWrite(Command command) {
		if (command == cmdBack) {
			genChooseTypeScr();
		} else if (command == SELECT_COMMAND || command == cmdSent) {
			// The typed address is used only on the option 2 path with a non-empty field;
			// otherwise the text goes to each JID in recipientVector.
			if (option != 2 || recipient == null || recipient.getString().length() <= 0) {
				synchronized (recipientVector) {
					for (int i = 0; i < recipientVector.size(); i++)
						midlet.wl.sendChatMessage(
								(String) recipientVector.elementAt(i), writeScr.getString());
				}
			} else{
				String rec = recipient.getString();
				if (rec.indexOf("@") == -1) rec += "@tlen.pl";
				midlet.wl.sendChatMessage(rec, writeScr.getString());
			}
			// The box is cleared after sending and stays current, so more can be sent to the same
			// recipients.
			writeScr.setString("");
		}
	}

	void chooseQuick(Command command) {
		if (command == cmdBack) {
			genChooseTypeScr();
		} else if (command == cmdSelect) {
			// The chosen template prefills the editable text box rather than being sent directly.
			genWriteScr(radioBoxQuick.getString(radioBoxQuick.getSelectedIndex()));
		}
	}

	/**
	 * Shows Send in place of Select on a recipient form while forwarding, and Select otherwise.
	 */
	private void setRecipientCommands(Form scr) {
		if (forward != null) {
			scr.removeCommand(cmdSelect);
			scr.addCommand(cmdSent);
		} else {
			scr.removeCommand(cmdSent);
			scr.addCommand(cmdSelect);
		}
	}

	public void setBackScreen(Screen back) {
		backScr = back;
	}

	/**
	 * Replaces the recipients with one JID, for callers that skip the recipient screens.
	 */
	public void setRecipient(String jid) {
		synchronized (recipientVector) {
			recipientVector.removeAllElements();
			recipientVector.addElement(jid);
		}
	}
	public Screen genBackScr() {
		// With no back screen the display is left as it is and null is returned.
		if (backScr != null) {
			display.setCurrent(backScr);
		}
		return backScr;
	}


	/**
	 * Refreshes labels in place only for entries flagged pres_changed and clears each flag;
	 * changes in the number of entries are left to genChooseRecipientScr.
	 */
	public void rosterChanged() {
		if (chooseRecipientScr != null) {
			synchronized (checkBoxRecipient) {
				for (int i = 0; i < midlet.roster.size() &&
					 i < checkBoxRecipient.size();i++) {
					RosterEntry entry = (RosterEntry) midlet.roster.elementAt(i);
					if (entry.pres_changed == true) {
						checkBoxRecipient.set(i,
											  midlet.available[
											  (entry.getPresence() > 0 ?
											   entry.getPresence() :
											   BaseMIDlet.UNAVAIABLE)
											  ] + entry.getName(), null);
						entry.pres_changed = false;
					}
				}

			}
		}
	}

}
