/*
 * Drives the skin's screens on top of the base MIDlet. Startup shows a login form, and a valid
 * login shows a connection gauge and starts the connection; gauge increments then lead to the main
 * menu. The menu dispatches to the inbox, send and status screens, each built once and reused,
 * while a single command handler routes every action by the screen that raised it. Incoming
 * messages raise a counting alert, and the first menu display also raises one for messages already
 * waiting.
 */
package com.velnotra.tlen.BasicSkin;

import com.velnotra.tlen.connection.BaseMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;

public class BasicSkin extends BaseMIDlet implements CommandListener {
	private Display display;
	private Alert alert;

	private Command cmdAdd;
	private Command cmdBack;
	private Command cmdCancel;
	private Command cmdSent;
	private Command cmdExit;
	private Command cmdSelect;
	private Command cmdRead;

	/**
	 * Created on the first alert and reused, so its unread counter persists between arrivals.
	 */
	private BasicAlert messAlertScr;

	private List mainScr = null;
	private String[] mainScrChoices = { "Wiadomosci", "Wyslij", "Stan" };

	private Form logScr;
	private TextField logField;
	private TextField passField;
	public Gauge logGauge;
	public Form logGaugeForm;

	InboxScr inboxScr;
	SentMessScr sentMessScr;
	StatusScr statusScr;
	public String[] available = { "", "+ ", "~ ", "+ ", "~ ", "+ ", "- ", "- " };
	/**
	 * Cleared on the first menu display so the waiting-message check in genMainScr runs only once.
	 */
	boolean firsttime = true;
	List exitScr;

	public BasicSkin() {
		display = Display.getDisplay(this);
		cmdAdd = new Command("Dodaj", Command.OK, 1);
		cmdBack = new Command("Wroc", Command.BACK, 2);
		cmdCancel = new Command("Anuluj", Command.BACK, 2);
		cmdSent = new Command("Wyslij", Command.OK, 1);
		cmdExit = new Command("Wyjdz", Command.EXIT, 2);
		cmdSelect = new Command("Wybierz", Command.OK, 1);
		cmdRead = new Command("Czytaj", Command.OK, 1);
		alert = new Alert("", "", null, AlertType.INFO);
		alert.setTimeout(2000);
		inboxScr = new InboxScr(this);
		sentMessScr = new SentMessScr(this);
		statusScr = new StatusScr(this);
	}

	public void startApp() {
		// Shows the login form before handing control to the base class's startup; a resume
		// after a pause keeps the current screen.
		if (roster == null)
			genLogScr(null);
		super.startApp();
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {
		super.destroyApp(unconditional);
	}

	public Screen genMainScr() {
		if (mainScr == null) {
			mainScr = new List("Menu", List.IMPLICIT, mainScrChoices, null);
			mainScr.addCommand(cmdSelect);
			mainScr.addCommand(cmdExit);
			mainScr.setCommandListener(this);
		}

		display.setCurrent(mainScr);
		if (firsttime) {
			firsttime = false;
			if (messageVector.size() > 0)
				messageRecivedAlert();
		}

		return mainScr;
	}

	protected Screen genExitScr() {
		if (exitScr == null) {
			exitScr = new List("Wyjdz", List.IMPLICIT);
			exitScr.addCommand(cmdSelect);
			exitScr.append("Anuluj", null);
			exitScr.append("Wyjdz z Tlenu", null);
			exitScr.setCommandListener(this);
		}

		display.setCurrent(exitScr);
		return exitScr;

	}

	public Screen genLogScr(String text) {
		// Reloads stored credentials on each call, but they fill the fields only when the form is
		// first built; later calls only retitle the form and show it.
		readLogin();

		if (logScr == null) {
			logScr = new Form(text == null ? "mobile.tlen.pl" : text);

			logField = new TextField("", login, 25, TextField.URL);
			passField = new TextField("", passwd, 25, TextField.PASSWORD);
			logScr.append("login");
			logScr.append(logField);
			logScr.append("haslo");
			logScr.append(passField);
			logScr.addCommand(cmdSelect);
			logScr.setCommandListener(this);
		}

		logScr.setTitle(text == null ? "mobile.tlen.pl" : text);
		display.setCurrent(logScr);
		return logScr;
	}

	public Screen genLogGauge() {
		if (logGauge == null) {

			logGaugeForm = new Form("");
			// Maximum 5, starting at 1, so four calls to incrementLogGauge reach the end and switch
			// to the menu.
			logGauge = new Gauge("", false, 5, 1);
			logGaugeForm.append("Laczenie z serwerem Tlen.pl");
			logGaugeForm.append(logGauge);
			logGaugeForm.addCommand(cmdCancel);
			logGaugeForm.setCommandListener(this);
		}
		display.setCurrent(logGaugeForm);
		return logGaugeForm;
	}

	public void commandAction(Command c, Displayable d) {
		if (d == mainScr) {
			if (c == cmdExit) {
				genExitScr();
			} else if (c == List.SELECT_COMMAND || c == cmdSelect)
				switch (mainScr.getSelectedIndex()) {
				case 0:
					inboxScr.setInboxScr();
					break;
				case 1:
					sentMessScr.setMessageScr();
					break;
				case 2:
					statusScr.setStatusScr();
					break;
				}
		} else if (messAlertScr != null && d == messAlertScr.choose) {
			if (c == cmdRead) {
				inboxScr.setInboxScr();
			}
		} else if (d == logScr) {
			if (c == cmdSelect) {
				login = logField.getString();
				passwd = passField.getString();
				// An empty login or password leaves the form up with no feedback and no connection
				// attempt.
				if (login.length() > 0 && passwd.length() > 0) {
					genLogGauge();
					startWL();
				}
			}
		} else if (d == exitScr) {
			if (c == cmdSelect)
				switch (exitScr.getSelectedIndex()) {
				case 0:
					genMainScr();
					break;

				case 1:
					midletExit();
					break;
				}

		}
	}

	public void messageRecivedAlert() {
		if (messAlertScr == null)
			messAlertScr = new BasicAlert("Dostales nowa wiadomosc", null, this);
		// Passes the current screen as the return target; BasicAlert ignores it if the alert is
		// already up.
		messAlertScr.genAlert(display.getCurrent());
	}

	public void rosterChanged() {
		sentMessScr.rosterChanged();
	}

	public void genAlert(String str) {
		// Each call builds a new alert shown for five seconds, replacing the current screen only
		// when a display exists.
		Alert alertScr = new Alert(str, str, null, AlertType.CONFIRMATION);
		alertScr.setTimeout(5000);
		if (display != null)
			display.setCurrent(alertScr);
	}

	public void incrementLogGauge() {

		if (logGauge == null)
			return;

		logGauge.setValue(logGauge.getValue() + 1);
		// Once the gauge is full, the menu is shown and the gauge dropped, so further increments
		// return early and the next genLogGauge builds a fresh gauge and form.
		if (logGauge.getMaxValue() == logGauge.getValue()) {
			genMainScr();
			logGauge = null;
		}
	}
}
