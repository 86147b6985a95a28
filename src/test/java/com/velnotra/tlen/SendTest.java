package com.velnotra.tlen;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SendTest {
	/** Types the text on the "Tekst" screen and presses Wyslij. */
	static void write(String text) throws Exception {
		((TextBox) Phone.screen("Tekst")).setString(text);
		Phone.press("Wyslij");
	}

	@Test
	public void sendsToTickedContactsATickedGroupAndATypedAddress() throws Exception {
		Phone.startAs("ala");
		String ola = Phone.peer("ola"), jan = Phone.peer("jan");
		Phone.choose("Menu", 1);
		Phone.choose("Wyslij", 0);
		// Contact 1 of ala's roster is Ola; Wybierz 0 then goes on to typing the text.
		Phone.tick("Do", "Wybierz", 1);
		Phone.choose("Wybierz", 0);
		write("do oli");
		Phone.awaitPeer(ola, "11\tala@tlen.pl\tdo oli");
		Phone.press("Wroc");
		Phone.press("Wroc");
		Phone.press("Wroc");
		Phone.choose("Wyslij", 1);
		// Group 0 reaches jan, and template 2 is sent as it stands, with no Tekst screen.
		Phone.tick("Do grupy", "Wybierz", 0);
		Phone.choose("Wybierz", 1);
		Phone.tick("Szablon", "Wybierz", 2);
		Phone.press("Wyslij");
		Phone.awaitPeer(jan, "11\tala@tlen.pl\tNapisz cos do mnie");
		Phone.press("Wroc");
		Phone.press("Wroc");
		Phone.press("Wroc");
		// Choice 2 asks for a login typed on Do kogo.
		Phone.choose("Wyslij", 2);
		((TextField) ((Form) Phone.screen("Do kogo")).get(1)).setString("ola");
		Phone.press("Wybierz");
		Phone.choose("Wybierz", 0);
		write("spoza listy");
		Phone.awaitPeer(ola, "11\tala@tlen.pl\tspoza listy");
	}

	@Test
	public void nothingTickedKeepsTheFormAndEmptyTextSendsNothing() throws Exception {
		Phone.startAs("ala");
		Phone.choose("Menu", 1);
		Phone.choose("Wyslij", 0);
		// With no index ticked, Wybierz must keep the Do form.
		Phone.tick("Do", "Wybierz");
		assertEquals("Do", Phone.current().getTitle());
		Phone.tick("Do", "Wybierz", 0);
		Phone.choose("Wybierz", 0);
		// Empty text must leave the Tekst screen up and send nothing.
		write("");
		assertEquals("Tekst", Phone.current().getTitle());
	}
}
