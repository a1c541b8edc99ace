// Stand-in for the game's network service that NETLib talks to (through com.zenravio.lib.RequestTask): a
// small Java SE HTTP server on 127.0.0.1 speaking RequestTask's tagged binary format. Not the real service: its rules are its own.
//   id 20 [I game, S uuid, S name]  -> serves file <folder>/<name>: [B bytes, S uuid] (empty uuid gets a new one)
//   id 30 [I game, S uuid, I score, S name, S info1, S info2] -> verified uuids only; keeps the best score, [I rank]
//   id 31 [I game, S uuid]          -> [S ranking text], one line per entry
//   verify(smsText): the last 98789-separated field of a verify SMS is a uuid, marked verified
//   owing rule: a score of PAID_SCORE or more is a paid entry; the uuid then owes OWED yuan, and every
//   request of it answers "金额不足，差N元" (nothing here takes the money: a new uuid starts clean)
// Start: java -cp stubs.jar gameservice.GameServer [port] [folder]   (port 0 = any free port; the port is printed)
// Console lines "verify <sms text or uuid>" verify a uuid by hand.
package gameservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

public class GameServer implements HttpHandler {
	public static final int PAID_SCORE = 10000, OWED = 2;

	private final HttpServer server;
	private final File folder;
	private final Set<String> verified = new HashSet<String>();
	private final Map<String, Integer> owed = new HashMap<String, Integer>();
	/** game id -> uuid -> {score, name, info1, info2} */
	private final Map<Integer, Map<String, Object[]>> scores = new HashMap<Integer, Map<String, Object[]>>();
	private final Random random = new Random();

	public GameServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void verify(String smsText) {
		String[] fields = smsText.split("98789", -1);
		verified.add(fields[fields.length - 1].trim());
	}

	public void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		try {
			DataInputStream in = new DataInputStream(exchange.getRequestBody());
			int id = in.readInt();
			Object[] params = new Object[in.readByte()];
			for (int i = 0; i < params.length; i++) {
				params[i] = readValue(in);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			Object[] answer;
			synchronized (this) {
				answer = serve(id, params);
			}
			out.writeInt((Integer) answer[0]);
			out.writeUTF((String) answer[1]);
			out.writeByte(answer.length - 2);
			for (int i = 2; i < answer.length; i++) {
				writeValue(out, answer[i]);
			}
			body = bytes.toByteArray();
			exchange.sendResponseHeaders(200, body.length);
		} catch (IOException e) {
			body = new byte[0];
			exchange.sendResponseHeaders(400, -1);
		}
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	/** {Integer status, String message, results...} */
	private Object[] serve(int id, Object[] p) throws IOException {
		String uuid = (String) p[1];
		Integer debt = owed.get(uuid);
		if (debt != null) {
			return new Object[] { 3, "金额不足，差" + debt + "元" };
		}
		Map<String, Object[]> game = scores.get(p[0]);
		if (game == null) {
			scores.put((Integer) p[0], game = new HashMap<String, Object[]>());
		}
		if (id == 20) {
			File file = new File(folder, (String) p[2]);
			if (!file.isFile()) {
				return new Object[] { 1, "资源不存在：" + p[2] };
			}
			if (uuid.length() == 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 16; i++) {
					sb.append(random.nextInt(9));
				}
				uuid = sb.toString();
			}
			return new Object[] { 0, "", Files.readAllBytes(file.toPath()), uuid };
		}
		if (id == 30) {
			if (!verified.contains(uuid)) {
				return new Object[] { 2, "上传失败（未验证）" };
			}
			int score = (Integer) p[2];
			if (score >= PAID_SCORE) {
				owed.put(uuid, OWED);
				return new Object[] { 3, "金额不足，差" + OWED + "元" };
			}
			Object[] best = game.get(uuid);
			if (best == null || (Integer) best[0] < score) {
				game.put(uuid, new Object[] { score, p[3], p[4], p[5] });
			}
			return new Object[] { 0, "", ranking(game).indexOf(game.get(uuid)) + 1 };
		}
		if (id == 31) {
			StringBuilder sb = new StringBuilder();
			List<Object[]> list = ranking(game);
			for (int i = 0; i < list.size(); i++) {
				sb.append(i + 1).append(". ").append(list.get(i)[1]).append(' ').append(list.get(i)[0]).append('\n');
			}
			return new Object[] { 0, "", sb.toString() };
		}
		return new Object[] { 4, "未知请求 " + id };
	}

	private static List<Object[]> ranking(Map<String, Object[]> game) {
		List<Object[]> list = new ArrayList<Object[]>(game.values());
		Collections.sort(list, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return (Integer) b[0] - (Integer) a[0];
			}
		});
		return list;
	}

	private static Object readValue(DataInputStream in) throws IOException {
		int tag = in.readByte();
		if (tag == 'I') {
			return in.readInt();
		}
		if (tag == 'S') {
			return in.readUTF();
		}
		throw new IOException("tag " + tag);
	}

	private static void writeValue(DataOutputStream out, Object v) throws IOException {
		if (v instanceof Integer) {
			out.writeByte('I');
			out.writeInt((Integer) v);
		} else if (v instanceof String) {
			out.writeByte('S');
			out.writeUTF((String) v);
		} else {
			out.writeByte('B');
			out.writeInt(((byte[]) v).length);
			out.write((byte[]) v);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("gameservice.port", "0"));
		File folder = new File(args.length > 1 ? args[1] : System.getProperty("gameservice.folder", "."));
		GameServer server = new GameServer(port, folder);
		System.out.println("game service on http://127.0.0.1:" + server.getPort() + "/ serving " + folder.getAbsolutePath());
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = console.readLine()) != null;) {
			if (line.startsWith("verify ")) {
				server.verify(line.substring(7));
				System.out.println("verified " + line.substring(7));
			}
		}
	}
}
