/*
 * Runs one match between warriors: start reads the command line, builds a Parser per warrior,
 * loads each into a CU arena, runs it and prints a one-line summary. The flow is parse options,
 * then create parsers, then write code into the arena, then shift each start by the parser's entry
 * offset, then normalize fields, then start the CU. Fields hold the shared match settings, which
 * start and randomStartpoints read and update. Output is always printed from the finally block, so
 * a parser error still yields a summary line.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Random;

public class Main {

	/**
	 * Default core size; replaced by the value after -s in a standard match.
	 */
	int arenaSize = 8192;
	int nrOfWarriors = 2;
	int maxCycles = 32000;

	int warrior1Start = 0;
	/**
	 * Load address of warrior 2; kept at 20 unless -F is given or a standard match with -s draws a
	 * random distance.
	 */
	int warrior2Start = 20;
	int warrior3Start = 0;
	int warrior4Start = 0;
	int warrior5Start = 0;

	Parser parser1 = null;
	Parser parser2 = null;
	Parser parser3 = null;
	Parser parser4 = null;
	Parser parser5 = null;

	String warrior1Name = null;
	String warrior2Name = null;
	String warrior3Name = null;
	String warrior4Name = null;
	String warrior5Name = null;
	boolean standard = false;

	Random random = new Random();
	CU controlUnit = null;

	public int speed = 50;

	public static void main(String[] args) {
		Main main = new Main();
		main.start(args);
	}

	PrintWriter out = new PrintWriter(new BufferedWriter(
			new OutputStreamWriter(System.out)), true);
	PrintWriter outHelp = new PrintWriter(new BufferedWriter(
			new OutputStreamWriter(System.out)), true);

	BufferedReader in = new BufferedReader(new InputStreamReader(
			System.in));

	/**
	 * interprets the arguments when calling the programm
	 * 
	 * @param args
	 *            command line arguments
	 */
	public void start(String[] args) {

		// check length of arguments
		try {
			// Fewer than 2 or more than 7 arguments print a usage hint and exit with status 0.
			if (args.length < 2 || args.length > 7) {
				System.err.println("Please do the input like this:");
				System.err
						.println("java -jar team12.jar -std -s coresize -F PosWarrior2 warrior1 warrior2");
				System.exit(0);
			}

			// check for standard warrior match
			if (args[0].equals("-std")) {
				// From here on the first argument is the -std flag, so warrior file names sit at
				// later positions.
				standard = true;
				if (args[1].equals("-s")) {
					// Core sizes up to 9999 are accepted; 8192 passes and 10000 exits.
					if (Integer.parseInt(args[2]) > 9999) {
						System.err
								.println("The maximal core size is 9999");
						System.exit(0);
					}
					arenaSize = Integer.parseInt(args[2]);
					if (args[3].equals("-F")) {
						// Starts run from 0 to the core size minus one; the core size itself and
						// larger values are rejected.
						if (Integer.parseInt(args[4]) >= arenaSize) {
							System.err.println("Wrong startpoint, mustn't be bigger"
									+ " than core size.");
							System.exit(0);
						}
						warrior2Start = Integer.parseInt(args[4]);
						parser1 = new Parser(args[5], false);
						parser2 = new Parser(args[6], false);
					} else {
						parser1 = new Parser(args[3], false);
						parser2 = new Parser(args[4], false);
						// The size check runs after both parsers are built, so a parser error is
						// reported before a small core is.
						if (arenaSize < 1000) {
							System.err.println("Core is too small for the"
									+ " warriors, has to be at least 1000");
							System.exit(0);
						} else {
							// With arenaSize 8192 and a 5-instruction second warrior the start is
							// 1005 plus a random value from 0 to 7182, so it is never closer than
							// 1000 plus that length and its code ends before the core does. A core
							// without that room keeps the start at 1000 plus the length.
							warrior2Start = 1000 + parser2.getWarriorLength()
									+ random.nextInt(Math.max(1, arenaSize - 999 - 2 * parser2.getWarriorLength()));
						}
					}
				} else if (args[1].equals("-F")) {
					if (Integer.parseInt(args[2]) >= arenaSize) {
						System.err.println("Wrong startpoint, mustn't be bigger"
								+ " than core size.");
						System.exit(0);
					}
					warrior2Start = Integer.parseInt(args[2]);
					parser1 = new Parser(args[3], false);
					parser2 = new Parser(args[4], false);
				} else {
					parser1 = new Parser(args[1], false);
					parser2 = new Parser(args[2], false);
				}
				warrior1Name = parser1.getWarriorName();
				warrior2Name = parser2.getWarriorName();
			}

			// parse the warriors of a non-standard match
			if (!standard) {
				// Only non-standard matches pass true to Parser.
				parser1 = new Parser(args[0], true);
				parser2 = new Parser(args[1], true);

				warrior1Name = parser1.getWarriorName();
				warrior2Name = parser2.getWarriorName();

				// Cases fall through, so 5 warriors also build parsers 4 and 3, and 4 also builds
				// 3.
				switch (nrOfWarriors) {
				case 5:
					parser5 = new Parser(args[4], true);
					warrior5Name = parser5.getWarriorName();
				case 4:
					parser4 = new Parser(args[3], true);
					warrior4Name = parser4.getWarriorName();
				case 3:
					parser3 = new Parser(args[2], true);
					warrior3Name = parser3.getWarriorName();
					break;
				}
			}

			// initialize controlUnit
			controlUnit = new CU(nrOfWarriors, arenaSize, out, true, in);

			// Copied into the CU before start; speed is public and stays at the CU's default of 50
			// unless set before start is called.
			controlUnit.maxCycles = maxCycles;
			controlUnit.speed = speed;

			// Code is written at the bare load address; the ids 1 to 5 given here are read back
			// later as queueID.
			controlUnit.writeWarriorIntoArena(parser1, warrior1Start, 1);
			controlUnit.writeWarriorIntoArena(parser2, warrior2Start, 2);
			switch (nrOfWarriors) {
			case 5:
				controlUnit.writeWarriorIntoArena(parser5,
						warrior5Start, 5);
			case 4:
				controlUnit.writeWarriorIntoArena(parser4,
						warrior4Start, 4);
			case 3:
				controlUnit.writeWarriorIntoArena(parser3,
						warrior3Start, 3);
				break;
			}

			// Runs after loading because writeWarriorIntoArena needs the base address; adding the
			// parser's startpoint makes each start the entry instruction.
			warrior1Start += parser1.getWarriorStartpoint();
			warrior2Start += parser2.getWarriorStartpoint();
			switch (nrOfWarriors) {
			case 5:
				warrior5Start += parser5.getWarriorStartpoint();
			case 4:
				warrior4Start += parser4.getWarriorStartpoint();
			case 3:
				warrior3Start += parser3.getWarriorStartpoint();
				break;
			}

			// Only non-standard matches get a random turn order; standard matches keep warrior 1
			// first.
			if (!standard) {		
				controlUnit.randomStartOrder(warrior1Start, warrior2Start,
						warrior3Start, warrior4Start, warrior5Start, random, nrOfWarriors);
			} else {
				controlUnit.getNextFIFO().fillFIFO(warrior1Start);
				controlUnit.getNextFIFO().fillFIFO(warrior2Start);
			}

			// Runs after every warrior is loaded so each written cell passes its A and B fields
			// through addressCheck.
			for (int i = 0; i < arenaSize; i++) {
				controlUnit.myRAM.arena[i].aField = controlUnit
						.addressCheck(controlUnit.myRAM.arena[i].aField);
				controlUnit.myRAM.arena[i].bField = controlUnit
						.addressCheck(controlUnit.myRAM.arena[i].bField);
			}

			controlUnit.start(true);

			// A result of exactly "winner:" gets a name appended, chosen by the queueID at the
			// head of PCList, e.g. queueID 2 adds warrior2Name.
			if(controlUnit.result.equals("winner:")) {
				switch (controlUnit.PCList.getFirst().queueID) {
				case 1:
					controlUnit.result += warrior1Name;
					break;
				case 2:
					controlUnit.result += warrior2Name;
					break;
				case 3:
					controlUnit.result += warrior3Name;
					break;
				case 4:
					controlUnit.result += warrior4Name;
					break;
				case 5:
					controlUnit.result += warrior5Name;
					break;
				}
			}
		} catch (ParserException e) {
			// The message is printed, then the finally block still writes the summary.
			System.err.printf("%n%s%n", e.getMessage());
		} finally {
			// If controlUnit was never built, reading its result throws NullPointerException,
			// which the catch below turns into an error summary.
			try {
				switch (nrOfWarriors) {
				case 2:
					out.printf("%ncoresize:%04d warrior1:%s warrior2:%s "
							+ "%s      cycles: %d%n", arenaSize,
							warrior1Name, warrior2Name,
							controlUnit.result, controlUnit.counterRounds);
					break;
				case 3:
					out.printf("%ncoresize:%04d warrior1:%s warrior2:%s "
							+ "warrior3:%s %s      cycles: %d%n", arenaSize,
							warrior1Name, warrior2Name, warrior3Name,
							controlUnit.result, controlUnit.counterRounds);
					break;
				case 4:
					out.printf("%ncoresize:%04d warrior1:%s warrior2:%s "
							+ "warrior3:%s warrior4:%s %s      cycles: %d%n", arenaSize,
							warrior1Name, warrior2Name, warrior3Name,
							warrior4Name, controlUnit.result, controlUnit.counterRounds);
					break;
				case 5:
					out.printf("%ncoresize:%04d warrior1:%s warrior2:%s "
							+ "warrior3:%s warrior4:%s warrior5:%s %s      cycles: %d%n",
							arenaSize, warrior1Name, warrior2Name, warrior3Name,
							warrior4Name, warrior5Name, controlUnit.result, 
							controlUnit.counterRounds);
					break;
				}
			} catch (NullPointerException e) {
				
				// Fallback line with "none" names, position 0, "error" and 0 cycles, followed by a
				// dump of the arena.
				out.printf("%ncoresize: %04d"
						+ "     warrior1:%s     warrior2:%s     pos:%04d     %s     "
						+ "cycles: %d%n", arenaSize, "none", "none", 0,
						"error", 0);
				// Prints arenaSize lines, each address as four digits with an empty cell, e.g.
				// "0000 DAT 0, 0".
				for (int i = 0; i < arenaSize; i++) {
					out.printf("%04d %s%n", i, "DAT 0, 0");
				}
			}
		}
	}

	/**
	 * chooses random, non-conflicting starting points for all warriors in the arena
	 */
	public void randomStartpoints() {
		// Warrior 1 is placed freely; each later warrior is redrawn until warriorConflict reports
		// no overlap with every earlier one, with end = start + length. It needs the parsers and
		// controlUnit in place; the non-short-circuit | evaluates every conflict check in each
		// test.
		switch (nrOfWarriors) {
		
		case 2:
			warrior1Start = random.nextInt(arenaSize);
			warrior2Start = random.nextInt(arenaSize);
			int end1 = warrior1Start + parser1.getWarriorLength();
			int end2 = warrior2Start + parser2.getWarriorLength();
	
			// Only warrior 2 is redrawn; warrior 1's place is kept fixed.
			while (controlUnit.warriorConflict(warrior1Start, end1, warrior2Start, end2)) {
				warrior2Start = random.nextInt(arenaSize);
				end2 = warrior2Start + parser2.getWarriorLength();
			}
			break;
		case 3:
			warrior1Start = random.nextInt(arenaSize);
			warrior2Start = random.nextInt(arenaSize);
			end1 = warrior1Start + parser1.getWarriorLength();
			end2 = warrior2Start + parser2.getWarriorLength();
	
			while (controlUnit.warriorConflict(warrior1Start, end1, warrior2Start, end2)) {
				warrior2Start = random.nextInt(arenaSize);
				end2 = warrior2Start + parser2.getWarriorLength();
			}
			
			warrior3Start = random.nextInt(arenaSize);
			int end3 = warrior3Start + parser3.getWarriorLength();
			
			// Warrior 3 must clear both earlier ranges before the loop exits.
			while (controlUnit.warriorConflict(warrior1Start, end1, warrior3Start, end3) | 
					controlUnit.warriorConflict(warrior2Start, end2, warrior3Start, end3)) {
				warrior3Start = random.nextInt(arenaSize);
				end3 = warrior3Start + parser3.getWarriorLength();
			}
			break;
		case 4:
			warrior1Start = random.nextInt(arenaSize);
			warrior2Start = random.nextInt(arenaSize);
			end1 = warrior1Start + parser1.getWarriorLength();
			end2 = warrior2Start + parser2.getWarriorLength();
	
			while (controlUnit.warriorConflict(warrior1Start, end1, warrior2Start, end2)) {
				warrior2Start = random.nextInt(arenaSize);
				end2 = warrior2Start + parser2.getWarriorLength();
			}
			
			warrior3Start = random.nextInt(arenaSize);
			end3 = warrior3Start + parser3.getWarriorLength();
			
			while (controlUnit.warriorConflict(warrior1Start, end1, warrior3Start, end3) | 
					controlUnit.warriorConflict(warrior2Start, end2, warrior3Start, end3)) {
				warrior3Start = random.nextInt(arenaSize);
				end3 = warrior3Start + parser3.getWarriorLength();
			}
			
			int end4;
			warrior4Start = random.nextInt(arenaSize);
			end4 = warrior4Start + parser4.getWarriorLength();
			
			// Warrior 4 is tested against the three ranges already fixed above it.
			while (controlUnit.warriorConflict(warrior1Start, end1, warrior4Start, end4) | 
					controlUnit.warriorConflict(warrior2Start, end2, warrior4Start, end4) |
					controlUnit.warriorConflict(warrior3Start, end3, warrior4Start, end4)) {
				warrior4Start = random.nextInt(arenaSize);
				end4 = warrior4Start + parser4.getWarriorLength();
			}
			break;
		case 5:
			warrior1Start = random.nextInt(arenaSize);
			warrior2Start = random.nextInt(arenaSize);
			end1 = warrior1Start + parser1.getWarriorLength();
			end2 = warrior2Start + parser2.getWarriorLength();
	
			while (controlUnit.warriorConflict(warrior1Start, end1, warrior2Start, end2)) {
				warrior2Start = random.nextInt(arenaSize);
				end2 = warrior2Start + parser2.getWarriorLength();
			}
			
			warrior3Start = random.nextInt(arenaSize);
			end3 = warrior3Start + parser3.getWarriorLength();
			
			while (controlUnit.warriorConflict(warrior1Start, end1, warrior3Start, end3) | 
					controlUnit.warriorConflict(warrior2Start, end2, warrior3Start, end3)) {
				warrior3Start = random.nextInt(arenaSize);
				end3 = warrior3Start + parser3.getWarriorLength();
			}
			
			warrior4Start = random.nextInt(arenaSize);
			end4 = warrior4Start + parser4.getWarriorLength();
			
			while (controlUnit.warriorConflict(warrior1Start, end1, warrior4Start, end4) | 
					controlUnit.warriorConflict(warrior2Start, end2, warrior4Start, end4) |
					controlUnit.warriorConflict(warrior3Start, end3, warrior4Start, end4)) {
				warrior4Start = random.nextInt(arenaSize);
				end4 = warrior4Start + parser4.getWarriorLength();
			}
			
			warrior5Start = random.nextInt(arenaSize);
			int end5 = warrior5Start + parser5.getWarriorLength();
			
			// Warrior 5 is redrawn until none of the four earlier ranges conflicts with it.
			while (controlUnit.warriorConflict(warrior1Start, end1, warrior5Start, end5) | 
					controlUnit.warriorConflict(warrior2Start, end2, warrior5Start, end5) |
					controlUnit.warriorConflict(warrior3Start, end3, warrior5Start, end5) |
					controlUnit.warriorConflict(warrior4Start, end4, warrior5Start, end5)) {
				warrior5Start = random.nextInt(arenaSize);
				end5 = warrior5Start + parser5.getWarriorLength();
			}
			break;
		}
		
	}
}
