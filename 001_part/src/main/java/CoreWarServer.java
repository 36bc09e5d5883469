/*
 * Starts the server. It reads the port from the only argument, opens a ServerSocket on it, and
 * schedules an automated CoreWarServerGame on a Timer thread. It then accepts connections forever,
 * handing each socket with a running number to its own CoreWarServerThread, so automated fights
 * and client sessions run at the same time.
 */
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;

public class CoreWarServer {

	public static void main(String[] args) {

		// Serversocket fuer beliebig viele Verbindungen
		int connectionCount = 0;
		boolean user = true;

		ServerSocket s = null;

		int port = 0;
		if (args.length != 1) {
			usage();
			System.exit(0);
		} else {
			// A port that is not a number makes parseInt throw NumberFormatException, which is not
			// caught here.
			port = Integer.parseInt(args[0]);
		}
		try {

			s = new ServerSocket(port);
			System.out.println("Started... Waiting for connections from PORT: "
					+ port);

		} catch (IOException ioe) {
			System.err.println("Could not establsh connection on port: " + port
					+ ".");
			System.exit(1);
		}

		Timer timer = new Timer();
		int gameCounter = 0;
		// One CoreWarServerGame instance is reused for every run; gameCounter++ passes 0 as its
		// connection number.
		timer.schedule(new CoreWarServerGame(gameCounter++), // TimerTask
				1 * 1000, // 1000 Millisek. = 1 Sek. bis zum ersten Lauf
				6 * 1000); // danach alle 6 Sekunden
		try {
			while (user) {

				Socket connection = s.accept();

				// counter erhöhen
				connectionCount++;

				// Server Connection einem neuen Thread zuweisen
				CoreWarServerThread con = new CoreWarServerThread(connectionCount,
						connection);
				con.start();
			}
			// Socket schliessen
			s.close();
		}

		catch (IOException ie) {
			System.out.println(ie.toString());
			System.exit(1);
		}

	}

	private static void usage() {
		System.out.println("Usage: java Server port");
	}

}
