/*
 * Runs one automated CoreWarServerGame round over a fighters directory that holds only the Imp and
 * a single-DAT warrior, then reads back the lines added to each warrior's statistics file. The
 * real fighters directory is moved aside for the run and moved back in the finally block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class CoreWarServerGameTest {

	@Test
	public void automatedFightCountsTheImpsWinOverADatWarrior() throws Exception {
		File fighters = new File("../fighters");
		File aside = new File("../fighters-aside");
		Files.move(fighters.toPath(), aside.toPath());
		try {
			fighters.mkdir();
			Files.copy(new File(aside, "imp.red").toPath(), new File(fighters, "imp.red").toPath());
			// p.red is part of imp.red's name, and both are part of chimp.red's
			Files.write(new File(fighters, "p.red").toPath(), "DAT #0, #0\n".getBytes());
			new File("../stats").mkdir();
			// The chimp.red line must stay first and unchanged, and p.red must get a line of its
			// own after it.
			Files.write(new File("../stats/imp.red.stat").toPath(), "chimp.red\t4\t0\t0\t900\n".getBytes());
			new File("../stats/p.red.stat").delete();

			// a seed whose two picks differ
			long seed = 0;
			Random probe;
			// Seeds are tried from 1 upward until two consecutive nextInt(2) draws differ.
			do {
				probe = new Random(++seed);
			} while (probe.nextInt(2) == probe.nextInt(2));
			CoreWarServerGame game = new CoreWarServerGame(0);
			// the core size comes out as the lowest draw
			game.random = new Random(seed) {
				boolean sizeDrawn;

				@Override
				public int nextInt(int bound) {
					// Only the first draw is forced to 0. Every later draw comes from the seeded
					// stream chosen above.
					if (sizeDrawn) {
						return super.nextInt(bound);
					}
					sizeDrawn = true;
					return 0;
				}
			};
			game.run();

			List<String> impStats = Files.readAllLines(new File("../stats/imp.red.stat").toPath());
			List<String> datStats = Files.readAllLines(new File("../stats/p.red.stat").toPath());
			assertEquals(2, impStats.size());
			assertEquals("chimp.red\t4\t0\t0\t900", impStats.get(0));
			assertTrue(impStats.get(1), impStats.get(1).matches("p\\.red\t1\t0\t0\t[1-9]\\d*"));
			// The DAT warrior's file gets the mirrored line: 0, 1, 0, with the same last column as
			// the Imp's line.
			assertEquals("imp.red\t0\t1\t0\t" + impStats.get(1).split("\t")[4], datStats.get(0));
		} finally {
			for (File file : fighters.listFiles()) {
				file.delete();
			}
			fighters.delete();
			Files.move(aside.toPath(), fighters.toPath());
		}
	}
}
