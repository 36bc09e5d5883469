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
			Files.write(new File(fighters, "dat.red").toPath(), "DAT #0, #0\n".getBytes());
			new File("../stats/imp.red.stat").delete();
			new File("../stats/dat.red.stat").delete();

			// a seed whose core holds both warriors and whose two picks differ
			long seed = 0;
			Random probe;
			do {
				probe = new Random(++seed);
			} while (probe.nextInt(9999) < 100 || probe.nextInt(2) == probe.nextInt(2));
			CoreWarServerGame game = new CoreWarServerGame(0);
			game.random = new Random(seed);
			game.run();

			List<String> impStats = Files.readAllLines(new File("../stats/imp.red.stat").toPath());
			List<String> datStats = Files.readAllLines(new File("../stats/dat.red.stat").toPath());
			assertEquals(1, impStats.size());
			assertTrue(impStats.get(0), impStats.get(0).matches("dat\\.red\t1\t0\t0\t[1-9]\\d*"));
			assertEquals("imp.red\t0\t1\t0\t" + impStats.get(0).split("\t")[4], datStats.get(0));
		} finally {
			for (File file : fighters.listFiles()) {
				file.delete();
			}
			fighters.delete();
			Files.move(aside.toPath(), fighters.toPath());
		}
	}
}
