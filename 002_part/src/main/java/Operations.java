/*
 * Builds a Swing panel that manages warriors held on a server through the line-based connection
 * reached as mainWindow.con. Each button handler writes a numeric command line to con.out,
 * sometimes followed by a name or code lines, and then reads the server's reply from con.in. The
 * replies are read by getWarriorListFromServer or getWarriorCodeFromServer, both of which consume
 * lines until an end line. Replies land in the shared fields warriorArrayVector and warriorCode,
 * which the handlers then copy into the list and the code area. Each request's reply has to be
 * read in full, or a later read would pick up leftover lines from the earlier exchange.
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Panel for listing, showing, editing, loading, deleting and uploading
 * warriors on the server.
 */
public class Operations extends javax.swing.JPanel
{

	/**
	 * 
	 * Reference to the <code>mainWindow</code> for accessing the connection.
	 */
	private MainWindow mainWindow;

	/**
	 * 
	 * <code>JList</code> for showing the warrior names.
	 */
	private javax.swing.JList warriorsList;

	/**
	 * 
	 * <code>JTextArea</code> for showing the code.
	 */
	private javax.swing.JTextArea codeArea;

	/**
	 * 
	 * <code>JButton</code> for listing the warrior.
	 */
	private javax.swing.JButton listButton;

	/**
	 * 
	 * <code>JButton</code> for showing the code.
	 */
	private javax.swing.JButton showcodeButton;

	/**
	 * 
	 * <code>JButton</code> for editing the code.
	 */
	private javax.swing.JButton editButton;

	/**
	 * 
	 * <code>JButton</code> for loading a warrior into the code area.
	 */
	private javax.swing.JButton loadButton;

	/**
	 * 
	 * <code>JButton</code> for deleting a warrior from the server.
	 */
	private javax.swing.JButton deleteButton;

	/**
	 * 
	 * <code>JButton</code> for uploading a warrior to the server.
	 */
	private javax.swing.JButton uploadButton;

	/**
	 * 
	 * <code>JPanel</code> in the <code>center</code> position for showing the
	 * warrior list and the code.
	 */
	private javax.swing.JPanel fieldPanel;

	/**
	 * 
	 * <code>JPanel</code> in the <code>upper</code> position for showing some
	 * buttons.
	 */
	private javax.swing.JPanel buttonsPanel;

	/**
	 * 
	 * Transfers the list of warriorsname.
	 */
	private Vector<String> warriorArrayVector;

	/**
	 * 
	 * <code>String</code> with the code for a warrior.
	 */
	private String warriorCode = "";

	/**
	 * 
	 * Defining background color, layout manager, inserting a list
	 * and buttons.
	 */
	public Operations(MainWindow mainWindow)
	{

		// Every handler reads the connection through this field and uses the window as the parent
		// for its dialogs.
		this.mainWindow = mainWindow;

		this.setLayout(new BorderLayout());

		arrangefieldPanel();

		arrangebuttonsPanel();

		// The button row goes north and the list and code area go in the center, which under
		// BorderLayout takes all the remaining space.
		this.add(fieldPanel, BorderLayout.CENTER);

		this.add(buttonsPanel, BorderLayout.NORTH);

	}

	/**
	 * 
	 * Defining the field, layout manager for the center position, scrollbar.
	 */
	private void arrangefieldPanel()
	{

		fieldPanel = new javax.swing.JPanel();
		fieldPanel.setBackground(java.awt.Color.LIGHT_GRAY);
		fieldPanel.setLayout(new GridLayout(1, 2));
		fieldPanel.setLayout(new BorderLayout());
		fieldPanel.setBorder(javax.swing.BorderFactory
				.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
		// Each setLayout call replaces the previous manager, so the panel ends with a one-row,
		// two-column grid: fieldPanel1 (icon and list) on the left and fieldPanel4 (code area) on
		// the right, each getting half the width.
		fieldPanel.setLayout(new GridLayout(1, 2));

		// fieldPanel1 keeps JPanel's default FlowLayout, so the icon panel and the list panel sit
		// side by side at their preferred sizes.
		JPanel fieldPanel1 = new JPanel();
		fieldPanel1.setBackground(java.awt.Color.LIGHT_GRAY);

		JPanel fieldPanel2 = new JPanel();
		fieldPanel2.setBackground(java.awt.Color.LIGHT_GRAY);

		fieldPanel2.setLayout(new GridLayout(1, 2));
		fieldPanel2.setLayout(new BorderLayout());

		// inserting Icon
		javax.swing.ImageIcon icon = new javax.swing.ImageIcon(
				"../path/op.gif");
		// The relative icon path is resolved against the process's working directory, not against
		// the class location.
		javax.swing.JLabel image = new javax.swing.JLabel(icon);
		fieldPanel2.add(image);

		JPanel fieldPanel3 = new JPanel();
		fieldPanel3.setBackground(java.awt.Color.LIGHT_GRAY);
		fieldPanel3.setLayout(new GridLayout(1, 1));
		fieldPanel3.setLayout(new BorderLayout());
		fieldPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder("List"));
		// Single selection ensures getSelectedValue yields at most one warrior for Show Code and
		// Delete. Fixed 150 by 15 pixel cells with 38 visible rows give the list a preferred
		// viewport height of 38 times 15, or 570 pixels.
		warriorsList = new javax.swing.JList();
		warriorsList.setFixedCellWidth(150);
		warriorsList.setFixedCellHeight(15);
		warriorsList.setVisibleRowCount(38);
		warriorsList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		javax.swing.JScrollPane scrollPanelList = new javax.swing.JScrollPane(
				warriorsList);
		fieldPanel3.add(scrollPanelList);

		fieldPanel1.add(fieldPanel2);
		fieldPanel1.add(fieldPanel3);

		javax.swing.JPanel fieldPanel4 = new javax.swing.JPanel();
		fieldPanel4.setBackground(java.awt.Color.LIGHT_GRAY);

		// scrollbar
		fieldPanel4.setLayout(new GridLayout(1, 1));
		fieldPanel4.setLayout(new BorderLayout());
		fieldPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder("Area"));
		// The last setLayout wins: a 1x1 grid with 25 and 15 pixel gaps that stretches the scroll
		// pane over the whole titled area.
		fieldPanel4.setLayout(new GridLayout(1, 1, 25, 15));

		// A size of 25 rows by 47 columns sets the preferred size. The area starts read-only, and
		// only the Edit handler makes it editable.
		codeArea = new javax.swing.JTextArea(25, 47);

		codeArea.setFont(new java.awt.Font("Verdana", java.awt.Font.BOLD, 14));
		codeArea.setEditable(false);
		javax.swing.JScrollPane scrollPane4 = new javax.swing.JScrollPane(
				codeArea);
		fieldPanel4.add(scrollPane4);

		fieldPanel.add(fieldPanel1);
		fieldPanel.add(fieldPanel4);

	}

	/**
	 * 
	 * Defining the layout manager for the upper position with some buttons. Create an
	 * anonymous class as an action listening. In this method every action
	 * (showcode, load, delete, upload) will be execute. We write some answers
	 * for the server.
	 */
	private void arrangebuttonsPanel()
	{

		buttonsPanel = new JPanel();
		buttonsPanel.setBackground(java.awt.Color.LIGHT_GRAY);
		buttonsPanel.setLayout(new GridLayout(1, 1));
		buttonsPanel.setLayout(new FlowLayout());
		buttonsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Buttons"));
		// Only this final 1x8 grid applies. The two empty labels added around the six buttons fill
		// the eight cells, so the buttons sit centred, with 30 pixel horizontal gaps.
		buttonsPanel.setLayout(new GridLayout(1, 8, 30, 35));

		// inserting buttons in the upper panel
		javax.swing.JLabel blindspace = new javax.swing.JLabel();
		buttonsPanel.add(blindspace);
		listButton = new javax.swing.JButton("List");
		listButton.setToolTipText("Click to get the list of warriors from the server");
		showcodeButton = new javax.swing.JButton("Show Code");
		// Show Code stays disabled until the List handler first runs, so a code request is
		// possible only after a list has been requested.
		showcodeButton.setEnabled(false);
		showcodeButton.setToolTipText("Click to see the code of the selected warrior");
		editButton = new javax.swing.JButton("Edit");
		editButton.setToolTipText("Click to edit the code of the selected warrior");
		loadButton = new javax.swing.JButton("Load");
		loadButton.setToolTipText("Click to upload the warrior to the warriorlist on the server");
		deleteButton = new javax.swing.JButton("Delete");
		deleteButton.setToolTipText("Click to delete the warrior from the server");

		uploadButton = new javax.swing.JButton("Upload");
		uploadButton.setToolTipText("Click to upload e warrior into the server");
		buttonsPanel.add(listButton);
		buttonsPanel.add(showcodeButton);
		buttonsPanel.add(editButton);
		buttonsPanel.add(loadButton);
		buttonsPanel.add(deleteButton);
		buttonsPanel.add(uploadButton);
		blindspace = new javax.swing.JLabel();
		buttonsPanel.add(blindspace);

		// show all warriornames from server in a list
		listButton.addActionListener(new java.awt.event.ActionListener()
		{

			// if you press on this button it will show a list
			public void actionPerformed(java.awt.event.ActionEvent event)
			{
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				// Enabled before the request is made, so it stays on even when the list fetch
				// fails.
				showcodeButton.setEnabled(true);
				try
				{
					codeArea.setText(null);
					// Command 1 asks for the warrior list. The whole reply is read up to its end
					// line before the JList is refilled.
					mainWindow.con.out.println("1");
					codeArea.setEditable(false);

					getWarriorListFromServer();

					// filling the list
					warriorsList.setListData(warriorArrayVector);

				} catch (IOException e)
				{
					javax.swing.JOptionPane.showMessageDialog(mainWindow,
							"Error in connection.", "Error",
							javax.swing.JOptionPane.WARNING_MESSAGE);
					// On a connection failure the connect button is re-enabled so the user can
					// connect again.
					mainWindow.con.connectButton.setEnabled(true);
				}
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});

		showcodeButton.addActionListener(new java.awt.event.ActionListener()
		{

			// if you press on this button it will show the code
			public void actionPerformed(java.awt.event.ActionEvent event)
			{
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				codeArea.setText(null);
				// Command 2 is sent before the selection is checked, so the no-selection branch
				// still has to send a follow-up line to finish the exchange.
				mainWindow.con.out.println("2");
				String name = (String) warriorsList.getSelectedValue();
				if (name == null)
				{
					javax.swing.JOptionPane.showMessageDialog(mainWindow,
							"Select a warrior", "Error",
							javax.swing.JOptionPane.WARNING_MESSAGE);
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					// Sends nofile in place of a warrior name, closing the command-2 exchange. No
					// code reply is read in this branch.
					mainWindow.con.out.println("nofile");
				} else
				{
					try
					{
						codeArea.setEditable(false);

						// Writes the name and collects the reply into warriorCode. The area is
						// then filled from that field, so it shows only this warrior's code.
						getWarriorCodeFromServer(name);

						codeArea.setText(warriorCode + "");
					} catch (IOException e)
					{
						javax.swing.JOptionPane.showMessageDialog(mainWindow,
								"Error in connection.", "Error",
								javax.swing.JOptionPane.WARNING_MESSAGE);
						mainWindow.con.connectButton.setEnabled(true);
					}
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});

		// the warrior can be changed in the textArea
		editButton.addActionListener(new java.awt.event.ActionListener()
		{

			// if you press on this button it will set the edit function on
			public void actionPerformed(java.awt.event.ActionEvent event)
			{
				// This is the only place the code area becomes editable. List, Show Code and
				// Upload set it back to read-only.
				codeArea.setEditable(true);

			}
		});

		// read the file on source disk into the textarea
		loadButton.addActionListener(new java.awt.event.ActionListener()
		{

			// press the load button
			public void actionPerformed(java.awt.event.ActionEvent event)
			{
				// The area is cleared before the dialog opens, so cancelling the chooser still
				// leaves it empty.
				codeArea.setText(null);
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
				// Passing null gives the dialog no owner frame, so it is centred on the screen
				// rather than on the main window.
				int selection = chooser.showOpenDialog(null);
				if (selection == javax.swing.JFileChooser.APPROVE_OPTION)
				{
					File source = chooser.getSelectedFile();
					try (BufferedReader in = new BufferedReader(new FileReader(
								source)))
					{
						String zeile = null;
						// readLine strips the line terminators, so each line is re-appended with a
						// newline. A file with CRLF endings therefore shows plain LF line breaks
						// in the area.
						while ((zeile = in.readLine()) != null)
							codeArea.append(zeile + "\n");
					}
					// handling IOException
					catch (IOException e)
					{
						javax.swing.JOptionPane.showMessageDialog(null,
								"Problem Reading File.", null,
								javax.swing.JOptionPane.ERROR_MESSAGE);
					}
				}
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});

		// select a listentry and delete this file on the server
		deleteButton.addActionListener(new java.awt.event.ActionListener()
		{

			// press the delete button
			public void actionPerformed(java.awt.event.ActionEvent event)
			{
				int selection = javax.swing.JOptionPane.CLOSED_OPTION;
				// Command 3 opens a delete exchange, and exactly one follow-up line is always
				// sent: the selected name, or nofiletodelete when nothing is selected or the user
				// declines.
				mainWindow.con.out.println("3");
				String name = (String) warriorsList.getSelectedValue();

				if (name == null)
				{
					javax.swing.JOptionPane.showMessageDialog(mainWindow,
							"Select a warrior", "Error",
							javax.swing.JOptionPane.WARNING_MESSAGE);
					mainWindow.con.out.println("nofiletodelete");
				} else
				{
					selection = javax.swing.JOptionPane.showConfirmDialog(
							mainWindow, "Do you want to delete the warrior "
									+ name, "Question",
							javax.swing.JOptionPane.YES_NO_OPTION);

					if (selection == javax.swing.JOptionPane.YES_OPTION)
					{
						// The info dialog appears right after the name is sent. No server reply to
						// the delete itself is read here.
						mainWindow.con.out.println(name);
						javax.swing.JOptionPane.showMessageDialog(mainWindow,
								"Warrior deleted.", "Info",
								javax.swing.JOptionPane.INFORMATION_MESSAGE);
						try
						{
							codeArea.setText(null);
							// Three list requests are issued, and each reply is read up to its end
							// line before the next request, so requests and replies stay in step.
							// Only the last list read is put into the JList.
							mainWindow.con.out.println("1");
							codeArea.setEditable(false);

							getWarriorListFromServer();

							mainWindow.con.out.println("1");

							getWarriorListFromServer();

							mainWindow.con.out.println("1");

							getWarriorListFromServer();

							warriorsList.setListData(warriorArrayVector);

						} catch (IOException e)
						{
							javax.swing.JOptionPane.showMessageDialog(
									mainWindow, "Error in connection.", "Error",
									javax.swing.JOptionPane.WARNING_MESSAGE);
							mainWindow.con.connectButton.setEnabled(true);
						}

					} else
						mainWindow.con.out.println("nofiletodelete");
				}
			}
		});

		// read the content of the textarea into a file on server disk
		uploadButton.addActionListener(new java.awt.event.ActionListener()
		{

			// press the upload button
			public void actionPerformed(java.awt.event.ActionEvent event)
			{
				// Command 4 is followed by either a .red file name and the code lines, or by
				// nofile when the input is cancelled or rejected.
				mainWindow.con.out.println("4");
				// The dialog is pre-filled with MyWarrior.red. It returns null when cancelled,
				// which leads to the final else branch.
				String fileName = javax.swing.JOptionPane.showInputDialog(
						mainWindow, "Filename", "MyWarrior.red");

				if (fileName != null)
				{
					if (!fileName.endsWith(".red"))
					{
						javax.swing.JOptionPane.showMessageDialog(mainWindow,
								"Filename must end with .red", "Warning",
								javax.swing.JOptionPane.WARNING_MESSAGE);
						mainWindow.con.out.println("nofile");
					} else if (!(fileName.length() > 0))
						mainWindow.con.out.println("nofile");
					else
					{
						mainWindow.con.out.println(fileName);

						// String.split drops trailing empty strings, so text A, newline, B,
						// newline, newline sends only the two lines A and B.
						String[] lines = codeArea.getText().split("\\n");
						for (int i = 0; i < lines.length; i++)
							mainWindow.con.out.println(lines[i]);
						// This line tells the server that the code lines are complete.
						mainWindow.con.out.println("finishedundfertig");
						try
						{
							codeArea.setText(null);
							// Two list requests follow the upload, and each reply is read up to
							// its end line. The second list is the one displayed.
							mainWindow.con.out.println("1");
							codeArea.setEditable(false);

							getWarriorListFromServer();

							mainWindow.con.out.println("1");
							codeArea.setEditable(false);

							getWarriorListFromServer();

							warriorsList.setListData(warriorArrayVector);

						} catch (IOException e)
						{
							javax.swing.JOptionPane.showMessageDialog(
									mainWindow, "Error in connection.", "Error",
									javax.swing.JOptionPane.WARNING_MESSAGE);
							mainWindow.con.connectButton.setEnabled(true);
						}

					}
				} else
					mainWindow.con.out.println("nofile");
			}
		});

	}

	/**
	 * 
	 * Read the list from the server and fill the <code>warriorArrayVector</code>. This
	 * Vector holds the list of warriors.
	 * 
	 * If the message <code>end</code> shows up, the method completes his functionality.
	 */
	private void getWarriorListFromServer() throws IOException
	{

		// Vector<String> to set in the JList
		warriorArrayVector = new Vector<String>();
		// A new vector is built on each call, so the JList never shares rows with an earlier
		// reply.
		String warrior = "";

		while (true)
		{
			warrior = mainWindow.con.in.readLine();
			// The end line stops the read and is not stored. For example, the lines a.red, b.red,
			// end give two entries, and a reply of only end gives an empty list.
			if (warrior.equals("end"))
				return;
			else warriorArrayVector.add(warrior);
		}
	}

	/**
	 * 
	 * Read the code from the server. This method stores the code of the warrior in
	 * <code>warriorCode</code>.
	 * 
	 * @param warriorName
	 *            name of the warrior in form of a <code>String</code>
	 */
	private void getWarriorCodeFromServer(String warriorName) throws IOException
	{

		// transfer of the code of the warrior
		warriorCode = "";
		String code = "";

		// Only the name is written here. The caller has already sent command 2, and this line
		// completes that request.
		mainWindow.con.out.println(warriorName);

		while (true)
		{
			code = mainWindow.con.in.readLine();
			// Blank lines are skipped and every other line gets a trailing newline. For example,
			// the lines A, an empty line, B, end give warriorCode A, newline, B, newline, so blank
			// lines in a warrior are lost.
			if (code.equals(""))
				continue;
			else if (code.equals("end"))
				return;
			else warriorCode = warriorCode + code + "\n";
		}
	}
}
