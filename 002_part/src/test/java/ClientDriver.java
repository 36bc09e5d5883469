import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives a client window as its user does, against CoreWarServerThreads that serve a loopback
 * port the way CoreWarServer serves its port.
 */
public class ClientDriver {

	static int port;
	MainWindow window;

	static synchronized int serverPort() throws IOException {
		if (port == 0) {
			ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			port = listener.getLocalPort();
			Thread accepting = new Thread(() -> {
				try {
					for (int count = 1;; count++) {
						new CoreWarServerThread(count, listener.accept()).start();
					}
				} catch (IOException e) {
					// the test run ends
				}
			});
			accepting.setDaemon(true);
			accepting.start();
		}
		return port;
	}

	ClientDriver() throws Exception {
		onEdt(() -> window = new MainWindow());
	}

	static void onEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			T value = condition.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("waited in vain");
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The showing component of that type on the selected tab or in a dialog. */
	<T extends Component> T showing(Class<T> type) {
		return find(window, type, Component::isShowing);
	}

	JButton button(String text) {
		return find(window, JButton.class, b -> b.isShowing() && text.equals(b.getText()));
	}

	JMenuItem menuItem(String menu, String item) {
		for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
			if (window.getJMenuBar().getMenu(i).getText().equals(menu)) {
				for (Component entry : window.getJMenuBar().getMenu(i).getMenuComponents()) {
					if (((JMenuItem) entry).getText().equals(item)) {
						return (JMenuItem) entry;
					}
				}
			}
		}
		return null;
	}

	/** The component that stands after that label on the selected tab. */
	@SuppressWarnings("unchecked")
	<T extends Component> T after(String label) {
		JLabel found = find(window, JLabel.class, l -> l.isShowing() && label.equals(l.getText()));
		Container parent = found.getParent();
		return (T) parent.getComponent(Arrays.asList(parent.getComponents()).indexOf(found) + 1);
	}

	void type(String label, String text) throws Exception {
		JTextField field = after(label);
		onEdt(() -> field.setText(text));
	}

	void tab(int index) throws Exception {
		onEdt(() -> window.tabbedPane.setSelectedIndex(index));
	}

	static void click(AbstractButton button) throws Exception {
		assertNotNull(button);
		onEdt(button::doClick);
	}

	/** Presses a button whose action opens a dialog, which blocks until it is answered. */
	static void clickLater(AbstractButton button) {
		assertNotNull(button);
		SwingUtilities.invokeLater(button::doClick);
	}

	static JDialog dialog() throws InterruptedException {
		return waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					return (JDialog) window;
				}
			}
			return null;
		});
	}

	/** Waits for an option pane, answers it with that button and gives back its message. */
	static String answer(String option) throws Exception {
		JDialog dialog = dialog();
		String message = String.valueOf(find(dialog, JOptionPane.class, p -> true).getMessage());
		click(find(dialog, JButton.class, b -> option.equals(b.getText())));
		return message;
	}

	/** Connects to the test's server and logs in with the preset user. */
	void login() throws Exception {
		tab(0);
		type("Port:", Integer.toString(serverPort()));
		click(button("Connect"));
		click(button("Login"));
		assertEquals("User accepted. Running.", status());
	}

	String status() {
		return showing(JTextArea.class).getText();
	}

	void close() throws Exception {
		onEdt(window::dispose);
	}
}
