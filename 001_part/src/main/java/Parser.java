/*
 * Reads a ".red" warrior file line by line, uppercases each line and strips ";" comments, then
 * matches it against one of three regex shapes (EQU, END or an opcode line). Each match becomes a
 * row of [label, opcode, operand text] in the table. After the END line or end of file, the same
 * table is rewritten in place: EQU constants are substituted, the END label is turned into a row
 * index, labels become relative offsets, and arithmetic is evaluated with JEP. Finally one
 * MemoryCell is built per remaining row. The order matters, because each stage needs the previous
 * one's output. Callers read results through the getters, and failed turns false only when the
 * whole pipeline finishes.
 */
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.nfunk.jep.JEP;

/**
 * The Parser Class is responsible for parsing the source material
 * 
 *  @inv    -/-	
 */

public class Parser {
	
	/***************************
	 * Instance variables
	 ***************************/
	private MemoryCell[] parsed;
	/**
	 * Each entry is a 3-element array: [0] label, or a single space when the line has none; [1]
	 * opcode; [2] operand text. After EQU rows are removed, an entry's index is its offset inside
	 * the warrior.
	 */
	private Vector<String[]> table = new Vector<String[]>();
	// preprocossing counter - for determining the current line during preprocessing
	private int PC=0;
	// will be set to true if parser could not retrieve warrioc code from source file
	public boolean failed = true;  
	/**
	 * Set from the table size after EQU rows are deleted, so it counts instructions only.
	 */
	private int warriorLength = 0;
	// set the warriors startpoint
	public int warriorStartpoint = 0;  
	// for labels at End-Statement-Targets
	private String labelForStartpoint;
	// warrior - name - for error reporting and console output
	private String warriorName;
	// setting DEBUG to true activates logging
	private boolean DEBUG = false;
	
	/***************************
	 * Constructor
	 ***************************/	
	/** Constructs the parser object. For now takes a filename of a file with warrior code.
	 *   
	 *   @pre -/-
	 *    
	 *   @post -/-
	 */
	public Parser(String file, boolean param_DEBUG) throws ParserException {
		// The whole parse runs inside this constructor; results exist only after it returns
		// without throwing.
		this.DEBUG = param_DEBUG;
		// create file descriptor 
		File fighter = new File(file);
		// memorize name
		this.warriorName = fighter.getName();
		// check for correct file type
		if (!warriorName.toLowerCase().endsWith(".red")) {
			// The extension test ignores case, so "Imp.RED" is accepted.
			throw new ParserException("Parser can't read files of another type than '.red'!");
		}	
		// catch IO-Exception
		try (LineNumberReader input = new LineNumberReader(new FileReader(fighter)))
		{ // read line
			this.readWarriorCode(input);
		}
		catch(java.io.IOException E)
		{ // print error message
			// Only logged: failed stays true and parsed stays null, because readWarriorCode never
			// reached its last steps.
			System.err.println("missing file in ../fighters");
		}
	}
	
	/***************************
	 * Instance Methods
	 ***************************/
	/** 
	 *  Reads the warrior code from file 
	 *   
	 *  @pre -/-
	 *    
	 *  @post -/-
	 */		
	// private Methods, because no methods outside the parser needed this syntax
	private void readWarriorCode(LineNumberReader input) throws IOException, ParserException {
		String inputLine;
		// PC counts every physical line, blank and comment-only ones included, so error messages
		// report the 1-based file line.
		while ((inputLine = input.readLine()) != null) {
			// increase PC - i will be read from file
			PC++;
			// generate uppercase strings
			inputLine=inputLine.toUpperCase();
			// cut commentary
			inputLine=this.cutCommentary(inputLine);
			// if string is empty (but not null): in new while iteration
			if (inputLine.trim().length()==0) continue;
			
			// add one whitespace to start 
			inputLine = " "+inputLine;
			// some shorthands
			String lA  = "(?:[a-zA-Z][a-zA-Z0-9]*)";
			// Only lines holding one of these opcodes, EQU or END can match a pattern; anything
			// else raises a ParserException below.
			String opC = "MOV|DAT|SPL|JMP|JMZ|JMN|DJN|ADD|SUB|SLT|CMP";
			// One optional addressing-mode character; a whitespace character stands for the direct
			// mode.
			String mod = "(?:#|@|<|\\$|\\s)?";
			String num = "(?:-?[0-9]+)";
			// The square brackets make arb a single character class built from the characters of
			// these strings. It therefore matches any run, possibly empty, of letters, digits,
			// parentheses, + - * / and the other symbols written in the sub-patterns.
			String arb = "(?:[" +
				 "(?:\\()" + 
				 "(?:\\))" +
				 lA + num + "(?:\\+|\\-|\\*|\\/)" +
				 "]*)";
			// parameter "para" stands for parameters - the origin field and the optional second field
			String para = "(?:(?:"+mod+")(?:\\s*)(?:"+arb+")" +
				 "(?:(?:(?:\\s*,\\s*)|(?:\\s+))" +
				 "(?:"+mod+")(?:\\s*)(?:"+arb+"))?)";
			String optnlD= "";
			String dummypat = "";
			
			// The pattern is chosen by EQU or END standing as a word of its own in the uppercased
			// line, with EQU checked before END; a name such as SENDER or EQUAL picks neither.
			if (inputLine.matches(".*\\bEQU\\b.*")) {
				// Groups: 1 the constant name (or a whitespace filler), 2 "EQU", 3 the value; for
				// example " STEP EQU 4" gives "STEP", "EQU", "4".
				dummypat =	

				// tag
				"\\s*("+lA+"|"+
				// filler
				"(?:\\s))"+
				// zero or more whitespace
				"\\s*"+

				// opCode 
				"(EQU)"+
				// whitespace
				"\\s+"+
				// mandatory origin: the whole run of arb, so an arithmetic value such as "2+3" is
				// kept whole; a plain number or name is such a run too
				"("+arb+")";
			} else if (inputLine.matches(".*\\bEND\\b.*")) {
				// Group 1 is whitespace only, so an END line never records a label; group 3 is a
				// number, a label or nothing, since optnlD is empty.
				dummypat =	// tag
					"(\\s*)" +
					// opCode 
					"(END)";
				  dummypat+=
					// whitespace
					"\\s*"+
					// mandatory origin
					"("+num+"|"+lA+"|"+optnlD+")";
			} else {
				// Group 1 is a label with optional colon, or one whitespace filler when the line
				// has none; group 2 the opcode; group 3 the full operand text. For " MOV 0, 1" the
				// label alternative fails before MOV, so group 1 becomes " ".
				dummypat =	
					//tag
					"\\s*("+
					 "(?:"+
					lA+
					"(?:\\:)?"+
					 ")|"+
					 // filler
					 "(?:\\s))"+
					 // zero or more whitespace
					 "\\s*"+
					 // opCode 
					 "("+opC+")";
				  dummypat+=
					 // whitespace
					 "\\s+"+
					 // mandatory origin parameter
					 "("+para+")";
			} 
			Pattern pat = Pattern.compile(dummypat);
			Matcher line = pat.matcher(inputLine);
			
			// vars needed locally (because matching is performed only once)
			String theTag="";
			String theOpCode="";
			String theOrigin="";
			
			if (line.find()) {
				// extract groups
				theTag=this.cutLabel(line.group(1),false);
				theOpCode=line.group(2);
				// Labels inside the operand are cut to 8 characters and the other text is kept,
				// e.g. "VERYLONGNAME+1" becomes "VERYLONG+1".
				theOrigin=this.cutLabel(line.group(3), true);
			} else {
				// holla - throw exeption with lots of verbosity
				throw new ParserException("could not interprete line " + PC + "! " + "content of Line: " + inputLine);
			}
			
			// EQU rows are stored too, so replaceConstants can find their names and values before
			// deleting them.
			if (isAssignment(theOpCode) || isOperator(theOpCode)) {
				// build a table string-entry for a parsable line of code
				String[] tab_entry = new String[3]; tab_entry[0]=theTag; tab_entry[1]=theOpCode; tab_entry[2]= theOrigin;
				// put line in vector
				table.add(tab_entry);
			} else if (isEnd(theOpCode)) {
				// End-Statement: if found end loop immediately
				if (isNumber(theOrigin)) {
					// check for correct argument (nothing than numbers allowed	
					try {
						// A numeric END target is used directly as the start offset. Digits beyond
						// the int range still fail here and surface as a ParserException.
						warriorStartpoint=Integer.parseInt(theOrigin);
					} catch (NumberFormatException Ig) {
						throw new ParserException("Target of END-Statement invalid. content of line:" + inputLine);			
					}
					// word found end loop
					break;
				} else if (isLabel(theOrigin)) {
					// labels referencing are stored in labelForStartpoint 
					labelForStartpoint=theOrigin;
					// Every break here stops reading, so lines after END are never parsed.
					break;
				} else if (theOrigin.trim().length()==0) {
					// assume warrior.startpoint to be at zero and break 
					break;
				} else {
					// contingency
					break;
				}
			}
			
		}
		// now call the functions responsible for further parsing
		// parse constants
		replaceConstants();
		// labelForStartpoint stays null after a numeric or empty END target, and
		// equalsIgnoreCase(null) is false, so such a startpoint is kept. The search runs after EQU
		// rows are removed, so i is the instruction offset.
		for (int i=0;i<table.size();i++) {
			if (table.get(i)[0].equalsIgnoreCase(labelForStartpoint)) {
				warriorStartpoint=i;
				// word found end loop
				break;
			}
		}
		if(DEBUG) {
			// debug: print table
			this.printTable();
		}
		// replace labels/reference numbers
		this.calcLabels();
		if(DEBUG) {
			// debug: print table
			this.printTable();
		}				
		// replace expressions
		this.calcExpressions();
		if(DEBUG) {
			// debug: print table
			this.printTable();
		}		
		// 	calculate length of warrior 
		warriorLength=table.size();
		// 	construct MemoryCells
		this.createMemoryCells();
		// successful parsing
		this.failed=false;
	}
	
	/**
	 * Everything from the first ";" on is dropped and the rest trimmed; lines without ";" come
	 * back untrimmed, and the caller trims only for its emptiness test.
	 */
	private String cutCommentary(String line) {
		if (line.contains(";")) {
			return line.substring(0,line.indexOf(";")).trim();
		} else {
			return line;
		}
	}
	
	private boolean isOperator(String sym) {
		// indicate if string contains opCode
		boolean yes=false;
		for (MemoryCell.Operator op : MemoryCell.Operator.values()) {
			// Exact, case-sensitive comparison against the enum constant names; this works because
			// input lines were uppercased first.
			if (yes=sym.equals(op.toString()))
				break;
		}
		return yes;
	}
	
	/**
	 * The whole string must be a letter followed by letters or digits, so the " " filler is
	 * rejected. A name equal to an operator, such as "MOV", throws instead of returning.
	 */
	private boolean isLabel(String sym) throws ParserException {
		// indicate if string is a letter followed by letters or digits
		String dummypat = "^(?:[a-zA-Z][a-zA-Z0-9]*)$";
		Pattern p = Pattern.compile(dummypat);
		Matcher m = p.matcher(sym);
		if (m.find()) {
			if (isOperator(sym)) {
				throw new ParserException("Illegal Label is used in warrior.");
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Each identifier run is cut to its first 8 characters, e.g. "ABCDEFGHIJ" becomes "ABCDEFGH".
	 * restAusgeben decides whether text after the last identifier is kept. Input without any
	 * identifier is returned unchanged.
	 */
	private String cutLabel(String original, boolean restAusgeben) {
		// shorthands
		String lA = "([a-zA-Z][a-zA-Z0-9]*)";
		Pattern g = Pattern.compile(lA);
		Matcher t = g.matcher(original);
		int numOfCorrectedLabels=0;		
		// define buffer
		StringBuffer out = new StringBuffer();
		while (t.find()) {
			numOfCorrectedLabels++;
			int labellen = t.group().length();
			if (labellen>8) labellen=8;
			t.appendReplacement(out,
					t.group().substring(
				0, labellen)
				.trim());
		}
		if (numOfCorrectedLabels!=0) {
			if (restAusgeben) {
				t.appendTail(out);
			}
			return out.toString();
		} else {
			return original;
		}

	}

	/**
	 * Runs after calcLabels, so label references are already numbers here. Each match is a number
	 * followed by one or more operator-number steps, with optional parentheses; a lone number does
	 * not match and stays as text.
	 */
	private void calcExpressions() throws ParserException {
		String num = "(?:-?[0-9]+)";
		String dummypat = "((?:" + 
		"(?:\\(?)" + 
		num + ")"+ 
		"(?:\\s*)"+ 
		"(?:" +
		"(?:"+
		"(?:\\+|\\-|\\*|\\/)" + 
		")(?:\\(?)(?:\\s*)" +
		"(?:"+num+
		")(?:\\))*)+)";
		for(int j=0; j<table.size(); j++){
			Pattern pat = Pattern.compile(dummypat);
			Matcher matcher = pat.matcher(table.get(j)[2]);
			StringBuffer out = new StringBuffer();
			boolean replaced=false;
			while (matcher.find()) {
				replaced=true;
				JEP myParser = new JEP();
				myParser.parseExpression(matcher.group(0));
				// A non-null error info means JEP could not parse the matched text.
				if (myParser.getErrorInfo()!=null)
					throw new ParserException("Illegal arithmetic expression is used in warrior.");
				// JEP yields a double, which the cast truncates toward zero: "5/2" gives 2 and
				// "-7/2" gives -3.
				int temp=(int) myParser.getValue();
				matcher.appendReplacement(out, Integer.toString(temp));
			}
			if (replaced) {
				matcher.appendTail(out);
				// change actual entry directly in vector -> terrific :-)
				table.get(j)[2]=out.toString();
			}
		}
	}

	private boolean isAssignment(String sym) {
		return sym.startsWith("EQU");
	}

	private boolean isEnd(String sym) {
		return sym.startsWith("END");
	}

	/**
	 * matches() needs the whole string, so "-12" is a number but " 12" is not.
	 */
	private boolean isNumber(String sym) {
		String zahl = "(?:-?[0-9]+)";
		Pattern p = Pattern.compile(zahl);
		Matcher m = p.matcher(sym);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Null until createMemoryCells has run.
	 */
	public MemoryCell[] getWarriorCode() {
		return this.parsed;
	}
	
	public int getWarriorLength() {
		return this.warriorLength;
	}
	
	public String getWarriorName() {
		// Returns the file name in lowercase, extension included, e.g. "imp.red".
		return this.warriorName.toLowerCase();
	}
	
	public int getWarriorStartpoint() {
		return this.warriorStartpoint;
	}
	
	/**
	 * For each EQU row, every occurrence of the constant name as a whole word in every row's
	 * operand is replaced by its value, scanning the whole table. Constants defined below a use
	 * are therefore replaced as well. For example, "STEP EQU 4" turns "#STEP, 1" into "#4, 1" and
	 * leaves "STEPS" alone.
	 */
	private void replaceConstants() {
		// replace constants
		// repalce all expressions
			// is assignment
			for (int i=0;i<table.size();i++) {
				if (table.get(i)[1].contains("EQU")) {
				String assignment = table.get(i)[0];
				// replace assignment with orgin 
				String origin = table.get(i)[2];
				for (int j=0;j<table.size();j++) {
					if (table.get(j)[2].contains(assignment))
						table.get(j)[2]=table.get(j)[2].replaceAll("\\b" + Pattern.quote(assignment) + "\\b", Matcher.quoteReplacement(origin));
					}
				}
			}
		
		// delete all lines with EQU
        for (int i=0;i<table.size();i++) {
        	if (table.get(i)[1].contains("EQU")) {
        		// Stepping i back keeps the row that shifts into position i from being skipped.
        		table.remove(i);
        		i--;
	        }
        }
	}

	private void calcLabels() throws ParserException {
		// Lengths go from 8 down to 1, so a longer label such as "LOOP2" is replaced before "LOOP"
		// could match inside it.
		for (int labellength=8;labellength>=1;labellength--) {
			// replace all labels out of "labellim" length
			for (int i=0;i<table.size();i++) {
			// is Label
				if (isLabel(table.get(i)[0])) {
					String labelname = table.get(i)[0];
					if (labelname.trim().length()==labellength) {
						// replace Label with orginPointer (orgin - labelPosition)
						for(int j=0;j<table.size();j++) {
							if (table.get(j)[2].contains(labelname)) {
								// The value is the distance from the referring row j to the label
								// row i. A label on row 1 used on row 3 becomes -2, and a
								// self-reference becomes 0.
								table.get(j)[2]=table.get(j)[2].replace(labelname, Integer.toString(i-j));	
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Groups 1 and 3 hold the A and B mode text, groups 2 and 4 the A and B field text. By now
	 * fields must be plain integers after constant, label and expression substitution.
	 */
	private void createMemoryCells() throws ParserException {
		// shorthands
		String labels = "(?:[a-zA-Z][a-zA-Z0-9]*)";
		String rechenzeichen = "(?:\\+|\\-|\\*|\\/)";
		String klammerauf = "(?:\\()";
		String klammerzu = "(?:\\))";
		// an explicit "$" is the direct mode, so it is read and left out of the mode group
		String mods = "(#|@|<|\\s?)\\$?";
		String rest = "([" + klammerauf + klammerzu + labels + "(?:-?[0-9]+)" + rechenzeichen + "]+)";
		String dummypat = "(?:" + mods + ")\\s*" +
		"(?:" + rest + ")" + "(?:" + "(?:(?:\\s*,\\s*)|(?:\\s+))" + "(?:" + mods + ")\\s*" +
		"(?:" + rest + "))?";
		// constructing MemoryCells
		parsed = new MemoryCell[table.size()];
		for(int i=0; i<table.size(); i++) {
			Pattern pat = Pattern.compile(dummypat);
			Matcher matcher = pat.matcher(table.get(i)[2]);
			if (matcher.find()) {
				// if string matches all parenthesis: build a MemoryCell
				MemoryCell construction = new MemoryCell();
				// determine operator
				for (MemoryCell.Operator op : MemoryCell.Operator.values()) {
					// Every operator whose name prefixes the opcode text is tried, and the last
					// one matching wins.
					if (table.get(i)[1].startsWith(op.toString())) {
						construction.operator=op;
					}
				}
				// determine Addresscodes
				try {
					// sonderbehandung DAT
					if (construction.operator==MemoryCell.Operator.DAT) {
						// A one-operand DAT puts its value into the B field and sets the A field
						// to "#0", so "DAT #5" gives A = #0 and B = #5.
						if (matcher.group(3)==null && matcher.group(4)==null) {
							construction.mod1="#";
							construction.aField=0;
							construction.mod2=matcher.group(1);
							construction.bField=Integer.parseInt(matcher.group(2));
						} else {
							construction.mod1=matcher.group(1);
							construction.aField=Integer.parseInt(matcher.group(2));
							construction.mod2=matcher.group(3);
							construction.bField=Integer.parseInt(matcher.group(4));
						}
					} else {
						// sonderbehandlung fuer op.code mit nur 1 parameter
						construction.mod1=matcher.group(1);
						construction.aField=Integer.parseInt(matcher.group(2));
						// One-operand instructions such as "JMP -1" get an empty B mode and a B
						// field of 0.
						if (matcher.group(3)==null) {
							construction.mod2="";	
						} else {
							construction.mod2=matcher.group(3);
						}
						if (matcher.group(4)==null) {
							construction.bField=0;
						} else {
						construction.bField=Integer.parseInt(matcher.group(4));
						}
					}
				} catch (NumberFormatException e) {
					// Raised when a field is still not an integer, for example an undefined label
					// left as text.
					throw new ParserException("unable to interprete a command-line in warrior " + warriorName + " at '" + table.get(i)[2] + "'!");
				}
			
				// test if instructions fulfill the rules
				if   (   
						(construction.mod2.equals("#")) &&
						(
								( construction.operator==MemoryCell.Operator.MOV ) |
								( construction.operator==MemoryCell.Operator.ADD ) |
								( construction.operator==MemoryCell.Operator.SUB ) |
								( construction.operator==MemoryCell.Operator.CMP ) |
								( construction.operator==MemoryCell.Operator.SLT )
						)
			         )
				{
					throw new ParserException(
						"An immediat Addressing Mode (#) is not allowed in the B Field " +
						"for the Instuctions MOV, ADD, SUB, CMP and SLT!"
					);
				}
				// A-mode check: jump and split targets need an address, so "#" in the A field is
				// rejected.
				if   (   
						(construction.mod1.equals("#")) &&
						(
								( construction.operator==MemoryCell.Operator.DJN ) |
								( construction.operator==MemoryCell.Operator.JMP ) |
								( construction.operator==MemoryCell.Operator.JMN ) |
								( construction.operator==MemoryCell.Operator.JMZ ) |
								( construction.operator==MemoryCell.Operator.SPL )

						)
			         )
				{
					throw new ParserException(
						"An immediat Addressing Mode (#) is not allowed in the A Field " +
						"for the Instuctions DJN, JMP, JMN, JMZ and SPL!"
					);
				}
				// DAT fields must carry a mode other than "" or "@"; a one-operand DAT gets "#"
				// for the A mode from the branch above.
				if   (   
						((construction.mod1.equals("") ||
						construction.mod1.equals("@")) ||
						(construction.mod2.equals("") ||
						construction.mod2.equals("@"))) &&
						(construction.operator==MemoryCell.Operator.DAT)
					) 
			     {
						throw new ParserException(
						"An indirect Addressing Mode (@) or a direct Addressing Mode ( ) is not allowed in the A Field or B Field " +
						"for the Instuction DAT!"
					);
			     }
				// record line in code
				parsed[i]=construction;
			} else {
				// ran against conception
				failed=true;
				// failed is set back to true before throwing.
				throw new ParserException("unable to create MemoryCell for [" + table.get(i)[1] + "][" + table.get(i)[2] + "]!");
			}
		}
	}
	
	private void printTable() {
		for (int i=0;i<table.size();i++) {
		}	
	}

}
