/**
 * Executes one decoded instruction for the CU and reports where control goes next. execute gets
 * the cell plus the A and B operands that CU.getValue has already turned into arena indices, or
 * into wrapped values for "#". It changes arena cells directly through myRAM.arena and returns two
 * candidate addresses. The CU owns the current address that execute reads, and it also wraps and
 * enqueues the returned values, so this class never touches the process queues.
 */
public class ALU {
	// return-value ist ein int-Array, wo im Feld 0 die naechste von der CU
	// auszufuehrende Adresse ist und wo das Feld 1 gesetzt wird, wenn die
	// aktuelle Instruktion ein SPL ist; wenn nicht ist hier der Wert -1
	public RAM myRAM;
	public CU myCU;

	// der ALU wird das RAM uebergeben, das CU-Objekt wird uebergeben um dort die
	// aktuelle Adresse abfragen zu koennen
	public ALU(RAM myRAM, CU myCU) {
		this.myRAM = myRAM;
		this.myCU = myCU;
	}

	// Hauptmethode: Parameter sind entsprechende Instructions-Instanz, in
	// Abhaengigkeit von deren Modus und aktueller Adresse ein Addresspaar
	public int[] execute(MemoryCell eintrag, int aValue, int bValue) {
		// Rueckgabewert-Liste vorinitialisieren:
		int[] rValue = new int[2];
		// Slot 0 defaults to the following instruction. It may pass the end of the arena here
		// because CU.start runs every non-negative slot through addressCheck before enqueuing it.
		rValue[0] = myCU.address + 1 % myRAM.getMemorySize();
		// -1 means "no address" because CU.start only enqueues slots that are >= 0. For example,
		// SPL at 10 with aValue 20 returns {11, 20}, and both are queued in that order.
		rValue[1] = -1;
		// Verzweigung nach Instruktion vornehmen
		switch (eintrag.operator) {
		case ADD:
			doCommandADD(eintrag.mod1, aValue, bValue);
			break;
		case CMP:
			// In "#" mode the immediate A value is compared with the B-field of the B cell;
			// otherwise all five fields of the two cells must match. A match adds one to slot 0,
			// so the next instruction is skipped (address 10 continues at 12).
			if (eintrag.mod1.equals("#") ? (aValue == myRAM.arena[bValue].bField)
					: ((myRAM.arena[aValue].operator.equals(myRAM.arena[bValue].operator))
							&& (myRAM.arena[aValue].mod1.equals(myRAM.arena[bValue].mod1))
							&& (myRAM.arena[aValue].aField == myRAM.arena[bValue].aField)
							&& (myRAM.arena[aValue].mod2.equals(myRAM.arena[bValue].mod2))
							&& (myRAM.arena[aValue].bField == myRAM.arena[bValue].bField))) {
				rValue[0]++;
			}
			break;
		case DAT:
			// A negative slot 0 means nothing is re-queued for this process, so it ends; once a
			// warrior's queue has no addresses left, the CU drops the warrior.
			rValue[0] = -1;
			break;
		case DJN:
			// der B-Wert wird erst dekrementiert; "#" zaehlt das eigene B-Feld der Instruktion herunter
			if (eintrag.mod2.equals("#") ? (--eintrag.bField != 0) : (--myRAM.arena[bValue].bField != 0)) {
				rValue[0] = aValue;
			}
			break;
		case JMN:
			if (eintrag.mod2.equals("#") ? (bValue != 0) : (myRAM.arena[bValue].bField != 0)) {
				rValue[0] = aValue;
			}
			break;
		case JMP:
			rValue[0] = aValue;
			break;
		case JMZ:
			if (eintrag.mod2.equals("#") ? (bValue == 0) : (myRAM.arena[bValue].bField == 0)) {
				rValue[0] = aValue;
			}
			break;
		case MOV:
			doCommandMOV(eintrag.mod1, aValue, bValue);
			break;
		case SLT:
			// Uses the same skip rule as CMP, but with a less-than test on B-fields only.
			if (eintrag.mod1.equals("#") ? (aValue < myRAM.arena[bValue].bField)
					: (myRAM.arena[aValue].bField < myRAM.arena[bValue].bField)) {
				rValue[0]++;
			}
			break;
		case SPL:
			rValue[1] = aValue;
			break;
		case SUB:
			doCommandSUB(eintrag.mod1, aValue, bValue);
			break;
		}
		return rValue;
	}

	public void doCommandADD(String modus, int aValue, int bValue) {
		// 2 Moeglichkeiten:
		if (modus.equals("#")) {
			myRAM.arena[bValue].bField = (myRAM.arena[bValue].bField + aValue);
		} else {
			myRAM.arena[bValue].aField = (myRAM.arena[bValue].aField + myRAM.arena[aValue].aField);
			myRAM.arena[bValue].bField = (myRAM.arena[bValue].bField + myRAM.arena[aValue].bField);
		}
	}

	public void doCommandSUB(String modus, int aValue, int bValue) {
		// 2 Moeglichkeiten:
		if (modus.equals("#")) {
			myRAM.arena[bValue].bField = (myRAM.arena[bValue].bField - aValue);
		} else {
			myRAM.arena[bValue].aField = (myRAM.arena[bValue].aField - myRAM.arena[aValue].aField);
			myRAM.arena[bValue].bField = (myRAM.arena[bValue].bField - myRAM.arena[aValue].bField);
		}
	}

	public void doCommandMOV(String modus, int aValue, int bValue) {
		// 2 Moeglichkeiten:
		if (modus.equals("#")) {
			myRAM.arena[bValue].bField = aValue;
		} else {
			// kompletten Eintrag in eine neue Zelle kopieren, damit Quelle und Kopie getrennt bleiben
			MemoryCell source = myRAM.getInstruction(aValue);
			MemoryCell copy = new MemoryCell();
			copy.operator = source.operator;
			copy.mod1 = source.mod1;
			copy.aField = source.aField;
			copy.mod2 = source.mod2;
			copy.bField = source.bField;
			copy.possession = source.possession;
			myRAM.setInstruction(bValue, copy);
		}
	}
}
