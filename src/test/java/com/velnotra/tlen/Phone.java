package com.velnotra.tlen;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

import com.velnotra.tlen.BasicSkin.BasicSkin;
import com.velnotra.tlen.connection.WriterListener;

import gateway.ChatGateway;

/** Test helper: runs the MIDlet in MicroEmulator headless in this JVM and presses its soft keys. */
public class Phone {
	public static BasicSkin midlet;
	public static HttpServer server;

	/**
	 * Starts the stand-in gateway and the MIDlet with a JAD that points at it; a second call starts a new
	 * MIDlet in the same emulator, as when the phone starts it again.
	 */
	public static BasicSkin start() throws Exception {
		if (midlet != null) {
			if (midlet.wl != null) {
				midlet.wl.logoutAndStop();
				midlet.wl.interrupt();
				midlet.wl.join(30000);
			}
			BasicSkin old = midlet;
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
			await(() -> MIDletBridge.getMIDletAccess().midlet != old);
		} else {
			server = ChatGateway.start(0, "stubs/gateway/accounts.txt");
			File jad = File.createTempFile("BasicSkin", ".jad");
			FileWriter w = new FileWriter(jad);
			w.write("MIDlet-1: BasicSkin, , " + BasicSkin.class.getName() + "\nMIDlet-Name: BasicSkin\n"
					+ "MIDlet-Vendor: velnotra\nMIDlet-Version: 1.0\nTlen-Address: " + address() + "\n");
			w.close();
			final String[] args = { "--propertiesjad", jad.getPath(), "--rms", "memory", "--appclassloader", "system",
					BasicSkin.class.getName() };
			Thread t = new Thread(() -> Headless.main(args));
			t.setDaemon(true);
			t.start();
			await(() -> MIDletBridge.getMIDletAccess() != null && current() != null);
		}
		midlet = (BasicSkin) MIDletBridge.getMIDletAccess().midlet;
		return midlet;
	}

	static String address() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	/** Starts the MIDlet and logs in with this stub account, up to the menu. */
	public static void startAs(String login) throws Exception {
		start();
		login(login, login + "123");
		screen("Menu");
	}

	/** Types login and password into the login form and presses Wybierz. */
	public static void login(String login, String password) throws Exception {
		Form form = (Form) screen("mobile.tlen.pl");
		((TextField) form.get(1)).setString(login);
		((TextField) form.get(3)).setString(password);
		press("Wybierz");
	}

	public static Displayable current() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	/** Waits until the screen titled so is current, dismissing alerts and hurrying the poll thread. */
	public static Displayable screen(String title) throws Exception {
		await(() -> {
			dismiss();
			return current() != null && title.equals(current().getTitle());
		});
		return current();
	}

	static void dismiss() throws Exception {
		for (int i = 0; i < 10 && current() instanceof Alert; i++) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, current());
			Thread.sleep(30);
		}
	}

	/** The items of a list or choice group, joined by "|". */
	public static String items(Choice choice) {
		String s = "";
		for (int i = 0; i < choice.size(); i++)
			s += (i > 0 ? "|" : "") + choice.getString(i);
		return s;
	}

	/** Ticks the items at these indexes in the choice group of the form titled so, then presses the soft key. */
	public static void tick(String title, String key, int... indexes) throws Exception {
		ChoiceGroup group = (ChoiceGroup) ((Form) screen(title)).get(0);
		for (int i : indexes)
			group.setSelectedIndex(i, true);
		press(key);
	}

	/** Logs in to the gateway as another account by plain HTTP, as a second phone would; returns its session id. */
	public static String peer(String login) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(address() + "/0").openConnection();
		c.setRequestProperty("X-UL", login);
		c.setRequestProperty("X-UP", login + "123");
		return body(c).split("\t")[2];
	}

	/** Polls the gateway as that session, sending one packet when type isn't null; returns the answer. */
	public static String poll(String sid, String type, String payload) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(address() + "/1").openConnection();
		c.setRequestProperty("X-SID", sid);
		if (type != null) {
			String packet = type + "\t" + new WriterListener().EnCodeStr(payload);
			c.setRequestProperty("X-D", packet.length() + "\t" + packet + "\t0");
		}
		return body(c);
	}

	/** Polls as that session until its answers hold the text; returns all answers read. */
	public static String awaitPeer(String sid, String text) throws Exception {
		StringBuilder seen = new StringBuilder();
		await(() -> seen.append(poll(sid, null, null)).indexOf(text) >= 0);
		return seen.toString();
	}

	static String body(HttpURLConnection c) throws Exception {
		if (c.getResponseCode() != 200)
			return "" + c.getResponseCode();
		InputStream in = c.getInputStream();
		return new String(in.readAllBytes(), "ISO-8859-1");
	}

	/** Presses the soft key with this label on the current screen. */
	public static void press(String label) throws Exception {
		dismiss();
		Displayable d = current();
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands = (Vector) m.invoke(d);
		for (Object c : commands)
			if (label.equals(((Command) c).getLabel())) {
				MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) c, d);
				for (int i = 0; i < 10 && current() == d; i++)
					Thread.sleep(30); // the screen changes on the emulator's event thread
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
