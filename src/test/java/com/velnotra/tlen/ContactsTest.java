package com.velnotra.tlen;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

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
		Phone.poll(ala, "4", "2\tzaraz");
		Phone.await(() -> Phone.items(contacts).equals("~ Ala|- Jan"));
		Phone.press("Wroc");
		Phone.choose("Wyslij", 1);
		assertEquals("Bez grupy|Znajomi", Phone.items((ChoiceGroup) ((Form) Phone.screen("Do grupy")).get(0)));
	}
}
