/**
 * Checked exception that carries a parse error message for a warrior file.
 */
public class ParserException extends Exception {

	public ParserException(String message) {
		super(message);
	}

}
