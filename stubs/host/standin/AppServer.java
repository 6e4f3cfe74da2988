// Stand-in for the app's web server (everything under config.properties' URL_request), which can't
// be had here. It listens on this machine, reads the raw request line (the app sends unencoded JSON
// and Base64), keeps scan histories, lottery wins and feedback in memory from server-data.json and
// from what the app sends, and starts an FTP server (ftpserver-core) for uploads beside itself.
package standin;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public final class AppServer {

	private static final int PAGE_SIZE = 10;
	private static final ObjectMapper JSON = new ObjectMapper();
	private static AppServer server;

	/** The update on offer: version, force ("0" forced), updateContent, apk (the file served). */
	public final Map<String, String> update = new HashMap<String, String>();
	/** Decoded feedback, as received: the contact, a space, the text. */
	public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
	public final File ftpFolder;
	/** While set, requests are dropped unanswered, as by a server that is down. */
	public volatile boolean down;
	private final String base;
	private final JsonNode data;
	private final Map<String, List<Map<String, Object>>> scans = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, List<Map<String, Object>>> wins = new HashMap<String, List<Map<String, Object>>>();
	private int nextId = 1;

	/** Starts the server once for this process and returns it. */
	public static synchronized AppServer start() throws Exception {
		if (server == null) {
			server = new AppServer();
		}
		return server;
	}

	@SuppressWarnings("unchecked")
	private AppServer() throws Exception {
		base = ResourceBundle.getBundle("config").getString("URL_request");
		data = JSON.readTree(new File("stubs/host/server-data.json"));
		update.putAll(JSON.treeToValue(data.get("update"), Map.class));
		Iterator<Map.Entry<String, JsonNode>> it = data.get("wins").getFields();
		while (it.hasNext()) {
			Map.Entry<String, JsonNode> e = it.next();
			wins.put(e.getKey(), new ArrayList<Map<String, Object>>(JSON.treeToValue(e.getValue(), List.class)));
		}
		JsonNode ftp = data.get("ftp");
		ftpFolder = new File(ftp.get("root").getTextValue(), ftp.get("path").getTextValue());
		ftpFolder.mkdirs();
		startFtp(ftp);
		final ServerSocket socket = new ServerSocket(new URL(base).getPort());
		Thread loop = new Thread("app-server") {
			public void run() {
				while (true) {
					try {
						Socket client = socket.accept();
						try {
							if (!down) {
								answer(client);
							}
						} finally {
							client.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		loop.setDaemon(true);
		loop.start();
	}

	private void startFtp(JsonNode ftp) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(ftp.get("port").getIntValue());
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(ftp.get("user").getTextValue());
		user.setPassword(ftp.get("password").getTextValue());
		user.setHomeDirectory(new File(ftp.get("root").getTextValue()).getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		factory.createServer().start();
	}

	private void answer(Socket client) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
		String line = in.readLine();
		for (String header = line; header != null && header.length() > 0;) {
			header = in.readLine();
		}
		if (line == null) {
			return;
		}
		String target = line.substring(line.indexOf(' ') + 2, line.lastIndexOf(' '));
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : (q < 0 ? "" : target.substring(q + 1)).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && !params.containsKey(pair.substring(0, eq))) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		byte[] body;
		String status = "200 OK";
		String type = "text/plain; charset=utf-8";
		if (path.equals("index")) {
			body = text("version=" + update.get("version") + ";downurl=" + base + "apk/branozo.apk;force="
					+ update.get("force") + ";updateContent=" + update.get("updateContent"));
		} else if (path.equals("apk/branozo.apk")) {
			body = Files.readAllBytes(new File(update.get("apk")).toPath());
			type = "application/vnd.android.package-archive";
		} else if (path.equals("info")) {
			body = info(params);
			type = "text/html; charset=utf-8";
		} else if (path.equals("device")) {
			body = text(JSON.writeValueAsString(device(JSON.readTree(target.substring(target.indexOf("json=") + 5)))));
		} else if (path.equals("feedback")) {
			String content = new String(Base64.getMimeDecoder().decode(URLDecoder.decode(params.get("content"), "UTF-8")),
					StandardCharsets.UTF_8);
			if (content.length() > 0) {
				feedback.add(URLDecoder.decode(params.get("contactway"), "UTF-8") + " " + content);
			}
			body = text("{\"state\":" + (content.length() > 0) + "}");
		} else if (path.equals("config/uploadUrl.txt")) {
			JsonNode ftp = data.get("ftp");
			body = text("uploadHostName=" + new URL(base).getHost() + "\nuploadPort=" + ftp.get("port")
					+ "\nuploadUserName=" + ftp.get("user").getTextValue() + "\nuploadPassword="
					+ ftp.get("password").getTextValue() + "\nuploadPath=" + ftp.get("path").getTextValue() + "\n");
		} else {
			status = "404 Not Found";
			body = new byte[0];
		}
		OutputStream out = client.getOutputStream();
		out.write(text("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n"));
		out.write(body);
		out.flush();
	}

	/** The page about a code; scanned (type 0) and typed (type 1) codes go into the imei's history. */
	private synchronized byte[] info(Map<String, String> params) throws Exception {
		String code = URLDecoder.decode(params.get("code"), "UTF-8");
		JsonNode product = data.get("products").get(code);
		String name = product == null ? "" : product.get("name").getTextValue();
		String orgName = product == null ? "未知商品" : product.get("orgName").getTextValue();
		String type = params.get("type");
		if (type.equals("0") || type.equals("1")) {
			Map<String, Object> scan = new HashMap<String, Object>();
			scan.put("id", nextId++);
			scan.put("code", code);
			scan.put("name", name);
			scan.put("orgName", orgName);
			scan.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			scan.put("tableName", "t_scan");
			list(scans, params.get("imei")).add(0, scan);
		}
		return text("<html><body><h1>" + (product == null ? "unknown" : name) + "</h1><p>" + orgName
				+ "</p><p>" + code + "</p></body></html>");
	}

	private synchronized Map<String, Object> device(JsonNode request) {
		String opt = request.get("opt").getTextValue();
		String imei = request.get("imei").asText();
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (opt.equals("history_query")) {
			List<Map<String, Object>> all = list(request.get("type").asText().equals("2") ? wins : scans, imei);
			int start = request.get("start").asInt();
			int from = Math.min(all.size(), (start - 1) * PAGE_SIZE);
			reply.put("state", true);
			reply.put("start", start);
			reply.put("totalPage", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
			reply.put("list", new ArrayList<Map<String, Object>>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))));
		} else if (opt.equals("history_del")) {
			boolean deleted = false;
			JsonNode names = request.get("list");
			if (names != null && !names.isNull()) {
				boolean isWin = request.get("type").asText().equals("2");
				List<Map<String, Object>> rows = list(isWin ? wins : scans, imei);
				for (String name : names.getTextValue().split(isWin ? "," : "=")) {
					String id = isWin ? name : name.split(";")[0];
					for (Iterator<Map<String, Object>> it = rows.iterator(); it.hasNext();) {
						if (String.valueOf(it.next().get("id")).equals(id)) {
							it.remove();
							deleted = true;
						}
					}
				}
			}
			reply.put("state", deleted);
		} else if (opt.equals("codeapp_query")) {
			JsonNode apps = data.get("codeApps").get(request.get("id").asText());
			reply.put("state", apps != null);
			reply.put("codeApplist", apps);
		}
		return reply;
	}

	private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> lists, String imei) {
		if (!lists.containsKey(imei)) {
			lists.put(imei, new ArrayList<Map<String, Object>>());
		}
		return lists.get(imei);
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
