/*
 * Checks how the ALU picks the next address for the conditional opcodes, and how it changes the
 * core, by calling execute directly on a CU's ALU with the operands already resolved. Each check
 * sets the current address to 10, so 11 means fall through, 12 means skip, and 15, passed as the A
 * value, is the jump target.
 */
import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class ALUTest {

	CU cu = new CU(2, 100, new PrintWriter(new StringWriter()));
	/**
	 * This is the same array the ALU works on, so a write here is what execute reads.
	 */
	MemoryCell[] arena = cu.myRAM.arena;

	static MemoryCell cell(MemoryCell.Operator operator, String mod1, String mod2, int bField) {
		MemoryCell cell = new MemoryCell();
		cell.operator = operator;
		cell.mod1 = mod1;
		cell.mod2 = mod2;
		cell.bField = bField;
		return cell;
	}

	/** The next address after the instruction at 10, with its operands already resolved. */
	int next(MemoryCell instruction, int aValue, int bValue) {
		cu.address = 10;
		// cu.address must be set first, because the fall-through and skip results count from it;
		// element 0 of the result is the next address.
		return cu.myALU.execute(instruction, aValue, bValue)[0];
	}

	@Test
	public void conditionsWithAnImmediateOperandTestThatValueAlone() {
		assertEquals(11, next(cell(MemoryCell.Operator.JMN, "", "#", 0), 15, 0));
		assertEquals(15, next(cell(MemoryCell.Operator.JMN, "", "#", 3), 15, 3));
		// cell 3 holds a B-field of 0, but the immediate 3 is what JMZ tests
		assertEquals(11, next(cell(MemoryCell.Operator.JMZ, "", "#", 3), 15, 3));
		assertEquals(15, next(cell(MemoryCell.Operator.JMZ, "", "#", 0), 15, 0));
		// cells 7 and 30 are equal, but the immediate 7 differs from cell 30's B-field
		assertEquals(11, next(cell(MemoryCell.Operator.CMP, "#", "", 30), 7, 30));
		assertEquals(12, next(cell(MemoryCell.Operator.CMP, "#", "", 30), 0, 30));
		// SLT compares the immediate with this B-field of 5. With 9, which is not less, execution
		// falls through to 11. With 4, which is less, it skips to 12.
		arena[30].bField = 5;
		assertEquals(11, next(cell(MemoryCell.Operator.SLT, "#", "", 30), 9, 30));
		assertEquals(12, next(cell(MemoryCell.Operator.SLT, "#", "", 30), 4, 30));
	}

	@Test
	public void djnCountsDownToZeroAndMovCopiesTheCell() {
		arena[20].bField = 2;
		MemoryCell djn = cell(MemoryCell.Operator.DJN, "", "", 20);
		// Cell 20 goes from 2 to 1 and DJN jumps, then from 1 to 0 and it falls through.
		assertEquals(15, next(djn, 15, 20));
		assertEquals(11, next(djn, 15, 20));
		assertEquals(0, arena[20].bField);
		MemoryCell counter = cell(MemoryCell.Operator.DJN, "", "#", 2);
		assertEquals(15, next(counter, 15, 2));
		assertEquals(11, next(counter, 15, 1));

		arena[40].bField = 7;
		next(cell(MemoryCell.Operator.MOV, "", "", 41), 40, 41);
		// Changing the source after the MOV leaves the target at 7.
		arena[40].bField = 8;
		assertEquals(7, arena[41].bField);
	}
}
