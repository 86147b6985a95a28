/*
 * Covers ala's received and saved messages. Type 11 packets from the gateway fill the inbox and
 * raise the Uwaga notice, and Czytaj lists them. The Opcje menu of an open message shows its date,
 * deletes, replies, forwards or saves it to the record store. The helpers build on each other:
 * receive waits for the notice, openReceived opens the message, and forward goes on to the forward
 * choice.
 */
package com.velnotra.tlen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.velnotra.tlen.connection.MessageEntry;

public class InboxTest {
	/** Another account sends ala a message, which the "Uwaga" list announces. */
	static void receive(String from, String text) throws Exception {
		Phone.poll(Phone.peer(from), "11", "ala@tlen.pl\t" + text);
		Phone.screen("Uwaga");
	}

	/** Then opens it from the received list and presses Opcje. */
	static void openReceived(String from, String text) throws Exception {
		receive(from, text);
		Phone.press("Czytaj");
		// Row 0 is the first message received, and every caller has received just this one.
		Phone.choose("Otrzyamane", 0);
		assertEquals(text, ((TextBox) Phone.current()).getString());
		Phone.press("Opcje");
	}

	/** Ala opens a message from ola, chooses Przeslij dalej and this way to pick recipients. */
	static void forward(String text, int recipients) throws Exception {
		Phone.startAs("ala");
		openReceived("ola", text);
		Phone.choose("Opcje", 3);
		Phone.choose("Wyslij", recipients);
	}

	@Test
	public void incomingMessagesAreCountedAndCzytajOpensTheReceivedList() throws Exception {
		Phone.startAs("ala");
		String ola = Phone.peer("ola");
		Phone.poll(ola, "11", "ala@tlen.pl\tpierwsza");
		// The second line counts unread messages, and a further packet must raise it to 2 on the
		// same notice.
		assertEquals("Dostales nowa wiadomosc.|Nieodczytanych 1", Phone.items((List) Phone.screen("Uwaga")));
		Phone.poll(ola, "11", "ala@tlen.pl\tdruga");
		Phone.await(() -> Phone.items((List) Phone.current()).endsWith("Nieodczytanych 2"));
		Phone.press("Czytaj");
		assertEquals("Ola|Ola", Phone.items((List) Phone.screen("Otrzyamane")));
	}

	@Test
	public void receivedMessageIsSavedForwardedToATickedContactAndDeleted() throws Exception {
		Phone.startAs("ala");
		openReceived("ola", "do zapisania");
		// Option 4 saves the open message; reading the store back puts it at index 0 of the saved
		// list.
		Phone.choose("Opcje", 4);
		Phone.midlet.readMessagesFromMemory();
		assertEquals("do zapisania", ((MessageEntry) Phone.midlet.savedMessageVector.elementAt(0)).getText());
		Phone.choose("Opcje", 3);
		Phone.choose("Wyslij", 0);
		// Ticking contact 0, jan in ala's roster, and pressing Wyslij forwards with no further
		// screen.
		Phone.tick("Do", "Wyslij", 0);
		// jan logs in only now, yet still gets the message, because the gateway queues type 11 for
		// the account whether or not it has a session.
		Phone.awaitPeer(Phone.peer("jan"), "11\tala@tlen.pl\tdo zapisania");
		// Option 1 deletes the open message, which empties the received list.
		Phone.choose("Opcje", 1);
		assertEquals("", Phone.items((List) Phone.screen("Otrzyamane")));
	}

	@Test
	public void rowOfTheReceivedListOpensItsMessageAfterAnotherArrives() throws Exception {
		Phone.startAs("ala");
		receive("ola", "od oli");
		Phone.press("Czytaj");
		Phone.screen("Otrzyamane");
		receive("jan", "od jana");
		// After Anuluj leaves the notice, row 0 must still open ola's message and not jan's newer
		// one.
		Phone.press("Anuluj");
		Phone.choose("Otrzyamane", 0);
		assertEquals("od oli", ((TextBox) Phone.current()).getString());
	}

	@Test
	public void savedMessageOpensAndSkasujRemovesThatRecord() throws Exception {
		Phone.startAs("ala");
		// Saved messages read back newest first, so row 0 of Zapisane opens nowsza.
		Phone.midlet.writeMessageToMemory(new MessageEntry("starsza", "Ola"));
		Phone.midlet.writeMessageToMemory(new MessageEntry("nowsza", "Jan"));
		Phone.choose("Menu", 0);
		Phone.choose("Menu", 1);
		Phone.choose("Zapisane", 0);
		assertEquals("nowsza", ((TextBox) Phone.current()).getString());
		Phone.press("Opcje");
		// Option 1 on a saved message deletes that record, leaving only the older one from Ola.
		Phone.choose("Opcje", 1);
		assertEquals("Ola", ((List) Phone.screen("Zapisane")).getString(0));
		assertEquals("starsza", ((MessageEntry) Phone.midlet.savedMessageVector.elementAt(0)).getText());
	}

	@Test
	public void czasShowsTheOpenMessagesDate() throws Exception {
		Phone.startAs("ala");
		openReceived("ola", "ktora godzina");
		// Option 0 shows an alert holding the date of the open message, the first entry of
		// messageVector.
		Phone.choose("Opcje", 0);
		assertEquals(((MessageEntry) Phone.midlet.messageVector.elementAt(0)).getStringDate(),
				((Alert) Phone.current()).getString());
	}

	@Test
	public void replyToASavedMessageGoesToItsSender() throws Exception {
		Phone.startAs("ala");
		openReceived("jan", "zapisz mnie");
		Phone.choose("Opcje", 4);
		// After the restart, the reply can only take jan's address from the saved record.
		Phone.startAs("ala");
		Phone.choose("Menu", 0);
		Phone.choose("Menu", 1);
		Phone.choose("Zapisane", 0);
		Phone.press("Opcje");
		// Option 2 replies, and Wybierz 0 goes on to the text screen.
		Phone.choose("Opcje", 2);
		Phone.choose("Wybierz", 0);
		SendTest.write("odpowiedz");
		Phone.awaitPeer(Phone.peer("jan"), "11\tala@tlen.pl\todpowiedz");
	}

	@Test
	public void wybierzOnAnEmptyReceivedOrSavedListKeepsTheList() throws Exception {
		Phone.startAs("ala");
		Phone.midlet.writeMessageToMemory(new MessageEntry("jedyna", "Ola"));
		Phone.midlet.readMessagesFromMemory();
		// Emptying the store through the list index leaves both lists empty below.
		while (Phone.midlet.savedMessageVector.size() > 0)
			Phone.midlet.deleteMessageFromMemory(0);
		Phone.choose("Menu", 0);
		Phone.choose("Menu", 0);
		Phone.press("Wybierz");
		Phone.press("Wroc");
		Phone.choose("Menu", 1);
		Phone.press("Wybierz");
		assertEquals("Zapisane", Phone.current().getTitle());
	}

	@Test
	public void leftForwardLeavesTheNextSendFlowAsUsual() throws Exception {
		// A normal send after an abandoned forward must reach its own next screen, which Wroc
		// leaves back to Do.
		forward("nie przekazuj", 0);
		Phone.press("Wroc");
		Phone.press("Wroc");
		Phone.choose("Menu", 1);
		Phone.choose("Wyslij", 0);
		Phone.tick("Do", "Wybierz", 0);
		Phone.press("Wroc");
		Phone.screen("Do");
	}

	@Test
	public void forwardToATypedAddressReachesThatAccount() throws Exception {
		// Choice 2 of the forward opens Do kogo, where the typed login becomes the address.
		forward("przekaz dalej", 2);
		((TextField) ((Form) Phone.screen("Do kogo")).get(1)).setString("jan");
		Phone.press("Wyslij");
		assertTrue(Phone.awaitPeer(Phone.peer("jan"), "11\tala@tlen.pl\tprzekaz dalej").length() > 0);
	}
}
