/*
 * Main frame of the game: it builds the four tabs, keeps every tab but Connection disabled until a
 * login unlocks them, and adds File and Help menus. Each tab panel receives this frame; Connection
 * uses its public tab pane to enable the other tabs. newGame replaces the Fight tab in place with
 * a fresh panel, and is triggered by the New Game item, which starts hidden and is public so other
 * code can show it. Closing the window or choosing Exit ends the whole process.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

public class MainWindow extends JFrame {

    public JTabbedPane tabbedPane;
    public Connection con;
    public Fight fight;
    public Operations oper;
    public Statistics statis;

    public JMenuItem newGameItem;

    public MainWindow() {
        super("CoreWars");

        setBackground(Color.LIGHT_GRAY);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                System.exit(0); // terminates if window closes
            }
        });

        tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.setBackground(Color.WHITE);

        // Tabs must exist before the setEnabledAt calls below, which throw for any index that has
        // no tab.
        populateTabbedPane();

        buildMenu();
        tabbedPane.setEnabledAt(1, false);	// make all tabs but Connection unaccesible
        tabbedPane.setEnabledAt(2, false);
        tabbedPane.setEnabledAt(3, false);

        getContentPane().add(tabbedPane);

        pack();
        // setSize after pack overrides the packed size, fixing the window at 1024 by 740.
        setSize(1024, 740);		// main windows size 1024 * 740
        setBackground(Color.white);
        setVisible(true);
    }

    private void populateTabbedPane() {
        // Creation order fixes tab indexes 0 to 3, which the tab unlocking in Connection and the
        // index 1 in newGame depend on.
        con = new Connection(this);
        fight = new Fight(this);
        oper = new Operations(this);
        statis = new Statistics(this);

        tabbedPane.addTab("Connection", null, con, "Connect to the server");
        tabbedPane.addTab("Fight", null, fight, "Start a fight");
        tabbedPane.addTab("Operations", null, oper, "List / Edit / Delete / Upload warrior(s)");
        tabbedPane.addTab("Statistics", null, statis, "Statistics");

    }

    // build menubar for top bar
    private void buildMenu() {
        JMenuBar menuBar = new JMenuBar();
        menuBar.setBackground(Color.LIGHT_GRAY);
        JMenu mFile = new JMenu("File");
        JMenu mHelp = new JMenu("Help");
        newGameItem = new JMenuItem("New Game");
        JMenuItem exitItem = new JMenuItem("Exit");
        JMenuItem infoItem = new JMenuItem("Info");

        newGameItem.setVisible(false);
        newGameItem.addActionListener(
                new ActionListener() {

                    public void actionPerformed(ActionEvent event) {
                        newGame();
                    }
                }
        );
        exitItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        System.exit(0);
                    }
                }
        );
        infoItem.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        String osName = System.getProperty("os.name");      //<- getting OS of user
                        // Help opens only when the system name contains windows or linux; on any
                        // other system the menu item does nothing.
                        if (osName.toLowerCase().contains("windows")) {
                            String userDir = System.getProperty("user.dir");
                            String fileSeparator = System.getProperty("file.separator");
                            // Example: with user.dir C:\game this yields
                            // file:\C:\game\../path/CoreWarHelp.html.
                            String url = "file"
                                    + ":"
                                    + fileSeparator
                                    + userDir
                                    + fileSeparator
                                    + "../path/CoreWarHelp.html";
                            new HelpBrowser(url);
                        } else if (osName.toLowerCase().contains("linux")) {
                            String userDir = System.getProperty("user.dir");
                            String fileSeparator = System.getProperty("file.separator");
                            String url = "file"
                                    + ":"
                                    + fileSeparator
                                    + fileSeparator
                                    + userDir
                                    + fileSeparator
                                    + "../path/CoreWarHelp.html";
                            new HelpBrowser(url);
                        }
                    }
                }
        );
        mFile.add(newGameItem);
        mFile.add(exitItem);
        mHelp.add(infoItem);
        menuBar.add(mFile);
        menuBar.add(mHelp);
        setJMenuBar(menuBar);
    }

    public static void main(String[] args) {
        new MainWindow();  // instance of main window
    }

    public void newGame() {
        // Removing and then inserting at index 1 keeps the tab order intact while the old Fight
        // panel is dropped from the tab pane.
        tabbedPane.removeTabAt(1);
        Fight fight = new Fight(this);
        tabbedPane.insertTab("Fight", null, fight, "Start a fight", 1);
        // Selecting the new tab takes the user straight to the fresh Fight panel.
        tabbedPane.setSelectedIndex(1);
    }
}
