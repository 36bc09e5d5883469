/*
 * Runs Main's command-line matches in process, with standard input and output replaced by strings.
 * The argument checks, which print and stop, run in a child JVM instead. The input gives the mode
 * line and any CONTINUENEXTSTEP lines, and most checks compare the last output line, which is the
 * match summary.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	String dat;
	/**
	 * The path is relative, so the tests expect the fighters directory next to the working
	 * directory.
	 */
	String imp = "../fighters/imp.red";

	@Before
	public void writeDatWarrior() throws IOException {
		File file = folder.newFile("dat.red");
		Files.write(file.toPath(), "DAT #0, #0\n".getBytes());
		dat = file.getPath();
	}

	/** Runs a match as the command line does, with the given lines on its standard input. */
	static String match(String input, String... args) {
		return match(new Main(), input, args);
	}

	static String match(Main main, String input, String... args) {
		StringWriter out = new StringWriter();
		main.in = new BufferedReader(new StringReader(input));
		main.out = new PrintWriter(out, true);
		main.start(args);
		return out.toString();
	}

	static String summary(String output) {
		String[] lines = output.trim().split("\n");
		// trim drops the trailing newlines, so the last element is the last non-blank line.
		return lines[lines.length - 1];
	}

	@Test
	public void matchRunsInAutomaticModeToItsSummary() {
		String output = match("MODUS=AUTOMATIC\n", dat, imp);
		assertTrue(output.contains("END-OUTPUT-CONTENT-OF-ARENA"));
		assertTrue(summary(output), summary(output).matches(
				"coresize:8192 warrior1:dat.red warrior2:imp.red winner:imp.red      cycles: [1-9]\\d*"));
	}

	@Test
	public void standardMatchMovesWarriorOneFirstAndNamesTheWinner() {
		String steps = "MODUS=STEPBYSTEP\nCONTINUENEXTSTEP\nCONTINUENEXTSTEP\n";
		// Warrior 1 is the DAT and the Imp is placed at 500 in a 2000-cell core; the Imp wins in
		// cycle 1.
		String output = match(steps, "-std", "-s", "2000", "-F", "500", dat, imp);
		assertEquals("coresize:2000 warrior1:dat.red warrior2:imp.red winner:imp.red      cycles: 1", summary(output));
		// DAT runs, the Imp runs, then the final frame
		assertEquals(3, output.split("END-OUTPUT-CONTENT-OF-ARENA").length - 1);

		// With the Imp as warrior 1 the same match ends in cycle 2, both with and without -s and
		// -F.
		assertEquals("coresize:2000 warrior1:imp.red warrior2:dat.red winner:imp.red      cycles: 2",
				summary(match("MODUS=AUTOMATIC\n", "-std", "-s", "2000", imp, dat)));
		assertEquals("coresize:8192 warrior1:dat.red warrior2:imp.red winner:imp.red      cycles: 1",
				summary(match("MODUS=AUTOMATIC\n", "-std", "-F", "500", dat, imp)));
		assertEquals("coresize:8192 warrior1:imp.red warrior2:dat.red winner:imp.red      cycles: 2",
				summary(match("MODUS=AUTOMATIC\n", "-std", imp, dat)));

		// the farthest random start still holds warrior 2 inside the core
		Main farthest = new Main();
		farthest.random = new Random() {
			@Override
			public int nextInt(int bound) {
				// Returning bound minus one forces the largest random start, and the Imp's cell
				// then shows at 1999, the last address of a 2000-cell core.
				return bound - 1;
			}
		};
		assertTrue(match(farthest, "MODUS=AUTOMATIC\n", "-std", "-s", "2000", dat, imp).contains("\n1999 MOV 0,1\n"));
	}

	static String run(String... args) throws Exception {
		Process main = CoreWarServerTest.java(args);
		// Closing the child's input gives it end of input at once, so any read of standard input
		// returns instead of waiting.
		main.getOutputStream().close();
		StringBuilder output = new StringBuilder();
		BufferedReader in = new BufferedReader(new InputStreamReader(main.getInputStream()));
		// Reading stops at end of output or once about 2000 characters are collected, and the
		// child is then destroyed, so even a run that keeps printing ends.
		for (String line = in.readLine(); line != null && output.length() < 2000; line = in.readLine()) {
			output.append(line).append('\n');
		}
		main.destroy();
		return output.toString();
	}

	@Test
	public void argumentChecksPrintTheirMessages() throws Exception {
		assertTrue(run("Main", imp).startsWith("Please do the input like this:\n"
				+ "java -jar team12.jar -std -s coresize -F PosWarrior2 warrior1 warrior2"));
		// Each bad argument gives one message line: a core size above 9999 here, a -F start past
		// the core next, then a core below 1000.
		assertEquals("The maximal core size is 9999\n", run("Main", "-std", "-s", "10000", dat, imp));
		assertEquals("Wrong startpoint, mustn't be bigger than core size.\n",
				run("Main", "-std", "-s", "2000", "-F", "2001", dat, imp));
		assertEquals("Core is too small for the warriors, has to be at least 1000\n",
				run("Main", "-std", "-s", "900", dat, imp));
		// A file that does not end in .red still prints a frame showing the error and a DAT 0, 0
		// cell.
		assertTrue(run("Main", "warrior.txt", imp).startsWith("\nParser can't read files of another type than '.red'!\n\n"
				+ "coresize: 8192     warrior1:none     warrior2:none     pos:0000     error     cycles: 0\n0000 DAT 0, 0"));
	}
}
