/*
 * Unit checks on the connection entries. A Roster keeps its entries sorted by name, gathers them
 * into named groups that hold the same entry objects, and finds entries by bare jid. A
 * MessageEntry survives a round trip through its byte form.
 */
package com.velnotra.tlen.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;

public class EntriesTest {
	/**
	 * Reads both GroupEntry and RosterEntry names, so one helper serves the roster and its
	 * groupVector.
	 */
	static String names(Vector entries) {
		String s = "";
		for (int i = 0; i < entries.size(); i++) {
			Object e = entries.elementAt(i);
			s += (i > 0 ? "|" : "") + (e instanceof GroupEntry ? ((GroupEntry) e).getName() : ((RosterEntry) e).getName());
		}
		return s;
	}

	@Test
	public void rosterKeepsNameOrderAndGroupsShareTheEntries() {
		Roster roster = new Roster(null);
		String[][] contacts = { { "ola@tlen.pl", "Ola", "Znajomi" }, { "jan@tlen.pl", "jan", "Praca" },
				{ "ewa@tlen.pl", "Ewa", "Znajomi" }, { "zenek@tlen.pl", "Zenek", "Bez grupy" }, { "ada@tlen.pl", "Ada", "Praca" } };
		for (String[] c : contacts) {
			RosterEntry entry = new RosterEntry(c[0], c[1], "both", c[2]);
			roster.addRosterEntry(entry);
			roster.addGroupElement(entry);
		}
		// Sorting ignores case, so jan falls between Ewa and Ola.
		assertEquals("Ada|Ewa|jan|Ola|Zenek", names(roster));
		assertEquals("Bez grupy|Praca|Znajomi", names(roster.groupVector));
		GroupEntry friends = (GroupEntry) roster.groupVector.elementAt(2);
		// A group keeps its entries in the order they were added, Ola before Ewa. Roster index 3
		// is Ola, the very object the group holds.
		assertEquals("Ola|Ewa", names(friends.getRoster()));
		assertSame(roster.elementAt(3), friends.getRosterEntry(0));
	}

	@Test
	public void rosterLookupByJidIgnoresTheResource() {
		Roster roster = new Roster(null);
		roster.addRosterEntry(new RosterEntry("ola@tlen.pl", "Ola", "both", "Znajomi"));
		// The part after / is dropped, but a longer domain is no match.
		assertEquals("Ola", roster.getRosterEntry("ola@tlen.pl/telefon").getName());
		assertNull(roster.getRosterEntry("ola@tlen.pl.com"));
	}

	@Test
	public void messageBytesRoundTripThroughALargerBuffer() {
		String text = "";
		for (int i = 0; i < 30; i++)
			text += "wiadomosc" + i % 10;
		byte[] bytes = new MessageEntry(text, "ola@tlen.pl").getBytes();
		// Thirty ten-character chunks make 300 characters, which is hex 012c in bytes 12 to 15.
		assertEquals("012c", new String(bytes, 12, 4));
		byte[] buffer = new byte[2 * bytes.length];
		System.arraycopy(bytes, 0, buffer, 0, bytes.length);
		// The buffer is twice as long, so reading must stop at the stored length and not at the
		// array end.
		MessageEntry back = MessageEntry.readFromBytes(buffer);
		assertEquals("ola@tlen.pl", back.getFrom());
		assertEquals(text, back.getText());
	}
}
