/*
 * Drives login through Phone against the local gateway. A good login reaches the menu, and a
 * restarted MIDlet shows it again in the form. A wrong password, or a session replaced by another
 * login, ends on the 403 screen.
 */
package com.velnotra.tlen;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ConnectTest {
	@Test
	public void loginFillsTheGaugeOpensTheMenuAndIsStoredForNextTime() throws Exception {
		Phone.start();
		Phone.login("Ala", "ala123");
		assertEquals("Laczenie z serwerem Tlen.pl", ((StringItem) Phone.midlet.logGaugeForm.get(0)).getText());
		List menu = (List) Phone.screen("Menu");
		assertEquals("Wiadomosci|Wyslij|Stan", Phone.items(menu));
		Phone.start();
		Form form = (Form) Phone.screen("mobile.tlen.pl");
		assertEquals("Ala", ((TextField) form.get(1)).getString());
		assertEquals("ala123", ((TextField) form.get(3)).getString());
	}

	@Test
	public void wrongPasswordShowsTheAuthorisationError() throws Exception {
		Phone.start();
		Phone.login("ala", "zle");
		Phone.screen("Blad autoryzacji: 403");
	}

	@Test
	public void refusedPollEndsOnTheAuthorisationError() throws Exception {
		Phone.startAs("jan");
		// A second login as jan from outside makes the gateway drop the MIDlet's session id, so
		// the MIDlet's next poll gets 403.
		Phone.peer("jan");
		Phone.screen("Blad autoryzacji: 403");
	}
}
