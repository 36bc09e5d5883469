public class AuthentificationException extends Exception {

    /**
     * Exception class for case of invalid Username
     */
    public AuthentificationException(String message) {
        super(message);
    }
}
