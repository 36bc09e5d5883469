/*
 * Builds the fight screen, where the user picks 2 to 5 warriors from lists read off the server
 * connection `m.con`, checks the core size, protection zone, cycle count and start points, and
 * sends them as one block of lines. It then reads arena frames streamed back and draws them,
 * either without stopping or one frame per Next click. The list button must run first: it stores
 * `numWarrior`, fills the combo boxes and enables the fields that Start reads. The `test*` methods
 * share `flag` and `sArena`. `testArenaSize` must run before the protection and start point
 * checks, because they use the `sArena` it sets.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

/**
 * A `BorderLayout` panel: the controls bar goes NORTH, result and speed go SOUTH, the drawn arena
 * goes CENTER, and the warrior settings go WEST. The WEST slot can be swapped for the core content
 * table.
 */
public class Fight extends JPanel {

    /**
     * Owning window; it supplies the connection `con`, `newGameItem` and `newGame()`.
     */
    public MainWindow m;
    private JPanel WNumberPanel ;
    private JPanel resultPanel ;
    private JPanel arenaPanel ;
    private JPanel configPanel ;
    /**
     * SOUTH strip with the result, speed and new game boxes.
     */
    private JPanel SettingsPanel ;
    private JPanel viewPanel ;
    private JPanel newPanel;

    /**
     * Five combo boxes filled with the same warrior list. `chkWarriors` enables only the first
     * `numWarrior` of them.
     */
    private JComboBox w1  ;
    private JComboBox w2  ;
    private JComboBox w3  ;
    private JComboBox w4  ;
    private JComboBox w5  ;
    /**
     * Start point text is parsed only when checked, and is sent to the server as the raw text.
     */
    private JTextField startpoint1Field  ;
    private JTextField startpoint2Field  ;
    private JTextField startpoint3Field  ;
    private JTextField startpoint4Field  ;
    private JTextField startpoint5Field  ;
    private JTextField sizeField  ;
    private JTextField protectField  ;
    private JTextField cyclesField  ;
    private JTextField resultField  ;

    private JButton getListButton ;
    private JButton startButton  ;
    private JButton nextButton ;
    private JButton newGameButton;

    /**
     * Rebuilt on every call to `getWarriorListFromServer`, so it holds only the most recent list
     * read.
     */
    private Vector<String> warriorArrayVector;
    private  Object[] war  ;

    /**
     * Raw text of the number field, captured when the list button is pressed. `chkWarriors`,
     * `testArenaSize` and `sendFightParameterToServer` all parse it.
     */
    private  String numWarrior  ;
    private  String sizeArena;
    /**
     * Parsed core size, set only by `testArenaSize`. It is the upper bound for protection and
     * start points, and the row count of the content table.
     */
    private int sArena;

    private  String cycles ;
    private  String protect  ;
    /**
     * Result of the last check. Each `test*` method overwrites it, so only the most recent check
     * counts, apart from start points, which can only clear it.
     */
    private  boolean flag;

    private String  ln  = "";	// der result String
    /**
     * Replaced by a new `Box` on every `printArena` call; `doFightAndShowIt` pushes frames into
     * it.
     */
    private  Box arenaCells ;


    /**
     * When true, `doFightAndShowIt` returns after the first frame it draws.
     */
    private boolean StepByStepModus;

    /**
     * Built hidden in `init`. It is placed in the WEST slot only while the Core Content toggle
     * shows it.
     */
    private CoreContent CoreContentPanel;
    private JPanel sliderPanel;
    private JSlider Slider;
    private JFormattedTextField textField;
    /**
     * Speed value captured when Start is pressed; it is the first line of the parameter block.
     */
    private String SliderValue;


    public Fight(MainWindow w) {
        init(w);
    }


    /**
     * The button listeners refer to `w1`..`w5`, `resultField`, `Slider` and `CoreContentPanel`,
     * which are created by later steps here. That works because the listeners only run after
     * `init` has finished.
     */
    public void init(MainWindow w) {
        m = w;
        setLayout(new BorderLayout());
        arrangeNumberOfWarriorPanel();
        arrangeResultPanel();
        arrangeArenaPanel();
        arrangeConfigPanel();
        setLayout(new BorderLayout());
        add(WNumberPanel, BorderLayout.NORTH);
        add(SettingsPanel, BorderLayout.SOUTH);
        add(arenaPanel, BorderLayout.CENTER);
        add(configPanel, BorderLayout.WEST);

        // The Core Content button stays disabled until Start has sent parameters, so this panel
        // exists before it can be shown.
        CoreContentPanel= new CoreContent (m);
        CoreContentPanel.setVisible(false);
          }


    /**
     * Makes the Automatic and Step by Step radio buttons mutually exclusive.
     */
    private ButtonGroup group= new ButtonGroup();

    private void arrangeNumberOfWarriorPanel() {
        WNumberPanel = new JPanel();
        WNumberPanel.setLayout(new GridLayout(1, 1));

        JPanel warriorNumberPanel = new JPanel();
        warriorNumberPanel.setBorder(BorderFactory.createTitledBorder("Number"));
        warriorNumberPanel.setLayout(new BorderLayout());

        JLabel WNumberLabel = new JLabel("NumberOfWarriors: ");
        final JTextField NumberField = new JTextField("2", 5);
        NumberField.setToolTipText("Give the number of warriors(2-5)");
        warriorNumberPanel.add(WNumberLabel, BorderLayout.CENTER);
        warriorNumberPanel.add(NumberField, BorderLayout.EAST);

        getListButton = new JButton("getListOfWarriors");
        getListButton.setToolTipText("Click here to create the list of warriors");
        getListButton.setEnabled(true);
        warriorNumberPanel.add(getListButton, BorderLayout.SOUTH);
        // Requests a list twice and reads each reply up to its "end" line. Only the second reply
        // fills the combo boxes, because each read replaces `warriorArrayVector`.
        getListButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m.newGameItem.setVisible(true);
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                try {
                    // "1" is the list request command.
                    m.con.out.println("1");	// sent wish for warriors at server
                    getListButton.setEnabled(false);
                    getWarriorListFromServer();
                    m.con.out.println("1");
                    getWarriorListFromServer();
                    war = warriorArrayVector.toArray();
                    // each list replaces the one before, so no warrior is listed twice
                    w1.removeAllItems();
                    w2.removeAllItems();
                    w3.removeAllItems();
                    w4.removeAllItems();
                    w5.removeAllItems();
                    for (int i = 0; i < war.length; i++) {
                        w1.addItem(war[i]);
                        w2.addItem(war[i]);
                        w3.addItem(war[i]);
                        w4.addItem(war[i]);
                        w5.addItem(war[i]);
                    }
                } catch (IOException ee) {
                    JOptionPane.showMessageDialog(m, "Error in connection.", "Error", JOptionPane.WARNING_MESSAGE);
                    m.con.connectButton.setEnabled(true); // open Connection again at host
                }
                // This runs after the exchange whether or not it succeeded, so the fields are
                // still enabled or disabled from the typed count.
                numWarrior = NumberField.getText();
                chkWarriors();
                // The button was disabled while the exchange ran, so it cannot be pressed again
                // mid-read.
                getListButton.setEnabled(true);
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });

        JPanel methodPanel = new JPanel();
        methodPanel.setBorder(BorderFactory.createTitledBorder(" Method "));
        methodPanel.setLayout(new GridLayout(2, 1));
        final JRadioButton automaticButton = new JRadioButton(" Automatic ", true);
        methodPanel.add(automaticButton);
        group.add(automaticButton);
        final JRadioButton stepByStepButton = new JRadioButton(" Step by Step ");
        methodPanel.add(stepByStepButton);
        group.add(stepByStepButton);

        JPanel arenaSizePanel = new JPanel();
        arenaSizePanel.setBorder(BorderFactory.createTitledBorder(" Size "));
        arenaSizePanel.setLayout(new FlowLayout());
        JLabel arenaSizeLabel = new JLabel("Core Size:");
        sizeField = new JTextField("1500", 6);
        // Enabled by `chkWarriors` once a count above 1 is entered.
        sizeField.setEnabled(false);
        sizeField.setToolTipText("give the size of arena(1400-9200)");
        // Enter checks the size and draws a preview. If the text is not a number, `testArenaSize`
        // resets it to "8192", so `printArena` then draws 8192 cells.
        sizeField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                testArenaSize();
                printArena();
            }
        });
        arenaSizePanel.add(arenaSizeLabel);
        arenaSizePanel.add(sizeField);

        viewPanel =new JPanel();
        viewPanel.setBorder(BorderFactory.createTitledBorder(" Content "));
        viewPanel.setLayout(new FlowLayout());
        final JButton CoreContentButton= new JButton("Core Content");
        CoreContentButton.setToolTipText("Click here to see the Core Content");
        // Enabled only after Start has sent the fight parameters.
        CoreContentButton.setEnabled(false);
        viewPanel.add(CoreContentButton);
        // `configPanel.isVisible()` records which panel is currently in the WEST slot. The two
        // branches swap the panels and the button label.
        CoreContentButton.addActionListener (new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (configPanel.isVisible()){
                    remove(configPanel);
                    CoreContentButton.setText("Warrior Panel");
                    add(CoreContentPanel, BorderLayout.WEST);
                    configPanel.setVisible(false);
                    CoreContentPanel.setVisible(true);
                }
                else {
                    remove (CoreContentPanel);
                    add(configPanel, BorderLayout.WEST);
                    CoreContentButton.setText("Core Content");
                    configPanel.setVisible(true);
                    CoreContentPanel.setVisible(false);
                }
                // Each panel gets a queued `repaint` plus an immediate `paintComponents`, so the
                // swap shows at once.
                CoreContentPanel.repaint();
                CoreContentPanel.paintComponents(CoreContentPanel.getGraphics());
                configPanel.repaint();
                configPanel.paintComponents(configPanel.getGraphics());
            }
        });

        JPanel fightPanel = new JPanel();
        fightPanel.setBorder(BorderFactory.createTitledBorder("Fight"));
        fightPanel.setLayout(new FlowLayout());
        startButton = new JButton("Start");
        startButton.setToolTipText("Click here to start the game");
        startButton.setEnabled(false);
        fightPanel.add(startButton);
        // The `while` loop runs its body at most once: every path ends in a `break` or sets `flag`
        // to false. A failed check therefore skips the fight and goes straight to the cursor
        // reset.
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                try {
                // Stays disabled until `doFightAndShowIt` reaches a winner line.
                Slider.setEnabled(false);
                // The text field mirrors the slider through the change listener, so this reads the
                // current speed.
                SliderValue = textField.getValue().toString();
                flag = true;
                while (Fight.this.flag==true) {
                    Fight.this.testArenaSize();
                    if (flag == false)
                        break;
                    testProtect();
                    if (flag == false)
                        break;
                    testCycles();
                    if (flag == false)
                        break;
                    // All five start points are checked, including those of unused warriors. Their
                    // default "-1" passes, since only the upper bound is tested.
                    testStartPointWarrior(w1.getSelectedItem().toString(), startpoint1Field.getText());
                    testStartPointWarrior(w2.getSelectedItem().toString(), startpoint2Field.getText());
                    testStartPointWarrior(w3.getSelectedItem().toString(), startpoint3Field.getText());
                    testStartPointWarrior(w4.getSelectedItem().toString(), startpoint4Field.getText());
                    testStartPointWarrior(w5.getSelectedItem().toString(), startpoint5Field.getText());
                    if (flag == false)
                        break;

                    // Draws an empty `Box` of the checked size before any frames arrive.
                    printArena();
                    setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    resultField.setBackground(Color.LIGHT_GRAY);
                    startButton.setEnabled(false);
                    CoreContentButton.setEnabled(true);
                    // "7" is the fight command; the parameter block and the mode line follow it in
                    // that order.
                    m.con.out.println("7");
                    sendFightParameterToServer();
                    // Ends the single pass of the loop after the parameters are sent.
                    flag = false;

                    StepByStepModus = false;
                    if (automaticButton.isSelected()) {
                        StepByStepModus = false;
                        m.con.out.println("MODUS=AUTOMATIC");
                    } else {
                        StepByStepModus = true;
                        m.con.out.println("MODUS=STEPBYSTEP");
                        nextButton.setEnabled(true);
                    }

                    // Returns true only once a winner line has been read. In step mode it returns
                    // false after the first frame, which leaves Next enabled.
                    if (doFightAndShowIt()) {
                        startButton.setEnabled(true);
                        nextButton.setEnabled(false);
                    }
                }
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                // Runs on every exit from the loop, whether a check failed or the fight ran.
                setOffAllFields();
                } catch (IOException ee) {
                    JOptionPane.showMessageDialog(m, "Error in connection.", "Error", JOptionPane.WARNING_MESSAGE);
                    m.con.connectButton.setEnabled(true); // open Connection again at host
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });

        // Enabled only when Start is pressed in step by step mode; `nextButtonEvent` draws one
        // frame per click.
        nextButton = new JButton("Next");
        nextButton.setToolTipText("Click next to play the next cycle");
        nextButton.setEnabled(false);
        fightPanel.add(nextButton);
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextButtonEvent();
            }
        });

        WNumberPanel.add(warriorNumberPanel);
        WNumberPanel.add(methodPanel);
        WNumberPanel.add(arenaSizePanel);
        WNumberPanel.add(fightPanel);
        WNumberPanel.add(viewPanel);
    }


    /**
     * The SOUTH strip is a `GridLayout` with 1 row, so its column count comes from the component
     * count. The three boxes added give three equal columns.
     */
    private void arrangeResultPanel() {
        SettingsPanel = new JPanel();
        SettingsPanel.setLayout(new GridLayout(1, 2));
        resultPanel = new JPanel();
        resultPanel.setBorder(BorderFactory.createTitledBorder(" Result "));
        resultPanel.setLayout(new GridLayout(2, 1));
        // Read-only; `doFightAndShowIt` writes the fight status and result here.
        resultField = new JTextField(ln, 15);
        resultField.setEditable(false);
        resultField.setFont(new Font("Verdana", Font.BOLD, 15));
        resultPanel.add(resultField);

        sliderPanel = new JPanel();
        sliderPanel.setBorder(BorderFactory.createTitledBorder(" Speed "));
        sliderPanel.setLayout(new FlowLayout());
        // The formatter limits committed edits to whole numbers between 0 and 10.
        NumberFormat format = NumberFormat.getIntegerInstance();
        NumberFormatter formatter = new NumberFormatter(format);
        formatter.setMinimum(0);
        formatter.setMaximum(10);
        textField = new JFormattedTextField(formatter);
        textField.setValue(50);
        textField.setColumns(4);
        textField.setEditable(false);
        // Enter commits the text if it parses within the formatter's bounds; otherwise it beeps
        // and selects the text for retyping.
        textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
        textField.getActionMap().put("check", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (!textField.isEditValid()) {
                    Toolkit.getDefaultToolkit().beep();
                    textField.selectAll();
                } else try {
                    textField.commitEdit();
                } catch (ParseException exc) {
                }
            }
        });

        Slider = new JSlider();
        // The slider ranges from 1 to 500, and each change is copied into the text field.
        Slider.setMinimum(1);
        Slider.setMaximum(500);
        sliderPanel.add(Slider);
        sliderPanel.add(textField);

        Slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                textField.setValue(Slider.getValue());
            }
        });


        newPanel = new JPanel();
        newPanel.setBorder(BorderFactory.createTitledBorder(" New "));
        newPanel.setLayout(new FlowLayout());
        newGameButton = new JButton("NewGame");
        newGameButton.setToolTipText("Click here to start a new game");
        newGameButton.setEnabled(true);
        newPanel.add(newGameButton);
        newGameButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The owning window handles the reset.
                m.newGame();
            }
        });

        // `GridLayout` ignores the `BorderLayout` names. Placement follows add order, so left to
        // right it is result, speed, new.
        SettingsPanel .add(resultPanel, BorderLayout.EAST);
        SettingsPanel .add(sliderPanel, BorderLayout.CENTER);
        SettingsPanel .add(newPanel, BorderLayout.WEST);

    }


    /**
     * Stays empty until `printArena` adds a `Box`.
     */
    private void arrangeArenaPanel() {
        arenaPanel = new JPanel();
        arenaPanel.setLayout(new BorderLayout());
        arenaPanel.setBorder(BorderFactory.createTitledBorder("Arena"));
    }


    /**
     * Only the last `setLayout` takes effect. Thirty components fill 15 of the 18 two-column rows:
     * 20 for the warriors, 4 blank labels, then protection and cycles.
     */
    private void arrangeConfigPanel() {
        configPanel = new JPanel();
        configPanel.setLayout(new GridLayout(1, 1));
        configPanel.setLayout(new BorderLayout());
        configPanel.setBorder(BorderFactory.createTitledBorder("Warriors"));
        configPanel.setLayout(new GridLayout(18, 2, 5, 5));

        JLabel WN1 = new JLabel("Warrior 1:");
        configPanel.add(WN1);
        w1 = new JComboBox <> ();
        w1.setBackground(Color.BLUE);
        w1.setEnabled(false);
        w1.setSelectedItem("imp.red");
        configPanel.add(w1);

        JLabel SP1 = new JLabel("  Start 1:");
        configPanel.add(SP1);
        // "-1" is the default for every start point and passes the start point check.
        startpoint1Field = new JTextField("-1", 13);
        startpoint1Field.setEnabled(false);
        configPanel.add(startpoint1Field);

        JLabel WN2 = new JLabel("Warrior 2:");
        configPanel.add(WN2);
        w2  = new JComboBox <>();
        w2.setBackground(Color.RED);
        w2.setEnabled(false);
        w1.setSelectedItem("dwarf.red");
        configPanel.add(w2);


        JLabel SP2 = new JLabel("  Start 2:");
        configPanel.add(SP2);
        startpoint2Field = new JTextField("-1");
        startpoint2Field.setEnabled(false);
        configPanel.add(startpoint2Field);

        JLabel WN3 = new JLabel("Warrior 3:");
        configPanel.add(WN3);
        w3 = new JComboBox <>();
        w3.setBackground(Color.GRAY);
        w3.setEnabled(false);
        w3.setSelectedIndex(-1);
        configPanel.add(w3);

        JLabel SP3 = new JLabel("  Start 3:");
        configPanel.add(SP3);
        startpoint3Field = new JTextField("-1");
        startpoint3Field.setEnabled(false);
        configPanel.add(startpoint3Field);

        JLabel WN4 = new JLabel("Warrior 4:");
        configPanel.add(WN4);
        w4 = new JComboBox <>();
        w4.setBackground(Color.MAGENTA);
        w4.setEnabled(false);
        w4.setSelectedIndex(-1);
        configPanel.add(w4);

        JLabel SP4 = new JLabel("  Start 4:");
        configPanel.add(SP4);
        startpoint4Field = new JTextField("-1");
        startpoint4Field.setEnabled(false);
        configPanel.add(startpoint4Field);

        JLabel WN5 = new JLabel("Warrior 5:");
        configPanel.add(WN5);
        w5 = new JComboBox <> ();
        w5.setBackground(Color.YELLOW);
        w5.setEnabled(false);
        w5.setSelectedIndex(-1);
        configPanel.add(w5);

        JLabel SP5 = new JLabel("  Start 5:");
        configPanel.add(SP5);
        startpoint5Field = new JTextField("-1");
        startpoint5Field.setEnabled(false);
        configPanel.add(startpoint5Field);

        // Four blank labels fill two grid rows, separating the warriors from the protection and
        // cycle fields.
        JLabel Pr = new JLabel();
        configPanel.add(Pr);
        JLabel Pr1 = new JLabel();
        configPanel.add(Pr1);
        JLabel Pr2 = new JLabel();
        configPanel.add(Pr2);
        JLabel Pr3 = new JLabel();
        configPanel.add(Pr3);

        JLabel ProtZ = new JLabel("Protection Zone:");
        protectField = new JTextField("100", 8);
        configPanel.add(ProtZ);
        configPanel.add(protectField);

        // Enter checks the protection value against `sArena` as left by the last size check.
        protectField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                protect = protectField.getText();
                testProtect();
            }
        });

        JLabel CyclesNum = new JLabel("Cycles:");
        cyclesField = new JTextField("300", 8);
        configPanel.add(CyclesNum);
        configPanel.add(cyclesField);

        // Enter checks the cycle count at once rather than waiting for Start.
        cyclesField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cycles = cyclesField.getText();
                testCycles();
            }
        });
    }


    /**
     * Reads lines until one equals "end". If the stream ended, `readLine` throws an
     * `IOException`, which the list button reports as an error in connection.
     */
    private void getWarriorListFromServer() throws IOException {
        try {
            warriorArrayVector = new Vector<> ();
            {
                String a;
                while (true) {
                    a = m.con.in.readLine();
                    if (a.equals("end")) break;
                    warriorArrayVector.add(a);
                }
            }
        } catch (NullPointerException npe) {
            JOptionPane.showMessageDialog(m,"Can't access warrior list.","Error",JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Disables every field first, then enables them in steps by count. For example, "3" enables
     * Start, size, `w1`..`w3` and their start fields. "6" or "1" enables nothing and
     * warns. Text that is not a number leaves everything disabled.
     */
    private void chkWarriors()  {
		startButton.setEnabled(false);
		sizeField.setEnabled(false);
		w1.setEnabled(false);
		w2.setEnabled(false);
		w3.setEnabled(false);
		w4.setEnabled(false);
		w5.setEnabled(false);
		startpoint1Field.setEnabled(false);
		startpoint2Field.setEnabled(false);
		startpoint3Field.setEnabled(false);
		startpoint4Field.setEnabled(false);
		startpoint5Field.setEnabled(false);
        try {
            int number = Integer.parseInt(numWarrior);
            if (number < 2 || number > 5) {
                JOptionPane.showMessageDialog(m, "Number of warriors must be between 2 and 5",
                        "Error", JOptionPane.WARNING_MESSAGE);
                return;
            }

            if (number > 1) {
                startButton.setEnabled(true);
                sizeField.setEnabled(true);
                w1.setEnabled(true);
                w2.setEnabled(true);
                startpoint1Field.setEnabled(true);
                startpoint2Field.setEnabled(true);
            }
            if (number > 2) {
                w3.setEnabled(true);
                startpoint3Field.setEnabled(true);
            }
            if (number > 3) {
                w4.setEnabled(true);
                startpoint4Field.setEnabled(true);
            }
            if (number > 4) {
                w5.setEnabled(true);
                startpoint5Field.setEnabled(true);
            }

        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(m,"You have to enter a number! ","Error",JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Only rejects values from `sArena` up: with 1500, "1499" passes and "1500" fails. It only
     * ever sets `flag` to false, so it relies on `testCycles` having set it true first.
     */
    private void testStartPointWarrior(String warrior, String startPoint) {
        try {
            if ((Integer.parseInt(startPoint)) >= sArena) {
                JOptionPane.showMessageDialog(m, "The number you entered in the startpoint field of warrior "
                        + warrior + " is bigger than coresize!", "Error", JOptionPane.WARNING_MESSAGE);
                flag = false;
            }
        } catch (NumberFormatException e) {
            flag = false;
            JOptionPane.showMessageDialog(m, "You have to enter a number in the startpoint field of warrior "
                    + warrior + " !", "Error", JOptionPane.WARNING_MESSAGE);
        }
    }


    /**
     * The lower bound is 100 per warrior, so with `numWarrior` at "3" the range is 300 to 9200. A
     * failure to parse either the size or `numWarrior` lands in the catch, which resets the size
     * text to "8192".
     */
    private void testArenaSize() {
        try {
            sizeArena = sizeField.getText();
            sArena = Integer.parseInt(sizeArena);
            int testNumWarrior = 100 * Integer.parseInt(numWarrior);
            if (sArena < testNumWarrior || sArena > 9200) {
                JOptionPane.showMessageDialog(m, "The coresize must be between "
                        + testNumWarrior + " and 9200", "Error", JOptionPane.ERROR_MESSAGE);
                flag = false;
            } else flag = true;
        } catch (NumberFormatException e) {
            flag = false;
            sizeField.setText("8192");
            JOptionPane.showMessageDialog(m, "You have to enter a number in the box 'arenaSize'!",
                    "Error", JOptionPane.WARNING_MESSAGE);
        }
    }




    /**
     * Accepts 1 through `sArena`. Text that is not a number is reset to "100" and fails the check.
     */
    private void testProtect() {
        try {
            protect = protectField.getText();
            int pr = Integer.parseInt(protect);
            if (pr < 1 || pr > sArena) {
                flag = false;
                JOptionPane.showMessageDialog(m, "The number of protecton must be between 1 and " +
                        sArena, "Error", JOptionPane.WARNING_MESSAGE);
            } else flag = true;
        } catch (NumberFormatException e) {
            flag = false;
            protectField.setText("100");
            JOptionPane.showMessageDialog(m, "In the protect Field you have to enter a number between" +
                    " 1 and " + sArena, "Error", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Accepts 1 through 32000. Text that is not a number is reset to "32000" and fails the check.
     */
    private void testCycles() {
        try {
            cycles = cyclesField.getText();
            int cyc = Integer.parseInt(cycles);
            if (cyc < 1 || cyc > 32000) {
                flag = false;
                JOptionPane.showMessageDialog(m, "The Number of Cycles must be between 1 and 32000", "Error",
                        JOptionPane.WARNING_MESSAGE);
            } else flag = true;
        } catch (NumberFormatException e) {
            flag = false;
            cyclesField.setText("32000");
            JOptionPane.showMessageDialog(m, "In the cycles Field you have to enter a number " +
                    "between 1 and 32000", "Error", JOptionPane.WARNING_MESSAGE);
        }
    }


    /**
     * Sends, one line each: speed, cycles, size, count and protection. It sends the strings last
     * stored by the checks, not values parsed again.
     */
    private void sendFightParameterToServer() throws IOException {
        m.con.out.println(SliderValue);
        m.con.out.println(cycles);
        m.con.out.println(sizeArena);
        m.con.out.println(numWarrior);
        m.con.out.println(protect);

        // The cases fall through on purpose, sending warriors from the highest down to 1. For 3
        // warriors the order is `w3`, start3, `w2`, start2, `w1`, start1. A count outside 2..5
        // sends no warriors.
        switch (Integer.parseInt(numWarrior)) {   // Warrior 5
            case 5:
                m.con.out.println(w5.getSelectedItem());
                m.con.out.println(startpoint5Field.getText());
            case 4:                                     // Warrior 4
                m.con.out.println(w4.getSelectedItem());
                m.con.out.println(startpoint4Field.getText());
            case 3:                                     // Warrior 3
                m.con.out.println(w3.getSelectedItem());
                m.con.out.println(startpoint3Field.getText());
            case 2:                                     // Warrior 2
                m.con.out.println(w2.getSelectedItem());
                m.con.out.println(startpoint2Field.getText());
                                                        // Warrior 1
                m.con.out.println(w1.getSelectedItem());
                m.con.out.println(startpoint1Field.getText());
        }
    }


    /**
     * Parses the field text directly, with no catch of its own. Each call adds a new `Box` to the
     * arena panel.
     */
    private void  printArena() {
        int coreSizeVisualised;
        coreSizeVisualised = Integer.parseInt(sizeField.getText());
        arenaCells = new Box(coreSizeVisualised);
             arenaPanel.add(arenaCells); // anzeigen der Arena im arenaPanel
    }


    /**
     * Reads lines until one contains "winner". A line with "ParserError", "WarriorConflict" or
     * "Your Coresize" shows an error and stops. A line containing "x" is an arena frame, followed
     * by a content block. Other text is joined onto the next line read, so the winner text can
     * arrive split across lines.
     */
    private boolean doFightAndShowIt()	throws IOException {
        // Replaced by the frame's characters, so its length follows the frame line rather than
        // `sArena`.
        char[] cells = new char[sArena] ;
        String str = m.con.in.readLine();
        boolean fightIsStopped = false;
        while (!str.contains("winner")) {
            if (!(str.contains("ParserError")|str.contains("WarriorConflict")|str.contains("Your Coresize"))) {
                resultField.setText("    Fighting...");
                if (str.contains("x")) {
                    // Clearing `str` means the next read starts fresh instead of carrying the
                    // frame along.
                    cells = str.toCharArray();
                    str = "";
                    // The content block must be read here, before the next frame, because it
                    // arrives straight after the frame line on the same stream.
                    readMemoryContentFromServerIntoCoreContentTable();
                    arenaCells.setpseudoGUIArray(cells);
                    repaint();
                    paintAll(getGraphics());
                    // In step mode the next frame is read by `nextButtonEvent` after a Next click.
                    if (StepByStepModus) break;
                    try {
                        // A 5 ms pause between frames in automatic mode.
                        Thread.sleep(5);
                    } catch (Exception err) {
                        JOptionPane.showMessageDialog(m,err,"Error",JOptionPane.WARNING_MESSAGE);
                    }
                }
                str = str + m.con.in.readLine();
            } else {
                startButton.setEnabled(true);
                getListButton.setEnabled(false);
                JOptionPane.showMessageDialog(m,str,"Error",JOptionPane.WARNING_MESSAGE);
                resultField.setText(" ");
                break;
            }
        }

        // "no-winner" is checked first because it contains "winner". `indexOf("winner")` would cut
        // it to "winner...", dropping the "no-".
        if (str.contains("winner")) {
            fightIsStopped = true;
            Slider.setEnabled(true);
            if (str.contains("no-winner"))
                resultField.setText("Result: " + str.substring(str.indexOf("no-winner")));
            else resultField.setText("Result: " + str.substring(str.indexOf("winner")));
        }
        return fightIsStopped;
    }


    /**
     * "CONTINUENEXTSTEP" asks the server for the next step; one frame or the final result is then
     * read. When the fight ends, both Next and Start are disabled.
     */
    public void nextButtonEvent() {
        m.con.out.println("CONTINUENEXTSTEP");
        try {
            StepByStepModus = true;
            if (doFightAndShowIt()) {
                nextButton.setEnabled(false);
                startButton.setEnabled(false);
            }
        } catch (IOException ee) {
            JOptionPane.showMessageDialog(m, "Error in connection.", "Error", JOptionPane.WARNING_MESSAGE);
            m.con.connectButton.setEnabled(true); // open Connection again at host
        }
    }

    /**
     * Reads lines up to the "END-OUTPUT-CONTENT-OF-ARENA" marker. Each line that matches becomes
     * the next row as label, opcode, A operand and B operand. For example "5 MOV 0, 1" yields "5",
     * "MOV", "0" and " 1". The greedy group splits at the last comma.
     */
    public void readMemoryContentFromServerIntoCoreContentTable() throws IOException {
        String str2;
        int zaehler_array=0 ;

        String[][] ary = new String[sArena][4];
        str2 = m.con.in.readLine();
        while (!str2.contains("END-OUTPUT-CONTENT-OF-ARENA") ) {

            final Pattern PATTERN = Pattern.compile("(.*)\\s(MOV|DAT|SPL|JMP|JMZ|JMN|DJN|ADD|SUB|SLT|CMP)\\s+(.*),(.*)$");
            final Matcher matcher = PATTERN.matcher(str2);

            // Lines that do not match are skipped, so rows stay packed from index 0.
            if (matcher.find()) {
                ary[zaehler_array][0] = matcher.group(1);
                ary[zaehler_array][1] = matcher.group(2);
                ary[zaehler_array][2] = matcher.group(3);
                ary[zaehler_array][3] = matcher.group(4);
                zaehler_array++;
            }
           str2 = m.con.in.readLine();
        }
        // If no line matched, the table keeps its previous content.
        if (zaehler_array>0){
            CoreContentPanel.fillCoreContentTable(ary);
       }
    }

    /**
     * Disables Start and the five combo boxes; the start point and size fields keep their state.
     */
    private void setOffAllFields(){
        startButton.setEnabled(false);
        w1.setEnabled(false);
        w2.setEnabled(false);
        w3.setEnabled(false);
        w4.setEnabled(false);
        w5.setEnabled(false);
    }


}
