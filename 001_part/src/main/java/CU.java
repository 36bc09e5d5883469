/*
 * Runs a fight: it keeps one FIFO of program counters per warrior in PCList and gives them turns
 * in round-robin order. Callers must first construct it, then load code with
 * writeWarriorIntoArena, then fill the FIFOs through getNextFIFO/fillFIFO or randomStartOrder, and
 * only then call start. Each turn pops an address, resolves both operands with getValue, lets the
 * ALU execute the cell, and queues the returned addresses after wrapping them with addressCheck.
 * The fight ends when one FIFO is left or maxCycles rounds pass, and the outcome is left in result
 * and counterRounds.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Random;

public class CU {

	private MemoryCell instruction;
	public ALU myALU;
	public RAM myRAM;

	// FIFO-Objekte verwalten
	public FIFO[] queue;
	// LinkedList der FIFO-Objekte (Kriegerliste)
	public LinkedList<FIFO> PCList;

	// address dient zur Adressierung der naechsten Instruktion
	public int address;
	public int counterRuns;
	public String result = "error";
	public int counterRounds;

	// Ausgabe-Objekte
	PrintWriter out = new PrintWriter(
			new BufferedWriter(new OutputStreamWriter(System.out)), true);
	PrintWriter outHelp = new PrintWriter(
			new BufferedWriter(new OutputStreamWriter(System.out)), true);

	BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

	// wird bei 32000 Runden abgebrochen
	public int maxCycles = 32000;
	public int nrOfWarriors;
	public boolean manualFight = false;
	/**
	 * Counts executed instructions for the speed-throttled arena output in start.
	 */
	private int counter = 0;
	public boolean StepByStepFlag = false;
	/**
	 * In non-step manual fights, the arena is printed on the first instruction and then every
	 * speed-th one (1, 50, 100, … for 50).
	 */
	public int speed = 50;

	/**
	 * Konstruktor für nicht vom Client angeforderten Kampf
	 */
	public CU(int nrOfWarriors, int memorySize, PrintWriter out) {
		myRAM = new RAM(memorySize, out);
		this.out = out;
		manualFight = false;
		myALU = new ALU(myRAM, this);
		// neue Queues erstellen
		this.nrOfWarriors = nrOfWarriors;
		PCList = new LinkedList<FIFO>();
		queue = new FIFO[nrOfWarriors];
		for (int i = 0; i < nrOfWarriors; i++) {
			queue[i] = new FIFO(i + 1);
			PCList.add(queue[i]);
		}
	}

	/**
	 * Konstruktor bei vom Client angeforderten Kampf memorySize mitgeschickte
	 * Groesse, out = Ausgabestrom fuer die Arena-Ausgabe,
	 * fightstyle = regelt ob der Kampf vom Client gesteuert wird
	 */

	public CU(int nrOfWarriors, int memorySize, PrintWriter out,
			boolean fightstyle, BufferedReader in) {
		myRAM = new RAM(memorySize, out);
		this.out = out;
		this.in = in;
		myALU = new ALU(myRAM, this);
		// neue Queues erstellen
		this.nrOfWarriors = nrOfWarriors;
		PCList = new LinkedList<FIFO>();
		this.manualFight = fightstyle;
		queue = new FIFO[nrOfWarriors];
		// PCList gefuellt mit FIFOs fuer jeden Krieger
		for (int i = 0; i < nrOfWarriors; i++) {
			queue[i] = new FIFO(i + 1);
			PCList.add(queue[i]);
		}
	}

	// Liste mit den Warrior-Eintraegen dafuer PCList.getFirst() nehmen und
	// danach diesen wieder anhaengen.
	public FIFO getNextFIFO() {
		// Rotation: with [A, B] this returns A and leaves [B, A], so successive calls visit every
		// warrior in turn.
		FIFO oldFIFO = PCList.getFirst();
		PCList.add(oldFIFO);
		PCList.removeFirst();
		return oldFIFO;
	}
	
	//bildet eine int-Adresse auf den gueltigen Bereich der Arena ab
	public int addressCheck(int indexArena) {
		// Maps any int into 0..size-1. With size 8000: 8005 gives 5, -3 gives 7997, -8000 gives 0,
		// and values already in range are unchanged.
		if (indexArena > (myRAM.getMemorySize() - 1)) {
			indexArena = indexArena % myRAM.getMemorySize();
		} else {
			if (indexArena < 0) {
				if ((indexArena % myRAM.getMemorySize()) == 0) {
					indexArena = 0;
				} else {
					indexArena = myRAM.getMemorySize() + (indexArena % myRAM.getMemorySize());
				}
			}
		}
		return indexArena;
	}

	//holt eine PC-relative int-Adresse aus der Gegend um den PC herum unter Auswertung der Indirektion
	public int getValue(int PC, int indexArena, String mod) {
		// feste Adresse, unverändert zurückgeben
		if (!mod.equals("#")) {
			// relativ zum PC
			indexArena = addressCheck(indexArena + PC);
			// nur für indirekte Adressierungen zählen
			if (!mod.equals("")) {
				try {
					// Indirect modes add the pointer cell's B-field to the pointer cell's own
					// index. With PC 100, field 5 and B-field 3 at 105, "@" gives 108.
					indexArena = (indexArena + myRAM.arena[indexArena].bField);
				} catch (ArrayIndexOutOfBoundsException e) {
					System.err.println("Overflow in der Arena!");
				}

				if (!mod.equals("@")){
					// Any other indirect mode ends one lower (107 in that example), and the arena
					// cell itself is left unchanged.
					indexArena--;
				} 

				indexArena = addressCheck(indexArena);
			}
		}
		indexArena = addressCheck(indexArena);

		return indexArena;
	}

	// die Hauptschleife des Kampfes
	public void start(boolean client) {
		boolean busyWaitingFlag = false;

		// bei manualFight den Modus vom Client lesen
		if (manualFight) {
			try {
				// The first line the client sends decides the mode; a line containing
				// MODUS=STEPBYSTEP makes every instruction wait for the client.
				if (in.readLine().contains("MODUS=STEPBYSTEP")) {
					busyWaitingFlag = true;
				}

			} catch (IOException e) {
				System.out.printf("IOException: %s%n", e);
			}
		}

		// den counter auf null setzen:
		counterRuns = 0;
		counterRounds = 0;
		while (PCList.size() > 1) {
			// naechsten Krieger holen
			FIFO currentFIFO = getNextFIFO();
			try {
				// When the NoSuchElementException handled below escapes this turn, the warrior is
				// removed from the rotation.
				address = currentFIFO.getNextAddress();
				// die neue Instruktion besorgen
				instruction = myRAM.getInstruction(address);
				if (!client) {
					System.out.printf("%nWarrior %d - current instruction %d %s%n%n", currentFIFO.queueID, address, instruction.output());
				}

				// a- und b-Value ermitteln
				int aValue = this.getValue(address, instruction.aField, instruction.mod1);
				int bValue = this.getValue(address, instruction.bField, instruction.mod2);

				// Instruktion ausführen, Rückgabe (naechste Adressen)
				// steht in einem Array
				int[] retValues = myALU.execute(instruction, aValue, bValue);

				// Ausgabestream-Umleitung wenn manualFight-Flag gesetzt
				if (manualFight) {
					if (busyWaitingFlag) {
						myRAM.printPseudoGUI();

						myRAM.printMemoryContent(out);
						out.printf("END-OUTPUT-CONTENT-OF-ARENA%n");

						// Busy-Waiting Loop:
						try {
							// Blocks until a client line contains CONTINUENEXTSTEP; if the stream
							// ends, readLine returns null and the resulting exception ends the
							// wait.
							while (!in.readLine().contains("CONTINUENEXTSTEP")) {
								Thread.sleep(1);
							}
						} catch (Exception e) {
							System.out.printf("Exception: %s%n", e);
						}
					} else {
						if (((++counter) % speed == 0 && counter >= speed)
								|| counter == 1) {
							myRAM.printPseudoGUI();

							myRAM.printMemoryContent(out);
							out.printf("END-OUTPUT-CONTENT-OF-ARENA%n");
						}
					}
				}

				// den Retwert auswerten
				for (int indexretValues = 0; indexretValues < retValues.length; indexretValues++) {
					if (retValues[indexretValues] >= 0) {
						// bei Uebergeben der neuen address auch nochmal im
						// Array überprüfen!
						retValues[indexretValues] = addressCheck(retValues[indexretValues]);
						currentFIFO.setNextAddress(retValues[indexretValues]);
					}
				}

			} catch (NoSuchElementException e) {
				if (!client) {
					System.out.printf("warrior %d has no further instructions and is removed.%n", currentFIFO.queueID);
				}
				// Removes the FIFO wherever the rotation has moved it, so PCList shrinks toward
				// the single-warrior exit of the loop.
				PCList.remove(currentFIFO);
			}

			// counterRuns mitzaehlen und Zykluszahl soll begrenzt werden bei 32000
			counterRuns++;
			// A round counts as complete every nrOfWarriors turns, even after some warriors have
			// been removed.
			if (counterRuns == nrOfWarriors) {
				counterRuns = 0;
				counterRounds++;
			}

			if (counterRounds >= maxCycles) {
				if (!client) {
					System.out.println("more than 32000 cycles - programme is stopped - fight ends in a draw");
				}
				// The caller checks result; "no-winner" marks a draw, and "winner:" needs the
				// winner's name appended.
				result = "no-winner";

				if (manualFight) {
					myRAM.printPseudoGUI();

					myRAM.printMemoryContent(out);
					out.printf("END-OUTPUT-CONTENT-OF-ARENA%n");
				}
				break;
			}
		}

		if (PCList.size() == 1) {
			if (!client) {
				System.out.printf("%nwinner is warrior %d.", PCList.getFirst().queueID);
			}
			result = "winner:";

			if (manualFight) {
				myRAM.printPseudoGUI();

				myRAM.printMemoryContent(out);
				out.printf("END-OUTPUT-CONTENT-OF-ARENA%n");
			}
		}
	}

	//zufaellige Reihenfolge der Zuege fuer warriorCount Warriors, warriorCount zwischen 2 und 5
	public void randomStartOrder(int warrior1Start, int warrior2Start, int warrior3Start, int warrior4Start, int warrior5Start, Random random, int warriorCount) {
		// Start PCs der Krieger, der Index ist queueID - 1
		int[] starts = {warrior1Start, warrior2Start, warrior3Start, warrior4Start, warrior5Start};
		// jeder Krieger startet in seiner eigenen Queue
		for (int i = 0; i < warriorCount; i++) {
			queue[i].fillFIFO(starts[i]);
		}
		// nur die Reihenfolge der Zuege ist zufaellig
		Collections.shuffle(PCList, random);
	}

	//gibt zurueck ob es eine Kollision gegeben hat
	public boolean warriorConflict(int start1, int end1, int start2, int end2) {
		// Start von Krieger 2 liegt im Bereich von Krieger 1
		boolean warrior2InWarrior1 = (start1 <= start2) & (start2 <= end1);
		// Krieger 1 liegt im Bereich von Krieger 2
		boolean warrior1InWarrior2 = ((start2 <= start1) & (start1 <= end2))
				| ((start1 <= start2) & (end2 <= end1))
				| ((start2 <= start1) & (end1 <= end2));
		return warrior2InWarrior1 | warrior1InWarrior2;
	}

	//schreibt den Krieger-Code in die Arena
	public void writeWarriorIntoArena(Parser parser, int startpoint, int playerID) {
		if (!parser.failed) {
			// Platz fuer den Krieger-Code:
			MemoryCell[] resultArray = parser.getWarriorCode();

			for (int i = 0; i < resultArray.length; i++) {
				// Warrior Code des Parsers in den zugeteilten Bereich des
				// Speichers schreiben, bei Ueberlauf am Anfang weiter
				int j = (startpoint + i);
				// Code that runs past the arena's end continues at its start: size 100, start 98,
				// length 4 fills 98, 99, 0, 1.
				if (j > (myRAM.getMemorySize() - 1)) {
					j = j % myRAM.getMemorySize();
				}
				myRAM.arena[j] = resultArray[i];
				// Besitzer der Zelle setzen
				myRAM.arena[j].possession = playerID;
			}
		} else {
			System.err.println("Couldn't write warrior into arena!");
			// A failed parse ends the whole JVM, not just this fight.
			System.exit(0);
		}
	}
}
