/*
 * Stand-in for the chat gateway that the client talks to (BaseMIDlet's default address), which
 * can't be had here. It speaks the protocol as WriterListener speaks it: GET /0 with X-UL/X-UP
 * logs in and answers a type 99 packet with the session id; each poll with X-SID sends the
 * client's packets in X-D and gets back the packets queued for that user. Accounts and rosters
 * come from a data file (stubs/gateway/accounts.txt). Start: java stubs/gateway/ChatGateway.java [port] [accounts file]
 */
package gateway;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ChatGateway {
	static class Account {
		String login, password, jid, code = "7", desc = "", sid;
		List<String[]> roster = new ArrayList<>();
		StringBuilder queue = new StringBuilder();
	}

	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, Account> sessions = new LinkedHashMap<>();
	int sessionCount;

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
				args.length > 1 ? args[1] : "stubs/gateway/accounts.txt");
		System.out.println("chat gateway stand-in on port " + server.getAddress().getPort());
	}

	/** Starts the server on this port (0 takes a free one) with the accounts of this file. */
	public static HttpServer start(int port, String accountsFile) throws IOException {
		ChatGateway gateway = new ChatGateway();
		gateway.read(accountsFile);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", gateway::handle);
		server.start();
		return server;
	}

	void read(String file) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		Account account = null;
		for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith("#") || line.trim().isEmpty())
				continue;
			if (line.startsWith("\t")) {
				String[] entry = (line.trim() + "|").split("\\|", -1);
				account.roster.add(new String[] { entry[0], entry[1], entry[2], entry[3].isEmpty() ? " " : entry[3] });
			} else {
				account = new Account();
				String[] fields = line.trim().split("\\s+");
				account.login = fields[0];
				account.password = fields[1];
				account.jid = fields[0] + "@tlen.pl";
				accounts.put(account.jid, account);
			}
		}
		in.close();
	}

	synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String sid = exchange.getRequestHeaders().getFirst("X-SID");
		Account account;
		String answer = "";
		if (path.equals("/0")) {
			String login = exchange.getRequestHeaders().getFirst("X-UL");
			account = accounts.get(login + "@tlen.pl");
			if (account != null && account.password.equals(exchange.getRequestHeaders().getFirst("X-UP"))) {
				if (account.sid != null)
					sessions.remove(account.sid);
				account.sid = "s" + (++sessionCount) + "x" + Long.toHexString(System.nanoTime());
				sessions.put(account.sid, account);
				setPresence(account, "1", "");
				answer = packet("99", account.sid);
			} else
				account = null;
		} else {
			account = sid == null ? null : sessions.get(sid);
			if (account != null) {
				StringBuilder replies = new StringBuilder();
				String data = exchange.getRequestHeaders().getFirst("X-D");
				if (data != null)
					act(account, data, replies);
				answer = replies.append(account.queue).toString();
				account.queue.setLength(0);
			}
		}
		int status = account == null ? 403 : 200;
		System.out.println(exchange.getRequestMethod() + " " + path + " " + (account == null ? "-" : account.jid)
				+ " " + status + " X-D=" + exchange.getRequestHeaders().getFirst("X-D") + " -> " + answer.length() + " chars");
		byte[] body = answer.getBytes("ISO-8859-1");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Acts on the packets LEN\tTYPE\tPAYLOAD of X-D, up to the closing 0. */
	void act(Account from, String data, StringBuilder replies) {
		// The tabs may reach here as spaces; the encoded payloads hold neither.
		data = data.replace(' ', '\t');
		int at = 0;
		while (true) {
			while (at < data.length() && data.charAt(at) == '\t')
				at++;
			int tab = data.indexOf('\t', at);
			if (tab < 0)
				return;
			int length = Integer.parseInt(data.substring(at, tab));
			if (length == 0)
				return;
			String packet = data.substring(tab + 1, tab + 1 + length);
			at = tab + 1 + length;
			int typeEnd = packet.indexOf('\t');
			String type = packet.substring(0, typeEnd);
			String payload = decode(packet.substring(typeEnd + 1));
			String[] fields = payload.split("\t", 2);
			if (type.equals("30")) {
				StringBuilder list = new StringBuilder();
				for (String[] entry : from.roster)
					list.append(String.join("\t", entry)).append('\t');
				replies.append(packet("30", list.toString()));
				for (String[] entry : from.roster) {
					Account contact = accounts.get(entry[0]);
					boolean on = contact != null && contact.sid != null;
					replies.append(packet("4", entry[0] + "\t" + (on ? contact.code : "7") + "\t" + (on ? contact.desc : "")));
				}
			} else if (type.equals("11")) {
				Account to = accounts.get(fields[0].toLowerCase());
				if (to != null)
					to.queue.append(packet("11", from.jid + "\t" + (fields.length > 1 ? fields[1] : "")));
			} else if (type.equals("4")) {
				setPresence(from, fields[0], fields.length > 1 ? fields[1] : "");
			} else if (type.equals("5")) {
				sessions.remove(from.sid);
				from.sid = null;
				setPresence(from, "7", payload);
			}
		}
	}

	/** Stores the presence and tells every logged-in user whose roster holds this account. */
	void setPresence(Account account, String code, String desc) {
		account.code = code;
		account.desc = desc;
		for (Account other : sessions.values())
			for (String[] entry : other.roster)
				if (entry[0].equalsIgnoreCase(account.jid))
					other.queue.append(packet("4", account.jid + "\t" + code + "\t" + desc));
	}

	static String packet(String type, String payload) {
		String packet = type + "\t" + payload;
		return packet.length() + "\t" + packet;
	}

	/** Percent-decoding as the client's EnCodeStr encodes: %XX bytes of UTF-8, + a space. */
	static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}
}
