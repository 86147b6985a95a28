/*
 * Checks two paths that end in a presence packet seen by ola. Choosing status 1 sends code 2 and
 * shows it in the status list. Confirming exit sends code 7 and ends the MIDlet, so the emulator
 * holds a new one.
 */
package com.velnotra.tlen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StatusExitTest {
	@Test
	public void chosenStatusIsSentAndShown() throws Exception {
		Phone.startAs("ala");
		String ola = Phone.peer("ola");
		Phone.choose("Menu", 2);
		Phone.choose("Status", 1);
		Phone.choose("Wybierz stan", 1);
		Phone.awaitPeer(ola, "4\tala@tlen.pl\t2\t");
		Phone.choose("Menu", 2);
		assertEquals("Moj stan: Zaraz wracam", ((List) Phone.screen("Status")).getString(0));
	}

	@Test
	public void exitSendsTheLogoutAndClosesTheMidlet() throws Exception {
		Phone.startAs("ala");
		String ola = Phone.peer("ola");
		Phone.press("Wyjdz");
		// Option 0 declines and returns to the menu; option 1 confirms the exit.
		Phone.choose("Wyjdz", 0);
		Phone.press("Wyjdz");
		Phone.choose("Wyjdz", 1);
		Phone.awaitPeer(ola, "4\tala@tlen.pl\t7\t");
		Phone.await(() -> MIDletBridge.getMIDletAccess().midlet != Phone.midlet);
		assertNotSame(Phone.midlet, MIDletBridge.getMIDletAccess().midlet);
	}
}
