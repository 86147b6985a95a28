/*
 * An empty login form, with labels at items 0 and 2 and fields at 1 and 3, stays up on Wybierz and
 * leaves wl null.
 */
package com.velnotra.tlen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class LoginFormTest {
	@Test
	public void emptyLoginKeepsTheFormUpAndStartsNoConnection() throws Exception {
		Phone.start();
		Form form = (Form) Phone.screen("mobile.tlen.pl");
		assertEquals("login", ((StringItem) form.get(0)).getText());
		assertEquals("haslo", ((StringItem) form.get(2)).getText());
		Phone.press("Wybierz");
		// Gives a screen change on the emulator's event thread time to show.
		Thread.sleep(500);
		assertEquals("mobile.tlen.pl", Phone.current().getTitle());
		assertNull(Phone.midlet.wl);
	}
}
