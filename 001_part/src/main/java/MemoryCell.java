/**
 * Class for a simple MemoryCell storing one line of Redcode.
 * Each field can be read and written separately.
 */

public class MemoryCell {

	/**
	 * Enum for the different possible Operators supported.
	 */
	public enum Operator {
		/**
		 * Order matters only if code relies on ordinal(); DAT is also the default operator of a
		 * fresh cell.
		 */
		DAT, MOV, ADD, SUB, JMP, JMZ, JMN, CMP, SLT, DJN, SPL
	};

	/** Operator to be executed when this MemoryCell is read. */
	public Operator operator = Operator.DAT;
	/**
	 * Used with 'operator'.
	 * Short for "addressmode A" (for example '$' or '#').
	 */
	public String mod1 = " ";
	/** Used with 'operator' and 'mod1'. */
	public int aField = 0;
	/** Short for "addressmode B". */
	public String mod2 = " ";
	/** Used with 'operator' and 'mod2'. */
	public int bField = 0;
	/** Id of the warrior who owns this memory cell. */
	public int warriorNumber = 0;
	/**
	 * Indicator if a warrior has occupied this cell
	 * and from which number.
	 */
	public int possession = 0;

	/**
	 * Outputs the current memory cell in Redcode format.
	 * 
	 * @return String including the Redcode.
	 */
	public String output() {
		// Builds operator, space, mode A, aField, comma, mode B, bField with no extra spacing.
		String s = operator.toString() + " ";
		s += mod1;
		s += Integer.toString(aField);
		s += ",";
		s += mod2;
		s += Integer.toString(bField);
		// A default cell gives "DAT  0, 0" because both modes are a space; MOV with "#", 0, "$", 1
		// gives "MOV #0,$1".
		return s;
	}

}
