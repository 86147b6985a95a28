package com.velnotra.tlen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.velnotra.tlen.connection.MessageEntry;

public class InboxTest {
	/** Another account sends ala a message; ala reads it from the "Uwaga" list and opens it. */
	static void openReceived(String from, String text) throws Exception {
		Phone.poll(Phone.peer(from), "11", "ala@tlen.pl\t" + text);
		Phone.screen("Uwaga");
		Phone.press("Czytaj");
		Phone.choose("Otrzyamane", 0);
		assertEquals(text, ((TextBox) Phone.current()).getString());
		Phone.press("Opcje");
	}

	@Test
	public void czasShowsTheOpenMessagesDate() throws Exception {
		Phone.startAs("ala");
		openReceived("ola", "ktora godzina");
		Phone.choose("Opcje", 0);
		assertEquals(((MessageEntry) Phone.midlet.messageVector.elementAt(0)).getStringDate(),
				((Alert) Phone.current()).getString());
	}

	@Test
	public void replyToASavedMessageGoesToItsSender() throws Exception {
		Phone.startAs("ala");
		openReceived("jan", "zapisz mnie");
		Phone.choose("Opcje", 4);
		Phone.startAs("ala");
		Phone.choose("Menu", 0);
		Phone.choose("Menu", 1);
		Phone.choose("Zapisane", 0);
		Phone.press("Opcje");
		Phone.choose("Opcje", 2);
		Phone.choose("Wybierz", 0);
		((TextBox) Phone.screen("Tekst")).setString("odpowiedz");
		Phone.press("Wyslij");
		Phone.awaitPeer(Phone.peer("jan"), "11\tala@tlen.pl\todpowiedz");
	}

	@Test
	public void forwardToATypedAddressReachesThatAccount() throws Exception {
		Phone.startAs("ala");
		openReceived("ola", "przekaz dalej");
		Phone.choose("Opcje", 3);
		Phone.choose("Wyslij", 2);
		((TextField) ((Form) Phone.screen("Do kogo")).get(1)).setString("jan");
		Phone.press("Wyslij");
		assertTrue(Phone.awaitPeer(Phone.peer("jan"), "11\tala@tlen.pl\tprzekaz dalej").length() > 0);
	}
}
