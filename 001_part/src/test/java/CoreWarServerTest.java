/*
 * Starts CoreWarServer in a JVM of its own and checks its first output line, once for a free port
 * and once for the usage message.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.Test;

public class CoreWarServerTest {

	/** Runs a class of this module as its user does, in a java process of its own. */
	static Process java(String... args) throws IOException {
		String[] command = new String[args.length + 3];
		// Uses the running JVM's java binary and class path, so the child loads the same compiled
		// classes.
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, command, 3, args.length);
		// Standard error is merged into the output stream, so a single reader sees both.
		return new ProcessBuilder(command).redirectErrorStream(true).start();
	}

	@Test
	public void startsOnThePortOrPrintsTheUsage() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			// The socket is closed at once, leaving the port free for the server to bind.
			port = free.getLocalPort();
		}
		Process server = java("CoreWarServer", Integer.toString(port));
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			assertEquals("Started... Waiting for connections from PORT: " + port, out.readLine());
		} finally {
			server.destroy();
		}

		Process usage = java("CoreWarServer", "1", "2");
		assertEquals("Usage: java Server port",
				new BufferedReader(new InputStreamReader(usage.getInputStream())).readLine());
		// Two arguments print the usage line, and the process exits with status 0.
		assertEquals(0, usage.waitFor());
	}
}
