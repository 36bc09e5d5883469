/*
 * Opens an 800 by 600 help window that renders an HTML page and follows clicked links inside the
 * same pane. The constructor loads the start URL, then sends itself an activation event for that
 * URL, so the page is loaded a second time through hyperlinkUpdate.
 */
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HelpBrowser extends JFrame implements HyperlinkListener {
    JEditorPane htmlPane = new JEditorPane();

    HelpBrowser(String url) {

        super("Help");
        htmlPane.setEditable(false);
        htmlPane.addHyperlinkListener(this);
        JScrollPane scrollPane = new JScrollPane(htmlPane);

        getContentPane().add(scrollPane);

        try {
            // A malformed URL string throws MalformedURLException, which is an IOException, so it
            // lands in the catch below and the window still opens, just empty.
            htmlPane.setPage(url);
            hyperlinkUpdate(
                    new HyperlinkEvent(
                            this,
                            HyperlinkEvent.EventType.ACTIVATED,
                            new URL(url)
                    )
            );
        } catch (IOException ioException) {
            System.err.println("Can not open help.");
        }
        setLocation(200, 40);
        setSize(800, 600);
        setVisible(true);
    }

    // Follow the link if Hyperlink event occurs
    public void hyperlinkUpdate(HyperlinkEvent hle) {
        // Hover events (entered and exited) are ignored; only an activated link loads its target.
        if (hle.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                htmlPane.setPage(hle.getURL());
            } catch (IOException ioException) {
                JOptionPane.showMessageDialog(
                        this,
                        "Cannot follow link to " + hle.getURL().toExternalForm(),
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
