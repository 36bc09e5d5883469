/*
 * Writes warrior sources into a temporary folder, feeds them to Parser, and compares each parsed
 * cell, as printed by output, with its expected relative form. Accepted sources cover labels, EQU
 * constants, arithmetic, END with a start and comments; rejected ones check how each
 * ParserException message begins.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	String warrior(String name, String code) throws IOException {
		File file = folder.newFile(name);
		Files.write(file.toPath(), code.getBytes());
		return file.getPath();
	}

	@Test
	public void parsesLabelsConstantsArithmeticEndAndComments() throws Exception {
		Parser parser = new Parser(warrior("Mixed.RED", "STEP EQU 4\n; comment line\n"
				+ "loop  ADD #STEP*2, ptr   ; add the step twice\n" + "      MOV 0, @ptr\n"
				+ "      JMP loop\n" + "ptr   DAT #0, #(3+2)*2\n" + "      END loop\n"
				+ "      MOV 0, 1\n"), false);
		// The warrior name is the file name in lower case, so Mixed.RED gives mixed.red.
		assertEquals("mixed.red", parser.getWarriorName());
		// The MOV after END is not counted, which leaves four cells.
		assertEquals(4, parser.getWarriorLength());
		assertEquals(0, parser.getWarriorStartpoint());
		// Labels become offsets from the cell that uses them. ptr is cell 3, so it is 3 from cell
		// 0 and 2 from cell 1, and loop is -2 from cell 2. STEP*2 is 8, (3+2)*2 is 10, and a
		// missing B operand prints as 0.
		String[] cells = { "ADD #8,3", "MOV 0,@2", "JMP -2,0", "DAT #0,#10" };
		for (int i = 0; i < cells.length; i++) {
			assertEquals(cells[i], parser.getWarriorCode()[i].output());
		}
		// END 1 gives start point 1 from a number rather than a label.
		assertEquals(1, new Parser(warrior("n.red", "DAT #0\nMOV 0, 1\nEND 1\n"), false).getWarriorStartpoint());
	}

	@Test
	public void takesAnArithmeticEquValueWhole() throws Exception {
		Parser parser = new Parser(warrior("equ.red", "size EQU 2+3\nstep EQU 4\nname EQU step\n"
				+ " DAT #size, #step\n DAT #name, #(size*2)\nEND\n"), false);
		// size EQU 2+3 is used as 5, name takes step's 4, and (size*2) gives 8.
		assertEquals("DAT #5,#4", parser.getWarriorCode()[0].output());
		assertEquals("DAT #4,#8", parser.getWarriorCode()[1].output());
	}

	@Test
	public void namesHoldingEndOrEquAndTheDollarModeParseAsWritten() throws Exception {
		// Labels such as sender, equal and next must still read as labels. $ marks the direct mode
		// and prints without a sign, and next used in its own cell is offset 0.
		Parser parser = new Parser(warrior("words.red", "N EQU 1\nsender MOV $0, $N\nequal JMP sender\n"
				+ "next DAT #N, #next\nEND sender\n"), false);
		assertEquals(3, parser.getWarriorLength());
		String[] cells = { "MOV 0,1", "JMP -1,0", "DAT #1,#0" };
		for (int i = 0; i < cells.length; i++) {
			assertEquals(cells[i], parser.getWarriorCode()[i].output());
		}
	}

	void assertRejected(String name, String code, String message) throws IOException {
		try {
			new Parser(warrior(name, code), false);
			fail("accepted " + code);
		} catch (ParserException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	@Test
	public void rejectsBadLinesIllegalModesAndOtherFiles() throws IOException {
		assertRejected("a.red", "FOO 1, 2\n", "could not interprete line 1!");
		// Messages are matched only by how they begin.
		assertRejected("b.red", "MOV 0, #1\n", "An immediat Addressing Mode (#) is not allowed in the B Field");
		assertRejected("c.red", "JMP #1\n", "An immediat Addressing Mode (#) is not allowed in the A Field");
		// DAT with two direct operands is refused.
		assertRejected("d.red", "DAT 0, 1\n", "An indirect Addressing Mode (@) or a direct");
		assertRejected("e.red", "MOV: ADD #1, 1\n", "Illegal Label");
		assertRejected("f.txt", "MOV 0, 1\n", "Parser can't read files of another type than '.red'!");
	}
}
