/*
 * Builds the Connection tab: a form for server address, port, account name and password, plus
 * Connect and Login buttons that drive a two-step handshake. Connect checks the address and port,
 * opens a socket, then wraps its streams into the public in and out fields; only after that is
 * Login enabled. Login writes one line holding name and password, reads one reply line, and on an
 * "ok" reply unlocks tabs 1 to 3 of the owning MainWindow. The status area reports each outcome,
 * and the enabled and editable states of buttons and fields follow how far the handshake got.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class Connection extends JPanel {

    // constructing variables
    private MainWindow m;

    private JPanel serverPanel;
    private JPanel accountPanel;
    private JPanel statusPanel;
    private JPanel serverAccountPanel;
    private JPanel teamPanel;
    private JPanel ikonPanel;
    private JPanel bspPanel;
    private JPanel untenPanel;

    private JLabel addressLabel;
    private JLabel portLabel;
    private JLabel usernameLabel;
    private JLabel passwordLabel;

    private JTextField addressField;
    private JTextField portField;
    private JTextField usernameField;

    private JPasswordField passwordField;

    /**
     * Public, and its enabled state tracks the handshake: it is disabled after a successful
     * connect and enabled again when building the streams or logging in fails with an I/O error.
     */
    public JButton connectButton;

    private JButton loginButton;

    private JTextArea statusArea;

    // being used as values of widgets
    public InetAddress serverAddress;

    /**
     * Set from portField by constructConnection before the range check, so after a rejected port
     * it still holds that rejected number.
     */
    public int PORT;

    /**
     * Replaced on each Connect press; any earlier socket is closed before the new one is opened.
     */
    public Socket clientSocket;

    /**
     * Result of the last Connect press; it is true whenever the socket opened, even if building
     * the streams then failed.
     */
    public boolean connected;

    /**
     * Built by constructStream; its readLine throws EOFException instead of returning null once
     * the server closes the stream.
     */
    public BufferedReader in;

    /**
     * Auto-flushing on println, so each line written here is sent to the server at once.
     */
    public PrintWriter out;

    private String userName;
    private String password;

    /**
     * The arrange methods must run before the add calls, because they create the panels being
     * added; adding a still-null panel would throw.
     */
    public Connection(MainWindow m) {
        this.m = m;
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);

        arrangeServerAccountPanel();
        arrangeTeamPanel();
        arrangeStatusPanel();
        arrangeIkonPanel();

        add(serverAccountPanel, BorderLayout.CENTER);
        add(statusPanel, BorderLayout.SOUTH);
        add(teamPanel, BorderLayout.EAST);
        add(ikonPanel, BorderLayout.WEST);
    }

    /**
     * Only the last setLayout call takes effect, a 1x1 grid, so the single image label fills the
     * panel; the image file name is resolved against the process working directory.
     */
    private void arrangeTeamPanel() {
        teamPanel = new JPanel();
        teamPanel.setLayout(new GridLayout(1, 1));
        teamPanel.setLayout(new BorderLayout());
        teamPanel.setBorder(BorderFactory.createTitledBorder("Team"));
        teamPanel.setLayout(new GridLayout(1, 1));
        teamPanel.setBackground(Color.WHITE);
        JLabel lbl1 = new JLabel(new ImageIcon("../path/bild01.gif"));
        teamPanel.add(lbl1);
    }

    /**
     * Same layout as the team panel: the final 1x1 grid makes the one image label fill it, and the
     * image path is relative to the working directory.
     */
    private void arrangeIkonPanel() {
        ikonPanel = new JPanel();
        ikonPanel.setLayout(new GridLayout(1, 1));
        ikonPanel.setLayout(new BorderLayout());
        ikonPanel.setBorder(BorderFactory.createTitledBorder("Ikon"));
        ikonPanel.setLayout(new GridLayout(1, 1));
        ikonPanel.setBackground(Color.WHITE);
        JLabel lbl1 = new JLabel(new ImageIcon("../path/bild02.gif"));
        ikonPanel.add(lbl1);
    }

    private void arrangeServerAccountPanel() {
        //serverAccountPanel includes serverPanel and accountPanel
        serverAccountPanel = new JPanel();
        // Four equal rows from top to bottom: gray spacer, server form, account form, gray spacer.
        serverAccountPanel.setLayout(new GridLayout(4, 1));

        // auxiliary panel for separating server and account panels
        bspPanel = new JPanel();
        bspPanel.setBackground(Color.LIGHT_GRAY);
        // Twelve grid rows but only six blank labels, so this panel only adds light gray padding
        // above the forms.
        bspPanel.setLayout(new GridLayout(12, 1));
        JLabel lebsp1 = new JLabel();
        bspPanel.add(lebsp1);
        JLabel lebsp2 = new JLabel();
        bspPanel.add(lebsp2);
        JLabel lebsp3 = new JLabel();
        bspPanel.add(lebsp3);
        JLabel lebsp4 = new JLabel();
        bspPanel.add(lebsp4);
        JLabel lebsp5 = new JLabel();
        bspPanel.add(lebsp5);
        JLabel lebsp6 = new JLabel();
        bspPanel.add(lebsp6);

        // auxiliary panel for separating server and account panels
        untenPanel = new JPanel();
        untenPanel.setBackground(Color.LIGHT_GRAY);
        untenPanel.setLayout(new GridLayout(12, 1));
        JLabel leunten1 = new JLabel();
        untenPanel.add(leunten1);
        JLabel leunten2 = new JLabel();
        untenPanel.add(leunten2);
        JLabel leunten3 = new JLabel();
        untenPanel.add(leunten3);
        JLabel leunten4 = new JLabel();
        untenPanel.add(leunten4);
        JLabel leunten5 = new JLabel();
        untenPanel.add(leunten5);
        JLabel leunten6 = new JLabel();
        untenPanel.add(leunten6);

        // serverPanel includes Labels(address/port) and TextFields(address/port)
        serverPanel = new JPanel();
        serverPanel.setBorder(BorderFactory.createTitledBorder("Server"));
        // Five rows of two cells hold exactly ten components: two blank labels, the address pair,
        // the port pair and four blank labels, leaving one empty row above the fields and two
        // below.
        serverPanel.setLayout(new GridLayout(5, 2, 5, 5));

        JLabel awf = new JLabel();
        serverPanel.add(awf);
        JLabel sbf = new JLabel();
        serverPanel.add(sbf);
        addressLabel = new JLabel("Address:");
        portLabel = new JLabel("Port:");

        // The defaults point to the local machine on port 5555, which passes both checks in
        // constructConnection.
        addressField = new JTextField("127.0.0.1", 15);
        portField = new JTextField("5555", 15);

        serverPanel.add(addressLabel);
        serverPanel.add(addressField);
        serverPanel.add(portLabel);
        serverPanel.add(portField);

        JLabel lb1 = new JLabel();
        serverPanel.add(lb1);
        JLabel lb2 = new JLabel();
        serverPanel.add(lb2);
        JLabel lb3 = new JLabel();
        serverPanel.add(lb3);
        JLabel lb4 = new JLabel();
        serverPanel.add(lb4);

        // accountPanel includes Labels(username/password) and TextFields(username/password)
        accountPanel = new JPanel();
        accountPanel.setBorder(BorderFactory.createTitledBorder("Account"));
        // Same ten-cell grid as the server form: two blanks, name pair, password pair, four
        // blanks.
        accountPanel.setLayout(new GridLayout(5, 2, 5, 5));
        usernameLabel = new JLabel("Username:");
        passwordLabel = new JLabel("Password:");

        usernameField = new JTextField("team12", 15);
        // Both account fields stay read-only until constructConnection succeeds and makes them
        // editable.
        usernameField.setEditable(false);
        passwordField = new JPasswordField("PASSWORD_PLACEHOLDER", 15);
        passwordField.setEditable(false);

        JLabel awf2 = new JLabel();
        accountPanel.add(awf2);
        JLabel sbf2 = new JLabel();
        accountPanel.add(sbf2);
        accountPanel.add(usernameLabel);
        accountPanel.add(usernameField);
        accountPanel.add(passwordLabel);
        accountPanel.add(passwordField);
        JLabel lb5 = new JLabel();
        accountPanel.add(lb5);
        JLabel lb6 = new JLabel();
        accountPanel.add(lb6);
        JLabel lb7 = new JLabel();
        accountPanel.add(lb7);
        JLabel lb8 = new JLabel();
        accountPanel.add(lb8);

        serverAccountPanel.add(bspPanel);
        serverAccountPanel.add(serverPanel);
        serverAccountPanel.add(accountPanel);
        serverAccountPanel.add(untenPanel);
    }

    private void arrangeStatusPanel() {
        // construct statusPanel
        statusPanel = new JPanel();
        statusPanel.setBorder(BorderFactory.createTitledBorder("Status"));
        statusPanel.setLayout(new FlowLayout());
        connectButton = new JButton("Connect");
        loginButton = new JButton("Login");
        loginButton.setEnabled(false);
        // One row of 45 columns; each status message replaces the previous text rather than
        // appending to it.
        statusArea = new JTextArea(1, 45);
        statusArea.setEditable(false);
        statusArea.setFont(new Font("Verdana", Font.PLAIN, 13));
        statusArea.setText("Not connected");
        statusPanel.add(connectButton);
        statusPanel.add(loginButton);
        statusPanel.add(statusArea);

        // Connect button: Construct Connection and make Login button enabled
        connectButton.addActionListener(new ActionListener() {

            // Runs on the event thread, so the blocking socket connect in constructConnection
            // holds up the interface until it succeeds or fails.
            public void actionPerformed(ActionEvent e) {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                statusArea.setText("Connecting..");
                connected = constructConnection();
                // once connected, construct the socket streams
                if (connected) {
                    try {
                        // Streams are only built once a socket exists; if that fails, Connect is
                        // enabled and Login disabled again so the user can retry.
                        constructStream();
                        statusArea.setText("Connected to the server");
                    } catch (IOException e1) {
                        statusArea.setText("Can not construct Streams");
                        connectButton.setEnabled(true);
                        loginButton.setEnabled(false);
                    }
                }
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });

        // Login button: Authentificate User
        loginButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                try {
                    // Throws AuthentificationException for any reply other than ok, and
                    // IOException, including EOFException when the server has closed, for
                    // transport errors.
                    authenticateUser();
                    statusArea.setText("User accepted. Running.");

                    // enable the Fight, Operations and Statistics tabs
                    m.tabbedPane.setEnabledAt(1, true);
                    m.tabbedPane.setEnabledAt(2, true);
                    m.tabbedPane.setEnabledAt(3, true);
                    // make login button unable
                    loginButton.setEnabled(false);
                    // make TextFields for Username and Password uneditable
                    usernameField.setEditable(false);
                    passwordField.setEditable(false);
                } catch (AuthentificationException autExc) {
                    // Throwable.toString puts the class name before the message, so the area shows
                    // AuthentificationException: followed by the text.
                    statusArea.setText(autExc.toString());	// display invalid username / password
                } catch (IOException e1) {
                    statusArea.setText("Error in connection");
                    // Login is left enabled as well; pressing Connect again closes the old socket
                    // and builds new streams before the next login try.
                    connectButton.setEnabled(true);
                }
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }

    // construct Connection to the Server
    private boolean constructConnection() {
        // Returns null for anything but a dotted four-part numeric address, so host names such as
        // localhost are rejected here.
        serverAddress = IPConverter.getAddress(addressField.getText());
        try {
            if (serverAddress == null) {
                statusArea.setText("Invalid server address");
                return false;
            }
            // Example: 5555 parses and passes; 80 parses but is rejected as below 255; 5555x
            // throws NumberFormatException and gets the same message.
            PORT = Integer.parseInt(portField.getText());
            if (PORT < 255 || PORT > 65535) {// valid range
                statusArea.setText("Invalid port number");
                return false;
            }
        } catch (NumberFormatException ne) {
            statusArea.setText("Invalid port number");
            return false;
        }
        try {
            if (clientSocket != null) {
                clientSocket.close();  // a connection that failed is not left open
            }
            // Blocks until the TCP connection is made or fails; a refused or unreachable server
            // ends in the catch below with no state changed.
            clientSocket = new Socket(serverAddress, PORT);  // establish connection
        } catch (IOException e1) {
            statusArea.setText("Can not establish connection");
            return false;	// failed to establish connection
        }
        connectButton.setEnabled(false);// make Connect button disable as we are connected now
        loginButton.setEnabled(true);
        usernameField.setEditable(true);// make Username and Password fields editable
        passwordField.setEditable(true);
        addressField.setEditable(false);// make fields for Address and Port uneditable
        portField.setEditable(false);
        return true;
    }

    // construct Input and Output Streams for Socket; once the server has ended the connection,
    // reading a line throws an IOException instead of giving null, so every tab reports it
    private void constructStream() throws IOException {
        in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream())) {
            @Override
            public String readLine() throws IOException {
                // Delegates to the normal line reader; only the end-of-stream null is turned into
                // an exception, every real line passes through unchanged.
                String line = super.readLine();
                if (line == null) {
                    throw new EOFException("Connection closed by the server");
                }
                return line;
            }
        };
        // With autoFlush true, each println pushes the text through the BufferedWriter to the
        // socket immediately.
        out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream())), true);
    }

    // authenticates the user
    private void authenticateUser() throws IOException, AuthentificationException {
        userName = usernameField.getText();
        password = passwordField.getText();
        // Name and password are joined by one space into a single line; for example name ab and
        // password xy are sent as ab xy.
        String credential = userName + " " + password;
        out.println(credential);
        // Waits for exactly one reply line; it is never null here because the stream throws
        // EOFException at end of input instead.
        String receive = in.readLine();
        // The match is exact and case-sensitive, so OK or ok with trailing spaces counts as a
        // failed login.
        if (receive.equals("ok")) {
            return;
        } else {
            throw new AuthentificationException(" Invalid username / password ");
        }
    }
}
