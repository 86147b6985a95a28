/*
 * Feeds WriterListener a body of length-prefixed packets, the way a gateway poll returns them. It
 * then checks what listen puts into the MIDlet's roster, presence and inbox, and how queue encodes
 * outgoing packets into outbuff.
 */
package com.velnotra.tlen.connection;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import com.velnotra.tlen.Phone;

public class WriterListenerTest {
	static String packet(String type, String payload) {
		String packet = type + "\t" + payload;
		return packet.length() + "\t" + packet;
	}

	@Test
	public void bodyWithSeveralPacketsFillsRosterPresenceAndMessages() throws Exception {
		BaseMIDlet midlet = Phone.start();
		WriterListener wl = new WriterListener(midlet, "");
		String body = packet("30", "ola@tlen.pl\tOla\tboth\tZnajomi\tjan@tlen.pl\t \tboth\t \t")
				+ packet("4", "ola@tlen.pl/dom\t2\tzaraz wracam") + packet("11", "obcy@tlen.pl\tkim jestes")
				+ packet("10", "ola@tlen.pl\tczesc");
		// jan's blank name and group come as a single space. The unknown sender of the type 11
		// packet is added under the notsubscribed group.
		wl.in = new ByteArrayInputStream(body.getBytes("ISO-8859-1"));
		wl.listen();
		assertEquals("jan@tlen.pl|obcy@tlen.pl|Ola", EntriesTest.names(midlet.roster));
		assertEquals("Bez grupy|notsubscribed|Znajomi", EntriesTest.names(midlet.roster.groupVector));
		// The /dom resource on the presence packet is dropped when matching ola.
		RosterEntry ola = midlet.roster.getRosterEntry("ola@tlen.pl");
		assertEquals(2, ola.getPresence());
		assertEquals("zaraz wracam", ola.getDesc());
		assertEquals("Ola czesc|obcy@tlen.pl kim jestes", messages(midlet));
	}

	static String messages(BaseMIDlet midlet) {
		MessageEntry first = (MessageEntry) midlet.messageVector.elementAt(0);
		MessageEntry second = (MessageEntry) midlet.messageVector.elementAt(1);
		return first.getFrom() + " " + first.getText() + "|" + second.getFrom() + " " + second.getText();
	}

	@Test
	public void queuedPacketsArePercentEncodedAndCounted() {
		WriterListener wl = new WriterListener(null, "");
		wl.queue((short) 11, "ola@tlen.pl\tza 5 min!");
		wl.queue((short) 30, " ");
		// 32 counts 11, a tab and the 29-character payload; letters and digits stay, a space
		// becomes +, and other bytes become lowercase %xx.
		assertEquals("32\t11\tola%40tlen%2epl%09za+5+min%21" + "4\t30\t+", wl.outbuff.toString());
		// Each of these non-ASCII letters goes out as its two UTF-8 bytes.
		assertEquals("%c5%bc%c3%b3%c5%82w", wl.EnCodeStr("\u017c\u00f3\u0142w"));
	}
}
