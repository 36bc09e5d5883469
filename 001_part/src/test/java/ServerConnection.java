/*
 * Opens a client socket and a CoreWarServerThread serving its other end, then logs in when given a
 * password. The listener only lives long enough to accept that one connection, and the thread is
 * always numbered 1.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A client's end of a loopback connection that a CoreWarServerThread serves, handed over as
 * CoreWarServer hands over an accepted socket.
 */
public class ServerConnection {

	Socket socket;
	BufferedReader in;
	PrintWriter out;

	ServerConnection(String password) throws IOException {
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The connect succeeds before accept because the backlog of 1 holds the pending
			// connection.
			socket = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
			new CoreWarServerThread(1, listener.accept()).start();
		}
		// Reads fail after 20 seconds, so a missing reply raises an exception instead of hanging
		// the test.
		socket.setSoTimeout(20000);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
		if (password != null) {
			send("team12 " + password);
			if (!in.readLine().equals("ok")) {
				throw new IOException("login refused");
			}
		}
	}

	void send(String... lines) {
		for (String line : lines) {
			out.println(line);
		}
	}

	List<String> untilLineWith(String marker) throws IOException {
		List<String> lines = new ArrayList<>();
		String line;
		do {
			line = in.readLine();
			lines.add(line);
		} while (!line.contains(marker));
		return lines;
	}

	void close() throws IOException {
		socket.close();
	}
}
