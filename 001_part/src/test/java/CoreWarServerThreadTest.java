/*
 * Exercises CoreWarServerThread's numbered commands over a loopback socket, with one logged-in
 * ServerConnection per test. Each test sends a command number and its arguments as separate lines,
 * then reads replies up to a marker line such as end or a line containing winner. The tests write
 * and read files under ../fighters and ../stats directly, so they depend on the working directory
 * and on the warriors already there, such as imp.red and dwarf.red.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CoreWarServerThreadTest {

	ServerConnection con;

	@Before
	public void login() throws IOException {
		// The constructor throws if the server does not answer ok, so every test starts logged in.
		con = new ServerConnection("PASSWORD_PLACEHOLDER");
	}

	@After
	public void close() throws IOException {
		con.close();
	}

	@Test
	public void loginRefusesAWrongPasswordAndAcceptsTheNextRightTry() throws IOException {
		ServerConnection fresh = new ServerConnection(null);
		fresh.send("team12 wrong");
		// A wrong password and an unknown user both get notOK, and the same connection can still
		// log in afterwards.
		assertEquals("notOK", fresh.in.readLine());
		fresh.send("nobody PASSWORD_PLACEHOLDER");
		assertEquals("notOK", fresh.in.readLine());
		fresh.send("team12 PASSWORD_PLACEHOLDER");
		assertEquals("ok", fresh.in.readLine());
		fresh.close();
	}

	@Test
	public void listsTheRedFilesOfFighters() throws IOException {
		// A file without the .red ending must be left out of the listing from command 1.
		Files.write(new File("../fighters/notes.txt").toPath(), "x".getBytes());
		con.send("1");
		List<String> names = con.untilLineWith("end");
		assertTrue(names.contains("imp.red"));
		assertTrue(names.contains("dwarf.red"));
		assertFalse(names.contains("notes.txt"));
		assertEquals("end", names.get(names.size() - 1));
	}

	@Test
	public void showsAWarriorsLinesAndNofileAsksNothing() throws IOException {
		// Answering command 2 with nofile prints nothing, so the second 2 is the one that returns
		// imp.red's lines followed by end.
		con.send("2", "nofile", "2", "imp.red");
		assertEquals(Arrays.asList("; the Imp: copies itself one cell ahead, forever", "        MOV 0, 1", "end"),
				con.untilLineWith("end"));
		con.send("2", "missing.red", "1");
		// A missing file gives a bare end; the trailing 1 then shows the connection still answers
		// a listing.
		assertEquals("end", con.in.readLine());
		assertTrue(con.untilLineWith("end").contains("imp.red"));
	}

	@Test
	public void uploadsThenDeletesAWarrior() throws IOException {
		// Command 4 is sent once with nofile and then again with a name and code lines up to the
		// finishedundfertig line.
		con.send("4", "nofile", "4", "upload.red", "start MOV 0, 1", "END start", "finishedundfertig");
		con.send("2", "upload.red");
		// The stored file begins with an empty line before the uploaded code.
		assertEquals(Arrays.asList("", "start MOV 0, 1", "END start", "end"), con.untilLineWith("end"));

		con.send("3", "nofiletodelete", "1");
		assertTrue(con.untilLineWith("end").contains("upload.red"));

		con.send("3", "upload.red");
		// The reply line ends with the deleted file's name.
		assertTrue(con.in.readLine().endsWith("upload.red"));
		// the server names the file before it deletes it, so look once the next reply is in
		con.send("1");
		assertFalse(con.untilLineWith("end").contains("upload.red"));
		assertFalse(new File("../fighters/upload.red").exists());
	}

	@Test
	public void listsAndReadsStatistics() throws IOException {
		new File("../stats").mkdir();
		Files.write(new File("../stats/listed.red.stat").toPath(),
				"imp.red\t3\t1\t0\t1200\ndwarf.red\t0\t2\t2\t400\n".getBytes());
		con.send("5");
		List<String> files = con.untilLineWith("end");
		assertTrue(files.contains("listed.red.stat"));

		con.send("6", "listed.red.stat");
		// Each warrior line adds a games column and a per-game average. For imp, 3+1+0 = 4 games
		// and 1200/4 = 300; for dwarf, 0+2+2 = 4 and 400/4 = 100. TOTALDATA sums the columns to 3,
		// 3, 2 and 1600 over 8 games, giving 200.
		assertEquals(Arrays.asList("WARRIORDATA:imp.red\t3\t1\t0\t1200\t4\t300",
				"WARRIORDATA:dwarf.red\t0\t2\t2\t400\t4\t100",
				"TOTALDATA:\t3\t3\t2\t1600\t8\t200", "end"), con.untilLineWith("end"));
	}

	@Test
	public void fightsARequestedMatchAndStreamsItsFrames() throws IOException {
		Files.write(new File("../fighters/dat.red").toPath(), "DAT #0, #0\n".getBytes());
		con.send("7", "1", "300", "1500", "2", "100", "imp.red", "500", "dat.red", "12", "MODUS=AUTOMATIC");
		// Arena frames stream until the summary line that contains winner.
		List<String> lines = con.untilLineWith("winner");
		assertTrue(lines.contains("END-OUTPUT-CONTENT-OF-ARENA"));
		// dat.red was given start 12, and its cell shows in a frame as 0012 DAT #0,#0.
		assertTrue(lines.contains("0012 DAT #0,#0"));
		assertTrue(lines.get(lines.size() - 1).matches(
				"coresize:1500 warrior1:dat.red warrior2:imp.red winner:imp.red      cycles: [12]"));
	}

	@Test
	public void refusedFightRunsNothingAndTheNextCommandIsAnswered() throws IOException {
		con.send("7", "50", "300", "1500", "2", "100", "imp.red", "12", "dwarf.red", "12", "MODUS=AUTOMATIC", "1");
		// imp.red and dwarf.red both start at 12, so the fight is refused, and the trailing 1 is
		// read as the next command.
		assertEquals("WarriorConflict between warrior1 und warrior2! Please choose other startpoints.", con.in.readLine());
		assertTrue(con.untilLineWith("end").contains("imp.red"));

		con.send("7", "50", "300", "1500", "3", "10", "imp.red", "1600", "dwarf.red", "900", "imp.red", "12",
				"MODUS=STEPBYSTEP", "1");
		// Three warriors, one of them with start 1600 beyond the 1500 core size, get this reply
		// instead of a fight.
		assertEquals("Your Coresize is to small.", con.in.readLine());
		assertTrue(con.untilLineWith("end").contains("imp.red"));

		con.send("7", "50", "300", "1500", "3", "100", "dwarf.red", "800", "imp.red", "0", "imp.red", "0",
				"MODUS=AUTOMATIC", "1");
		// The second and third warriors share start 0, and the reply still uses the
		// warrior1/warrior2 wording.
		assertEquals("WarriorConflict between warrior1 und warrior2! Please choose other startpoints.", con.in.readLine());
		assertTrue(con.untilLineWith("end").contains("imp.red"));

		// warrior 2 starts before warrior 1 and ends inside it
		con.send("7", "50", "300", "1500", "2", "100", "dwarf.red", "450", "imp.red", "500", "MODUS=AUTOMATIC", "1");
		assertEquals("WarriorConflict between warrior1 und warrior2! Please choose other startpoints.", con.in.readLine());
		assertTrue(con.untilLineWith("end").contains("imp.red"));
	}
}
