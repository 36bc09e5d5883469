/*
 * Builds a two-table panel showing fight statistics fetched from the server over mw.con. Pressing
 * Update sends command 5 and reads the list of statistic file names. For each file it then sends
 * command 6 with the name and parses the reply into totalStatisticData, one summary row per file,
 * and warriorStatisticData, the per-warrior rows of each file. The upper table is then rebuilt
 * from the totals, and selecting one of its rows shows that file's per-warrior rows in the lower
 * table. Both arrays are indexed by the file's position in StatisticArrayVector, which is what
 * ties the two tables together.
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Panel showing the statistics of all warriors and of a selected warrior.
 */
public class Statistics extends javax.swing.JPanel
{
	/**
	 * 
	 * Reference to the <code>mainWindow</code> for accessing the connection.
	 */
	private MainWindow mw;

	/**
	 * 
	 * Statisticstable - contains all relevant informations about all warriors.
	 */
	private javax.swing.JTable statisticsTable;

	/**
	 * 
	 * Statisticstable of one selected warrior.
	 */
	private javax.swing.JTable warriorTable;

	/**
	 * 
	 * Button for updating the statisticstable and warriortable.
	 */
	private javax.swing.JButton updateButton;

	/**
	 * 
	 * <code>String</code> for writing all columnnames about warrior-statistic
	 */
	private String[] columnNames =
	{ "Warrior Name", "Wins", "Defeats", "Draws", "total Cycles", "# fights",
			"avg Cycles per Fight" };

	/**
	 * 
	 * <code>Object</code> for writing in the tables.
	 */
	private Object[][] data =
	{
	{ "", "", "", "", "", "", "" } };

	/**
	 * 
	 * Vector for transfering the names of all warrior-statisticfiles.
	 */
	private Vector<String> StatisticArrayVector;

	/**
	 * 
	 * <code>Object</code> for all statistics of all warriors.
	 */
	private Object[][] totalStatisticData;

	/**
	 * 
	 * <code>Object</code> for statistics of one warrior.
	 */
	private Object[][][] warriorStatisticData;

	/**
	 * 
	 * <code>Object</code> holding the statistics of the selected warrior.
	 */
	private Object[][] tmpData;

	/**
	 * 
	 * <code>JPanel</code> for the table with the totalstatistic (containing all
	 * warrior).
	 */
	private javax.swing.JPanel fieldPanel1;

	/**
	 * 
	 * <code>JPanel</code> for the table with the warriorstatistic.
	 */
	private javax.swing.JPanel fieldPanel2;

	/**
	 * 
	 * <code>JPanel</code> for the button.
	 */
	private javax.swing.JPanel buttonsPanel;

	/**
	 * 
	 * Defining background color, layout manager, inserting 2 tables
	 * and buttons.
	 */
	public Statistics(MainWindow mw)
	{
		this.mw = mw;
		this.setLayout(new BorderLayout());

		arrangefieldPanel1();
		arrangefieldPanel2();
		// The order matters here: arrangebuttonsPanel calls addActions, which attaches a listener
		// to statisticsTable, so arrangefieldPanel1 must run first.
		arrangebuttonsPanel();

		this.add(fieldPanel1, BorderLayout.NORTH);
		this.add(fieldPanel2, BorderLayout.CENTER);
		this.add(buttonsPanel, BorderLayout.SOUTH);
	}

	/**
	 * Wires the Update button and the upper table's row selection. It is called once from
	 * arrangebuttonsPanel, after both tables exist.
	 */
	private void addActions()
	{
		// fill the statisticpanel
		updateButton.addActionListener(new java.awt.event.ActionListener()
		{

			// press the update-button
			public void actionPerformed(java.awt.event.ActionEvent event)
			{
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				// Command 5 requests the statistic file names. That list reply must be read in
				// full before the per-file command 6 requests are sent.
				mw.con.out.println("5");
				try
				{
					getStatisticListFromServer();
					readStatisticFilesFromServer();
					// The upper model is rebuilt only after both reads. If reading the list
					// throws, this step is skipped and the earlier model stays in place.
					fillStatisticsTable();
				}
				// handling IOException
				catch (IOException e)
				{
					javax.swing.JOptionPane.showMessageDialog(mw,
							"Error while reading Statistic-Files on Server.",
							"Error", javax.swing.JOptionPane.WARNING_MESSAGE);
				}
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});

		// Single selection makes getMinSelectionIndex return the one selected row.
		statisticsTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		javax.swing.ListSelectionModel rowSM = statisticsTable.getSelectionModel();
		rowSM.addListSelectionListener(new javax.swing.event.ListSelectionListener()
		{
			// if one warrior is selected - read the statistics of the warrior
			// into warriorTable
			public void valueChanged(javax.swing.event.ListSelectionEvent event)
			{
				// ignore intermediate selection events
				if (event.getValueIsAdjusting())
					return;
				javax.swing.ListSelectionModel lsm = (javax.swing.ListSelectionModel) event.getSource();
				if (lsm.isSelectionEmpty())
				{
					return;
				}
				// else continue and fill a table with the statistics
				else
				{
					// The row index is used directly as the first index of warriorStatisticData,
					// because the upper model lists the files in StatisticArrayVector order.
					int selectedRow = lsm.getMinSelectionIndex();
					fillWarriorTable(selectedRow);
				}

			}
		});

	}

	/**
	 * 
	 * Read the list from the server and fill the vector
	 * <code>StatisticArrayVector</code>. This Vector holds the list of
	 * statistic files.
	 * 
	 * If the message <code>end</code> shows up, the method completes his
	 * functionality.
	 */
	private void getStatisticListFromServer() throws IOException
	{

		// Vector<String> to set in tables
		StatisticArrayVector = new Vector<String>();
		String statisticFileName = "";

		while (true)
		{
			statisticFileName = mw.con.in.readLine();
			// The end line closes the reply and is not stored, so a reply of only end gives zero
			// files and an empty table.
			if (statisticFileName.equals("end"))
				return;
			else StatisticArrayVector.add(statisticFileName);
		}
	}

	/**
	 * 
	 * This method fills the statistics-table.
	 * 
	 */
	private void fillStatisticsTable()
	{

		// create table with totalstatisticdata
		javax.swing.table.AbstractTableModel statisticsTableModel = new javax.swing.table.AbstractTableModel()
		{

			// getColumnCount() wird vom JTable verwendet, um die Anzahl der
			// Spalten zu erfahren
			public int getColumnCount()
			{
				// Seven columns, matching columnNames and the seven cells expected in each parsed
				// row.
				return 7;
			}

			// getRowCount() wird vom JTable verwendet, um die Anzahl der Zeilen
			// zu erfahren
			public int getRowCount()
			{
				// One row per statistic file read in the last complete update.
				return totalStatisticData.length;
			}

			// Liefert den Wert der den übergebenen Spalten- und
			// Zeilen-Koordinaten zugeordnet ist
			public Object getValueAt(int row, int col)
			{
				// Returns the cells split from that file's TOTALDATA line.
				return totalStatisticData[row][col];
			}

			@Override
			public String getColumnName(int column)
			{
				return columnNames[column];
			}

		};
		statisticsTable.setModel(statisticsTableModel);
	}

	/**
	 * 
	 * Fill the warriorstatistics if one row in <code>statisticsTable</code> is
	 * selected.
	 */
	private void fillWarriorTable(int selectedRow)
	{

		// data of the selected warrior for the table model
		// The lower model reads this file's per-warrior rows in the order their WARRIORDATA lines
		// arrived.
		tmpData = warriorStatisticData[selectedRow];

		javax.swing.table.AbstractTableModel warriorTableModel = new javax.swing.table.AbstractTableModel()
		{

			// getColumnCount() wird vom JTable verwendet, um die Anzahl der
			// Spalten zu erfahren
			public int getColumnCount()
			{
				return 7;
			}

			// getRowCount() wird vom JTable verwendet, um die Anzahl der Zeilen
			// zu erfahren
			public int getRowCount()
			{
				// one row per WARRIORDATA line of the selected file
				return tmpData.length;
			}

			// Liefert den Wert der den übergebenen Spalten- und
			// Zeilen-Koordinaten zugeordnet ist
			public Object getValueAt(int row, int col)
			{
				return tmpData[row][col];
			}

			@Override
			public String getColumnName(int column)
			{
				return columnNames[column];
			}

		};
		warriorTable.setModel(warriorTableModel);

	}

	/**
	 * 
	 * read all files with extension .red.stat. In each file exists a statistic
	 * for the total amount of this file(WINS, DEFEATS, DRAWS, CYCLES, etc.) and
	 * a statistic for every warrior (WINS, DEFEATS, DRAWS, CYCLES, etc.)
	 */
	private void readStatisticFilesFromServer()
	{

		// every row is a warriorstatistic; a file's rows grow with its WARRIORDATA lines
		warriorStatisticData = new Object[StatisticArrayVector.size()][StatisticArrayVector.size() + 1][7];

		// every row is one statisticentry - totals
		totalStatisticData = new Object[StatisticArrayVector.size()][7];

		// i walks the file list, k counts WARRIORDATA rows within the current file, and rows
		// indexes totalStatisticData. rows and i advance together, so a file's totals sit at the
		// file's list position.
		int i = 0;
		int k = 0;
		int rows = 0;
		String s = "";
		java.util.regex.Matcher matcher;
		while (i < StatisticArrayVector.size())
		{
			// read the statistics on all warrior
			mw.con.out.println("6");
			// Command 6 followed by the file name requests that file's content, which is read
			// until an end line.
			mw.con.out.println(StatisticArrayVector.elementAt(i));

			try
			{
				while (!(s = mw.con.in.readLine()).equals("end"))
				{
					// read all lines and find the regular words in form of
					// TOTALDATA: statistic of one player and WARRIORDATA:
					// statistic of one player

					Pattern pattern = java.util.regex.Pattern.compile("(WARRIORDATA:|TOTALDATA:)(.*)$");
					// Lines without either tag are skipped. Group 1 is the tag and group 2 is
					// everything after it up to the end of the line.
					matcher = pattern.matcher(s);
					if (!matcher.find())
						continue;

					// transfer the data of the warrior statistic in the
					// WarriorStatisticarray
					if (matcher.group(1).equals("WARRIORDATA:"))
					{
						// Removes every .red occurrence from the rest of the line and splits it on
						// single whitespace characters. k then moves to the next slot for this
						// file.
						if (k == warriorStatisticData[i].length)
							warriorStatisticData[i] = Arrays.copyOf(warriorStatisticData[i], k + 1);
						warriorStatisticData[i][k] = matcher.group(2).replace(".red", "").split("\\s");
						k++;
					}
					// transfer the data of the totalstatistic in
					// totalStatisticData
					else if (matcher.group(1).equals("TOTALDATA:"))
					{
						// The file name without .red.stat is put in front of the totals. For
						// example, file imp.red.stat with the line TOTALDATA: 3 1 0 500 4 125
						// gives s = imp 3 1 0 500 4 125, which splits into seven cells, one per
						// column.
						s = (StatisticArrayVector.elementAt(i)).replace(".red.stat", "") +
								matcher.group(2);
						totalStatisticData[rows] = s.split("\\s");
					}

				}
			}
			// handling IOException
			catch (IOException e)
			{
				// A failed read is reported for that file only, and the loop goes on with the next
				// file. The failed file keeps whatever rows were parsed before the error.
				javax.swing.JOptionPane.showMessageDialog(mw,
						"Error while reading content of StatisticFile "
								+ StatisticArrayVector.elementAt(i)
								+ " on Server.", "Error",
						javax.swing.JOptionPane.WARNING_MESSAGE);
			}

			// the file keeps exactly the rows it sent
			warriorStatisticData[i] = Arrays.copyOf(warriorStatisticData[i], k);
			rows++;
			k = 0;
			i++;
		}

	}

	/**
	 * 
	 * Defining the layout manager for the upper position with the first table.
	 */
	private void arrangefieldPanel1()
	{
		fieldPanel1 = new javax.swing.JPanel();
		fieldPanel1.setBackground(java.awt.Color.LIGHT_GRAY);
		fieldPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Statistics of all warriors"));

		// The parent's BorderLayout replaces these bounds when it lays the panel out. The table's
		// preferred viewport size below is what actually sets the space.
		fieldPanel1.setBounds(0, 0, 800, 220);

		// Both tables start on the shared one-row placeholder data of empty strings until Update
		// installs new models.
		statisticsTable = new javax.swing.JTable(data, columnNames);
		javax.swing.JScrollPane scrollPanetable = new javax.swing.JScrollPane(
				statisticsTable);
		statisticsTable.setPreferredScrollableViewportSize(new Dimension(800,
				200));
		fieldPanel1.add(scrollPanetable);

	}

	/**
	 * 
	 * Defining the layout manager for the center position with the second
	 * table.
	 */
	private void arrangefieldPanel2()
	{
		fieldPanel2 = new javax.swing.JPanel();
		fieldPanel2.setBackground(java.awt.Color.LIGHT_GRAY);
		fieldPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder("Statistics of selected warrior"));

		warriorTable = new javax.swing.JTable(data, columnNames);
		javax.swing.JScrollPane scrollPanetable2 = new javax.swing.JScrollPane(
				warriorTable);
		warriorTable.setPreferredScrollableViewportSize(new Dimension(800, 200));
		fieldPanel2.add(scrollPanetable2);

	}

	/**
	 * 
	 * Defining the layout manager for the down position.
	 */
	private void arrangebuttonsPanel()
	{

		buttonsPanel = new javax.swing.JPanel();
		updateButton = new javax.swing.JButton("Update");
		updateButton.setToolTipText("Click to update the statistics");
		// Swing clamps alignment values to the range 0 to 1, so 500 becomes 1.0, and the panel's
		// FlowLayout does not read the value at all.
		updateButton.setAlignmentX(500);
		updateButton.setAlignmentY(503);

		buttonsPanel.add(updateButton);
		// Listeners are attached here, after the constructor has already built both tables.
		addActions();
	}

}
