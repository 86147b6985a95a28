package com.velnotra.tlen;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.velnotra.tlen.BasicSkin.BasicSkin;

/** Test helper: runs the MIDlet in MicroEmulator headless in this JVM and presses its soft keys. */
public class Phone {
	public static BasicSkin midlet;

	/** Starts the MIDlet with a JAD whose Tlen-Address is the given address. */
	public static BasicSkin start(String address) throws Exception {
		File jad = File.createTempFile("BasicSkin", ".jad");
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: BasicSkin, , " + BasicSkin.class.getName() + "\nMIDlet-Name: BasicSkin\n"
				+ "MIDlet-Vendor: velnotra\nMIDlet-Version: 1.0\nTlen-Address: " + address + "\n");
		w.close();
		final String[] args = { "--propertiesjad", jad.getPath(), "--rms", "memory", "--appclassloader", "system",
				BasicSkin.class.getName() };
		Thread t = new Thread(() -> Headless.main(args));
		t.setDaemon(true);
		t.start();
		await(() -> MIDletBridge.getMIDletAccess() != null && current() != null);
		midlet = (BasicSkin) MIDletBridge.getMIDletAccess().midlet;
		return midlet;
	}

	public static Displayable current() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	/** Waits until the screen titled so is current, hurrying the poll thread. */
	public static Displayable screen(String title) throws Exception {
		await(() -> current() != null && title.equals(current().getTitle()));
		return current();
	}

	/** Presses the soft key with this label on the current screen. */
	public static void press(String label) throws Exception {
		Displayable d = current();
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands = (Vector) m.invoke(d);
		for (Object c : commands)
			if (label.equals(((Command) c).getLabel())) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) c, d);
				return;
			}
		fail("no soft key " + label + " on " + d.getTitle());
	}

	/** Picks an item of the list titled so, then presses Wybierz. */
	public static void choose(String title, int index) throws Exception {
		((List) screen(title)).setSelectedIndex(index, true);
		press("Wybierz");
	}

	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150; i++) {
			if (condition.call())
				return;
			if (midlet != null && midlet.wl != null)
				midlet.wl.interrupt();
			Thread.sleep(200);
		}
		fail("timed out; current screen " + (current() == null ? null : current().getTitle()));
	}
}
