import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Saving Adresses to fight.
 * Set on the end of the queue.
 * Catches first instances of queue
 */
public class FIFO {

  private int nextAddress;
  private  LinkedList<Integer> queue = new LinkedList<>();
  public int queueID;

  /**
   * Konstruktor - Is called to set ID of the warrior unique
   * so we dont have any conflicts
   */
  public FIFO(int warrior) {
    this.queueID = warrior;
  }

  /**
   * Reading of the stored Adress of the warrior.
   * Throws NoSuchElementException if there is no element in the queue.
   * Stored adress will be returned and removed from the queue.
   */
  public int getNextAddress() throws NoSuchElementException {
    nextAddress = queue.getFirst();
    queue.removeFirst();
    return nextAddress;
  }

  /**
  * Adress will be saved at the end of the queue.
  */
  public void setNextAddress(int address) {
    queue.addLast(address);
  }

  /**
   * Adress gets saved at the First queueendpoint.
   * Queue works like a list, and can save numerous endaddresses per warrior.
   */
  public void fillFIFO (int address) {
    queue.addFirst(address);
  }
}
