/*
 * Runs on the MIDlet's record store in the emulator's memory RMS. Saved messages read back newest
 * first, and a delete takes an index into savedMessageVector. writeLogin keeps one login, which
 * the next write replaces.
 */
package com.velnotra.tlen.connection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.velnotra.tlen.Phone;

public class RecordStoreTest {
	static String texts(BaseMIDlet midlet) {
		String s = "";
		for (int i = 0; i < midlet.savedMessageVector.size(); i++)
			s += ((MessageEntry) midlet.savedMessageVector.elementAt(i)).getText() + " ";
		return s;
	}

	@Test
	public void savedMessagesComeBackNewestFirstAndDeleteTakesTheListIndex() throws Exception {
		BaseMIDlet midlet = Phone.start();
		for (String text : new String[] { "a", "b", "c" })
			midlet.writeMessageToMemory(new MessageEntry(text, "ola@tlen.pl"));
		midlet.readMessagesFromMemory();
		assertEquals("c b a ", texts(midlet));
		// Index 1 of the newest-first list is b; the later reread shows the record itself is gone.
		midlet.deleteMessageFromMemory(1);
		assertEquals("c a ", texts(midlet));
		midlet.readMessagesFromMemory();
		assertEquals("c a ", texts(midlet));
	}

	@Test
	public void writtenLoginReplacesTheLastAndReadsBack() throws Exception {
		BaseMIDlet midlet = Phone.start();
		// The two pairs differ in length, so reading back shows whether the second write fully
		// replaces the first.
		midlet.login = "ab";
		midlet.passwd = "xyz";
		midlet.writeLogin();
		midlet.login = "kowalski";
		midlet.passwd = "p";
		midlet.writeLogin();
		midlet.login = midlet.passwd = null;
		midlet.readLogin();
		assertEquals("kowalski p", midlet.login + " " + midlet.passwd);
	}
}
