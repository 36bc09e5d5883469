import java.awt.Color;
import java.awt.Graphics;
import java.util.Random;

import javax.swing.JComponent;

// Arena for fight
public class Box extends JComponent {

    // constructing variables
    private int x, y;                    //   x-y - coordinates for fillRect method
    private Color color = Color.BLACK; // we will assign different colors to different objects
    // depending on values of pseudoGUIArray

    public Random r;
    public int size;

    public int[] pseudoGUIArray;  // numbers contained in this array
    // will be drawn at paint method

    public Box(int boxSize) {
        size = boxSize;
        pseudoGUIArray = new int[size]; //<- initialization
        for (int i = 0; i < size; i++) {
            pseudoGUIArray[i] = 0;       // initializing values of pseudo array
        }
    }

    @Override
    public void paint(Graphics g) {
        x = 0;
        y = 0;

        int point = 0;

        for (int i = 0; i < 85; i++) // 85 rows of up to 115 points (elements of array)
        {
            for (int j = 0; j < 115 && point < pseudoGUIArray.length; j++, point++) {
                // illustrate the the area using 2D array assumption(in reality it is 1D)
                switch (pseudoGUIArray[point]) { // according to value assign particular color
                    case 0:
                        color = Color.LIGHT_GRAY;
                        break;
                    case 1:
                        color = Color.BLUE;
                        break;
                    case 2:
                        color = Color.RED;
                        break;
                    case 3:
                        color = Color.GRAY;
                        break;
                    case 4:
                        color = Color.MAGENTA;
                        break;
                    case 5:
                        color = Color.YELLOW;
                        break;
                }

                g.setColor(color);

                g.fillRect(x, y, 5, 4);

                x = x + 6;
            }
            x = 0;
            y = y + 6;
        }
    }

    public void setpseudoGUIArray(char[] arr) {
        int first = pseudoGUIArray.length, second = arr.length;
        int maxSize;
        if (first > second) {
            maxSize = second;
        } else {
            maxSize = first;
        }
        for (int x = 0; x < maxSize; x++) {
            pseudoGUIArray[x] = arr[x] - 48;
        }
    }
}
