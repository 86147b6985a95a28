/*
 * Checks the recipient pickers against the rosters of the accounts file. Each contact carries a
 * presence mark that changes when a presence packet arrives, and groups are listed by name. A
 * pause followed by a resume keeps the menu, the contacts and the templates.
 */
package com.velnotra.tlen;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class ContactsTest {
	@Test
	public void contactListShowsTheRosterWithPresenceMarksAndGroupsKeptUpToDate() throws Exception {
		Phone.start();
		String ala = Phone.peer("ala");
		Phone.login("ola", "ola123");
		Phone.screen("Menu");
		Phone.choose("Menu", 1);
		Phone.choose("Wyslij", 0);
		ChoiceGroup contacts = (ChoiceGroup) ((Form) Phone.screen("Do")).get(0);
		assertEquals("+ Ala|- Jan", Phone.items(contacts));
		// The gateway queues ala's type 4 packet with code 2 to every logged-in account whose
		// roster holds ala, so ola's mark for Ala turns from + to ~.
		Phone.poll(ala, "4", "2\tzaraz");
		Phone.await(() -> Phone.items(contacts).equals("~ Ala|- Jan"));
		Phone.press("Wroc");
		Phone.choose("Wyslij", 1);
		assertEquals("Bez grupy|Znajomi", Phone.items((ChoiceGroup) ((Form) Phone.screen("Do grupy")).get(0)));
	}

	@Test
	public void resumeAfterAPauseKeepsTheMenuContactsAndTemplates() throws Exception {
		Phone.startAs("ala");
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		// Pause and resume happen in place, so the logged-in screens must survive without a new
		// login.
		access.pauseApp();
		access.startApp();
		Thread.sleep(300); // a screen set on resume shows on the emulator's event thread
		Phone.choose("Menu", 1);
		Phone.choose("Wyslij", 0);
		assertEquals("- Jan|+ Ola", Phone.items((ChoiceGroup) ((Form) Phone.screen("Do")).get(0)));
		Phone.tick("Do", "Wybierz", 0);
		Phone.choose("Wybierz", 1);
		assertEquals(5, ((ChoiceGroup) ((Form) Phone.screen("Szablon")).get(0)).size());
	}
}
