/*
 * Drives the Swing client through ClientDriver against CoreWarServerThreads on a loopback port. It
 * covers connecting and login, fights in both modes, the warrior operations tab, the statistics
 * tab, and the Help and Exit menu items. Each test opens a fresh MainWindow and disposes of it
 * afterwards. Buttons whose dialogs block are pressed with clickLater and answered through answer,
 * which waits for the dialog. Shutting down the client socket's input makes the next server reply
 * fail, so the error message shown can be checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainWindowTest {

	ClientDriver client;

	@BeforeClass
	public static void writeDatWarrior() throws Exception {
		// Written once for the class into the server's fighters directory, so Dat can be chosen in
		// every fight.
		Files.write(new File("../fighters/dat.red").toPath(), "DAT #0, #0\n".getBytes());
	}

	@Before
	public void open() throws Exception {
		client = new ClientDriver();
	}

	@After
	public void close() throws Exception {
		client.close();
	}

	@Test
	public void connectionChecksThePortAndThePassword() throws Exception {
		client.type("Port:", "80");
		ClientDriver.click(client.button("Connect"));
		// Port 80 is reported as invalid.
		assertEquals("Invalid port number", client.status());
		client.type("Address:", "127.0.0.256");
		client.type("Port:", Integer.toString(ClientDriver.serverPort()));
		ClientDriver.click(client.button("Connect"));
		// An address with a 256 octet is refused even with the right port.
		assertEquals("Invalid server address", client.status());

		client.type("Address:", "127.0.0.1");
		ClientDriver.click(client.button("Connect"));
		assertEquals("Connected to the server", client.status());
		// the connection ends before the server answers the login
		client.window.con.clientSocket.shutdownInput();
		ClientDriver.click(client.button("Login"));
		assertEquals("Error in connection", client.status());
		ClientDriver.click(client.button("Connect"));
		assertEquals("Connected to the server", client.status());
		JPasswordField password = client.after("Password:");
		ClientDriver.onEdt(() -> password.setText("wrong"));
		ClientDriver.click(client.button("Login"));
		assertTrue(client.status(), client.status().contains("Invalid username / password"));
		// After a refused login the Fight tab at index 1 stays disabled; tabs 1 to 3 are enabled
		// only once a login is accepted.
		assertFalse(client.window.tabbedPane.isEnabledAt(1));

		ClientDriver.onEdt(() -> password.setText("PASSWORD_PLACEHOLDER"));
		ClientDriver.click(client.button("Login"));
		assertEquals("User accepted. Running.", client.status());
		for (int tab = 1; tab < 4; tab++) {
			assertTrue(client.window.tabbedPane.isEnabledAt(tab));
		}
	}

	/** Lists the warriors on a fresh Fight tab and sets up Dat against the Imp. */
	void setUpFight(String start1, String start2) throws Exception {
		// Fetching the list fills both warrior boxes, and each setup does it first.
		ClientDriver.click(client.button("getListOfWarriors"));
		JComboBox<?> warrior1 = client.after("Warrior 1:");
		JComboBox<?> warrior2 = client.after("Warrior 2:");
		ClientDriver.onEdt(() -> {
			warrior1.setSelectedItem("dat.red");
			warrior2.setSelectedItem("imp.red");
		});
		// The labels carry leading spaces, and after matches label text exactly.
		client.type("  Start 1:", start1);
		client.type("  Start 2:", start2);
	}

	String result() {
		return ClientDriver.find(client.window, JTextField.class,
				f -> f.isShowing() && !f.isEditable() && !(f instanceof JFormattedTextField)).getText();
	}

	@Test
	public void fightsInBothModesAndRefusesBadSettings() throws Exception {
		client.login();
		client.tab(1);
		client.type("NumberOfWarriors: ", "7");
		ClientDriver.clickLater(client.button("getListOfWarriors"));
		// 7 is outside 2 to 5, so a dialog opens and Start stays disabled.
		assertEquals("Number of warriors must be between 2 and 5", ClientDriver.answer("OK"));
		assertFalse(client.button("Start").isEnabled());
		client.type("NumberOfWarriors: ", "2");
		setUpFight("12", "12");
		// 150 is below the 200 lower bound, so Start opens the core-size dialog.
		client.type("Core Size:", "150");
		ClientDriver.clickLater(client.button("Start"));
		assertEquals("The coresize must be between 200 and 9200", ClientDriver.answer("OK"));

		// a refused check disables Start until the list is fetched again
		setUpFight("12", "12");
		client.type("Core Size:", "1500");
		ClientDriver.clickLater(client.button("Start"));
		assertEquals("WarriorConflict between warrior1 und warrior2! Please choose other startpoints.",
				ClientDriver.answer("OK"));

		Fight refused = client.showing(Fight.class);
		ClientDriver.click(client.button("NewGame"));
		// NewGame puts a new Fight instance on the tab.
		assertNotSame(refused, client.showing(Fight.class));
		setUpFight("12", "500");
		ClientDriver.click(client.button("Start"));
		assertTrue(result(), result().matches("Result: winner:imp.red      cycles: [12]"));
		// The Box's cell array marks Dat's start 12 with 1 and the Imp's start 500 with 2.
		int[] cells = client.showing(Box.class).pseudoGUIArray;
		assertEquals(1, cells[12]);
		assertEquals(2, cells[500]);

		ClientDriver.click(client.button("Core Content"));
		JTable content = ClientDriver.find(client.showing(CoreContent.class), JTable.class, t -> true);
		// Core Content has one row per core cell, 1500 here, with the address written as four
		// digits.
		assertEquals(1500, content.getRowCount());
		assertEquals("0012", content.getValueAt(12, 0));
		assertEquals("DAT", content.getValueAt(12, 1));

		Fight automatic = client.showing(Fight.class);
		// The new-game menu item also replaces the Fight panel.
		ClientDriver.click(client.window.newGameItem);
		assertNotSame(automatic, client.showing(Fight.class));
		setUpFight("12", "500");
		ClientDriver.click(ClientDriver.find(client.window, JRadioButton.class, b -> b.isShowing() && b.getText().contains("Step")));
		ClientDriver.click(client.button("Start"));
		assertEquals("    Fighting...", result());
		int steps = 0;
		// Next is pressed until it is disabled, at most ten times, and the match must need at
		// least two presses.
		while (client.button("Next").isEnabled() && steps < 10) {
			ClientDriver.click(client.button("Next"));
			steps++;
		}
		assertTrue(result(), result().matches("Result: winner:imp.red      cycles: [12]"));
		assertTrue(steps >= 2);

		ClientDriver.click(client.window.newGameItem);
		setUpFight("12", "500");
		client.window.con.clientSocket.shutdownInput();
		ClientDriver.clickLater(client.button("Start"));
		// With the socket input shut, Start shows the connection error dialog.
		assertEquals("Error in connection.", ClientDriver.answer("OK"));
	}

	static List<Object> items(JList<?> list) {
		List<Object> items = new ArrayList<>();
		ListModel<?> model = list.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			items.add(model.getElementAt(i));
		}
		return items;
	}

	@Test
	public void operationsListShowLoadUploadAndDeleteWarriors() throws Exception {
		client.login();
		client.tab(2);
		JList<?> list = client.showing(JList.class);
		JTextArea area = client.showing(JTextArea.class);
		ClientDriver.click(client.button("List"));
		assertTrue(items(list).contains("imp.red"));
		assertTrue(items(list).contains("dwarf.red"));

		ClientDriver.clickLater(client.button("Show Code"));
		assertEquals("Select a warrior", ClientDriver.answer("OK"));
		ClientDriver.onEdt(() -> list.setSelectedValue("imp.red", false));
		ClientDriver.click(client.button("Show Code"));
		// Show Code fills the area with the warrior's lines, each ending in a newline.
		assertEquals("; the Imp: copies itself one cell ahead, forever\n        MOV 0, 1\n", area.getText());
		ClientDriver.click(client.button("Edit"));
		assertTrue(area.isEditable());

		// The file is created in the working directory and picked through the file dialog.
		File local = File.createTempFile("local", ".red", new File("."));
		Files.write(local.toPath(), "loop JMP loop\n".getBytes());
		ClientDriver.clickLater(client.button("Load"));
		JFileChooser chooser = ClientDriver.find(ClientDriver.dialog(), JFileChooser.class, c -> true);
		ClientDriver.onEdt(() -> {
			chooser.setSelectedFile(local.getAbsoluteFile());
			chooser.approveSelection();
		});
		ClientDriver.waitFor(() -> area.getText().equals("loop JMP loop\n"));

		ClientDriver.clickLater(client.button("Upload"));
		JTextField name = ClientDriver.find(ClientDriver.dialog(), JTextField.class, f -> true);
		ClientDriver.onEdt(() -> name.setText("uploaded"));
		ClientDriver.answer("OK");
		// A name without .red brings a second dialog, and the code is not stored.
		assertEquals("Filename must end with .red", ClientDriver.answer("OK"));
		ClientDriver.clickLater(client.button("Upload"));
		JTextField redName = ClientDriver.find(ClientDriver.dialog(), JTextField.class, f -> true);
		ClientDriver.onEdt(() -> redName.setText("uploaded.red"));
		ClientDriver.answer("OK");
		ClientDriver.waitFor(() -> items(list).contains("uploaded.red"));
		// The stored file begins with a newline and has none at the end.
		assertEquals("\nloop JMP loop", new String(Files.readAllBytes(new File("../fighters/uploaded.red").toPath())));

		ClientDriver.onEdt(() -> list.setSelectedValue("uploaded.red", false));
		ClientDriver.clickLater(client.button("Delete"));
		// Delete asks for confirmation, then reports the deletion in a second dialog.
		assertEquals("Do you want to delete the warrior uploaded.red", ClientDriver.answer("Yes"));
		assertEquals("Warrior deleted.", ClientDriver.answer("OK"));
		ClientDriver.waitFor(() -> !items(list).contains("uploaded.red"));
		assertTrue(items(list).contains("imp.red"));
		assertFalse(new File("../fighters/uploaded.red").exists());

		client.window.con.clientSocket.shutdownInput();
		ClientDriver.clickLater(client.button("List"));
		// With the input shut, List and Show Code both show the connection error.
		assertEquals("Error in connection.", ClientDriver.answer("OK"));
		ClientDriver.onEdt(() -> list.setSelectedValue("imp.red", false));
		ClientDriver.clickLater(client.button("Show Code"));
		assertEquals("Error in connection.", ClientDriver.answer("OK"));
	}

	@Test
	public void statisticsShowAllWarriorsAndTheSelectedOnesResults() throws Exception {
		new File("../stats").mkdir();
		// alpha lists more warriors than there are statistics files
		Files.write(new File("../stats/alpha.red.stat").toPath(), ("imp.red\t2\t1\t0\t300\ndwarf.red\t0\t1\t1\t100\n"
				+ "dat.red\t1\t0\t0\t10\nbeta.red\t0\t0\t2\t90\n").getBytes());
		Files.write(new File("../stats/beta.red.stat").toPath(), "dwarf.red\t0\t1\t1\t100\n".getBytes());
		client.login();
		client.tab(3);
		JTable totals = client.showing(JTable.class);
		ClientDriver.click(client.button("Update"));
		assertEquals(2, totals.getRowCount());
		// The two files can come in either row order, so alpha's row is looked up.
		int alpha = "alpha".equals(totals.getValueAt(0, 0)) ? 0 : 1;
		// Each count column is summed over alpha's four lines: 2+0+1+0 = 3, 1+1+0+0 = 2, 0+1+0+2 =
		// 3 and 300+100+10+90 = 500. Games are 3+2+3 = 8, and 500/8 gives 62 with integer
		// division.
		String[] row = { "alpha", "3", "2", "3", "500", "8", "62" };
		for (int col = 0; col < row.length; col++) {
			assertEquals(row[col], totals.getValueAt(alpha, col));
		}

		ClientDriver.onEdt(() -> totals.setRowSelectionInterval(alpha, alpha));
		JTable warrior = ClientDriver.find(client.window, JTable.class, t -> t.isShowing() && t != totals);
		assertEquals(4, warrior.getRowCount());
		// Each row names the opponent without .red; imp has 2+1+0 = 3 games and 300/3 = 100.
		String[] results = { "imp", "2", "1", "0", "300", "3", "100" };
		for (int col = 0; col < results.length; col++) {
			assertEquals(results[col], warrior.getValueAt(0, col));
		}
		assertEquals("beta", warrior.getValueAt(3, 0));
		ClientDriver.onEdt(() -> totals.setRowSelectionInterval(1 - alpha, 1 - alpha));
		// Selecting beta shows its single line.
		assertEquals(1, warrior.getRowCount());
	}

	@Test
	public void helpInfoShowsTheHelpPageAndExitEndsTheClient() throws Exception {
		ClientDriver.click(client.menuItem("Help", "Info"));
		JFrame help = ClientDriver.waitFor(() -> {
			for (java.awt.Frame frame : java.awt.Frame.getFrames()) {
				if (frame.isShowing() && "Help".equals(frame.getTitle())) {
					return (JFrame) frame;
				}
			}
			return null;
		});
		JEditorPane page = ClientDriver.find(help, JEditorPane.class, p -> true);
		// The page text is polled until it contains Core War.
		ClientDriver.waitFor(() -> page.getText().contains("Core War"));
		ClientDriver.onEdt(help::dispose);

		// Exit is checked in a child JVM running this class's main. It must end with status 0
		// within 60 seconds.
		Process exiting = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "MainWindowTest").inheritIO().start();
		assertTrue(exiting.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, exiting.exitValue());
	}

	/** Opens the client and chooses File → Exit, as its user does. */
	public static void main(String[] args) throws Exception {
		// Nothing else in main ends the JVM, so the child stops only if the Exit item ends it.
		ClientDriver.click(new ClientDriver().menuItem("File", "Exit"));
	}
}
