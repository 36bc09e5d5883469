/*
 * Shows arena cell contents in a four-column scrollable table that starts with one blank row.
 * fillCoreContentTable installs a new table model that reads straight from the passed array
 * without copying it, so the row count comes from that array at the time of the call.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class CoreContent extends JPanel {

	public MainWindow mw;

	private JTable CoreContentTable;
	private String[] columnNames = {"CellNumber", "Operator", "FieldA", "FieldB"};
	private int RowCounter;
	private Object[][] CoreContentTableData;

	private Object data[][] = {{"", "", "", ""}};

	public CoreContent(MainWindow mw) {
		this.mw = mw;
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Content of Arena-Cells"));
		setBounds(0,0,295,800);
		CoreContentTable = new JTable(data, columnNames);
		JScrollPane p1 = new JScrollPane(CoreContentTable);
		CoreContentTable.setPreferredScrollableViewportSize(new Dimension(295, 800));
		add(p1);
	}

	public void fillCoreContentTable(String[][] splittedWhole) {

		RowCounter = splittedWhole.length;
		CoreContentTableData = splittedWhole;
		AbstractTableModel tablemodel = new AbstractTableModel() {

			public int getColumnCount() {
				return 4;
			}

			public int getRowCount() {
				return RowCounter; 
			}

			public Object getValueAt(int rowIndex, int columnIndex) {
				// Each row of the passed array must hold at least four entries, or rendering
				// throws ArrayIndexOutOfBoundsException.
				return CoreContentTableData[rowIndex][columnIndex];
			}

			public String getColumnName(int columnIndex) {
				return columnNames[columnIndex];
			}
		};
		CoreContentTable.setModel(tablemodel);
	}
}
