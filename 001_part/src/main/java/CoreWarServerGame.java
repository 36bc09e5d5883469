/*
 * Runs one complete automated two-warrior fight each time the Timer fires. It picks a random arena
 * size and two random files from ../fighters, parses them, and builds a CU. It places the warriors
 * at random non-overlapping offsets, writes them in, and fills their FIFOs with the placement plus
 * the parsed start offset. It then wraps every field into the arena, runs the fight quietly, and
 * names the winner. The result is printed as a one-line summary and added to a per-warrior
 * statistics file under ../stats.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Random;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoreWarServerGame extends TimerTask {

	int arenaSize;
	int nrOfWarriors;
	int warrior1Start = 0, warrior2Start = 0, warrior3Start = 0,
			warrior4Start = 0, warrior5Start = 0;

	Parser p1 = null;
	Parser p2 = null;
	String warrior1Name = null;
	String warrior2Name = null;
	Random random = new Random();

	PrintWriter out = new PrintWriter(System.out);
	CU controlUnit = null;

	// Unmittelbar füllen von dir.listFiles()
	File dir, warriorList[];
	public int connectionNumber;

	public CoreWarServerGame(int cCount) {
		connectionNumber = cCount;
	}

	public void run() {
		System.out
				.println("_______________________________________________________________");
		System.out.println("Connection established to auto game");

		try {
			// Warriorzahl immer 2 für parallele Spiele
			nrOfWarriors = 2;
			// Sizes are 1000..9998, the smallest core of a standard match, so randomStartpoints
			// always finds two places that do not overlap.
			arenaSize = 1000 + random.nextInt(8999);

			// Verzeichnis mit den Kriegerdateien
			dir = new File("../fighters");

			// listFiles returns null when the directory is missing; without warriors this run
			// fights nothing, and the Timer tries again in 6 s.
			warriorList = dir.listFiles();
			if (warriorList == null || warriorList.length == 0) {
				System.err.println("No warriors in ../fighters");
				return;
			}

			int warriors = warriorList.length;
			int nr1 = random.nextInt(warriors);
			warrior1Name = warriorList[nr1].getName();
			// Both picks are independent, so a file can fight itself.
			int nr2 = random.nextInt(warriors);
			warrior2Name = warriorList[nr2].getName();

			// Krieger parsen
			p1 = new Parser("../fighters/" + warrior1Name, false);
			p2 = new Parser("../fighters/" + warrior2Name, false);

			// Kampf Start vorbereiten
			controlUnit = new CU(nrOfWarriors, arenaSize, out);

			// Ermitteln der konfliktfreien zufaelligen Start Positionen
			randomStartpoints();

			// Krieger 1 in die Arena schreiben
			controlUnit.writeWarriorIntoArena(p1, warrior1Start, 1);

			// Krieger 2 in die Arena schreiben
			controlUnit.writeWarriorIntoArena(p2, warrior2Start, 2);

			// PC Startpositionen jeder Krieger befüllen
			warrior1Start = warrior1Start + p1.getWarriorStartpoint();
			// Placement offset plus the parser's entry offset gives the first program counter of
			// each warrior.
			warrior2Start = warrior2Start + p2.getWarriorStartpoint();
			// Each start PC goes into its own warrior's FIFO; only the turn order is random.
			controlUnit.randomStartOrder(warrior1Start, warrior2Start,
					warrior3Start, warrior4Start, warrior5Start, random,
					nrOfWarriors);

			// alle relativen Adressen uebersetzen
			for (int i = 0; i < arenaSize; i++) {
				// array-bounds check
				controlUnit.myRAM.arena[i].aField = controlUnit
						.addressCheck(controlUnit.myRAM.arena[i].aField);
				controlUnit.myRAM.arena[i].bField = controlUnit
						.addressCheck(controlUnit.myRAM.arena[i].bField);
			}

			System.out.printf("Starting automated Fight between %s and %s.",
					warrior1Name, warrior2Name);
			// Kampf Start
			controlUnit.start(true);

			// Wenn der result-String "winner:" ist, so Namen vom Sieger
			// anhaengen
			if (controlUnit.result.equals("winner:")) {
				// Queue IDs 1 and 2 match the player IDs passed to writeWarriorIntoArena, so the
				// remaining FIFO identifies the winning file.
				switch (controlUnit.PCList.getFirst().queueID) {
				// Krieger 1 = Gewinner
				case 1:
					controlUnit.result = controlUnit.result + warrior1Name;
					break;
				// Krieger 2 = Gewinner
				case 2:
					controlUnit.result = controlUnit.result + warrior2Name;
					break;
				}
			}

			System.out
					.printf("%n;coresize:%04d warrior1:%s warrior2:%s %s cycles:%d%n",
							arenaSize, warrior1Name, warrior2Name,
							controlUnit.result, controlUnit.counterRounds);

			String[] names = {warrior1Name,warrior2Name};
			writeStatistics(controlUnit.result, controlUnit.counterRounds,names);

		} catch (ParserException pE) {
			System.err.printf("%n%s%n", pE.getMessage());
		}

	} // run

	// Suche zufälliger Startpositionen, bis sich die Krieger nicht
	// ueberschneiden
	public void randomStartpoints() {
		warrior1Start = random.nextInt(arenaSize);
		warrior2Start = random.nextInt(arenaSize);
		// End is start plus length, the inclusive bound that warriorConflict tests.
		int warrior1End = warrior1Start + p1.getWarriorLength();
		int warrior2End = warrior2Start + p2.getWarriorLength();

		// Only warrior 2 is moved until no conflict is found, so the loop only finishes once a
		// free position comes up.
		while (controlUnit.warriorConflict(warrior1Start, warrior1End,
				warrior2Start, warrior2End)) {
			warrior2Start = random.nextInt(arenaSize);
			warrior2End = warrior2Start + p2.getWarriorLength();
		}
	}

	/**
	 * Each warrior has a file with one tab-separated line per opponent: name, won, lost, draw and
	 * total cycles. The file is copied into a .tmp file with the opponent's line updated or added,
	 * then the original is deleted and the .tmp renamed over it.
	 */
	private void writeStatistics(String result, int counterRounds,
			String[] names) {

		for (int k = 0; k < nrOfWarriors; k++) {
			try {

				boolean mkdir = (new File("../stats")).mkdir();
				if (mkdir) {
					System.out.printf("%nNew Directory %s generated.%n", "../stats");
				}

				File statFile = new File("../stats/" + names[k] + ".stat");

				if (!statFile.exists()) {
					System.out.printf("%nNew Statistic File %s generated.%n",
							statFile);
					statFile.createNewFile();
				}

				File statFileTemp = new File("../stats/" + names[k] + ".tmp");

				BufferedReader r = new BufferedReader(new FileReader(statFile));
				BufferedWriter w = new BufferedWriter(
						new FileWriter(statFileTemp));

				for (int i = 0; i < nrOfWarriors; i++) {
					boolean contains = false;
					// Infos zum Gegner, nicht zum eigenen Krieger
					if (i != k) {
						String line;
						while ((line = r.readLine()) != null) {
							// The regex captures the last four numbers of the line. After a win
							// over "imp" in 150 rounds, "imp 3 1 0 1200" becomes "imp 4 1 0 1350".
							// Only the line whose name field is the opponent's name is updated.
							if (line.startsWith(names[i] + "\t")) {
								contains = true;
								String statPatternStr = ".+\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s*";
								Pattern statPatt = Pattern
										.compile(statPatternStr);
								Matcher matcher = statPatt.matcher(line);
								int won = 0, lost = 0, draw = 0, cycl = 0;
								if (matcher.find()) {
									won = Integer.parseInt(matcher.group(1));
									lost = Integer.parseInt(matcher.group(2));
									draw = Integer.parseInt(matcher.group(3));
									cycl = Integer.parseInt(matcher.group(4));
									cycl = cycl + counterRounds;
									// The reference comparison works because CU assigns the same
									// interned literal "no-winner".
									if (result == "no-winner") {
										draw++;
									} else if (result.equals("winner:" + names[k])) {
										won++;
									} else {
										lost++;
									}

									line = names[i] + "\t" + won + "\t" + lost
											+ "\t" + draw + "\t" + cycl;
								}
							}
							// Every line is copied, updated or not, so entries for other opponents
							// are kept.
							w.write(line + "\n");
						}
						// Adds a new line with this fight's counts when the opponent had no entry
						// yet.
						if (!contains) {

							// Zähler für gewonnen = won, verloren = lost,
							// draw = draw
							int won = 0, lost = 0, draw = 0;
							if (result == "no-winner") {
								draw++;
							} else if (result.equals("winner:" + names[k])) {
								won++;
							} else {
								lost++;
							}
							line = names[i] + "\t" + won + "\t" + lost
									+ "\t" + draw + "\t" + counterRounds;
							w.write(line + "\n");
						}
					}
				}
				// Statfiles closes and deleted
				r.close();
				w.close();
				// The original must be deleted before renameTo can put the .tmp file in its place.
				statFile.delete();
				statFileTemp.renameTo(new File("../stats/" + names[k]
						+ ".stat"));

			}

			catch (IOException ioe) {
				System.out.println(ioe);
			}

		}

	}

}
