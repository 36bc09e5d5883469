/*
 * Serves one connected client over its socket. It loads user names and passwords from a properties
 * file and repeats the login exchange until a name and password match. After that it answers
 * numbered commands until the socket fails. The commands list, read, delete and upload warrior
 * files under ../fighters, list and total statistic files under ../stats, or read fight settings,
 * check where the warriors sit in the core and hand them to a Main instance that runs the fight.
 * Names used to open or write a file are first checked by resolveInside, while delete matches the
 * name against the directory listing.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Threadserverclass for clientoperations: upload, read, startFight etc.
 */
public class CoreWarServerThread extends Thread {

  /**
   * Given by the code that creates this thread; here it only labels the console log lines.
   */
  private int connectionNumber;
  private Socket clientSocket;
  /**
   * Set by deleteOperation when a matching file is deleted; this class never sets it back to
   * false, so it stays true for the rest of the connection.
   */
  public boolean found = false;
  InputStream propIn;
  /**
   * Maps each user name to its password; filled by loadUserListe before any login line is read.
   */
  Properties props;
  /**
   * The in reader and out writer wrap this client's socket streams and are also handed to Main, so
   * a running fight reads from and writes to the same connection.
   */
  BufferedReader in;
  PrintWriter out;
  /**
   * Supplies a random start address whenever the client sends -1 as a warrior's start.
   */
  Random random = new Random();
  /**
   * One parser per warrior slot, from p0 for the first warrior to p4 for the fifth; a fight
   * replaces only the slots it uses, so slots from an earlier, larger fight keep their old
   * parsers.
   */
  Parser p0 = null;
  Parser p1 = null;
  Parser p2 = null;
  Parser p3 = null;
  Parser p4 = null;

  /**
   * Konstruktor der Klasse CoreWarServerThread
   */
  public CoreWarServerThread(int connectionNumber, Socket clientSocket) {

    this.connectionNumber = connectionNumber;
    this.clientSocket = clientSocket;
  }

  @Override
  public void run() {

    // The user list is reloaded for every connection, so edits to the file apply to the next
    // client without a restart.
    loadUserListe();
    System.out.println("_______________________________________________________________");
    System.out.println("Connection established to client number " + connectionNumber);

    try {
      in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
      out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream())), true);

      while (true) {
        // The login line is split on single whitespace characters, so "user1 pw" gives ["user1",
        // "pw"], while "user1  pw" gives ["user1", "", "pw"] and fails because the password read
        // is empty.
        String[] userdata = in.readLine().split("\\s");

        // Accepts only when there are at least two words, the first is a known user and the stored
        // password equals the second exactly; extra words are ignored and failed attempts are
        // unlimited.
        if(!(userdata.length > 1 && props.getProperty(userdata[0]) != null && props.getProperty(userdata[0]).equals(userdata[1]))) {
          out.println("notOK");
        } else {

          out.println("ok");

          // After a successful login there is no way back to the login step; this loop ends only
          // through an exception.
          while (true) {
            String command = in.readLine();

            // Each command is one line holding a digit; any other line is read and ignored with no
            // reply.
            if (command.equals("1")) {
              listOperation();
            } else if (command.equals("2")) {
              readOperation();
            } else if (command.equals("3")) {
              deleteOperation();
            } else if (command.equals("4")) {
              uploadOperation();
            } else if (command.equals("5")) {
              listStatisticFiles(); 
            }  else if (command.equals("6")) {
              readStatistics();
            } else if (command.equals("7")) {
              startFightOperation();
            }
          }
        }

      }
    } catch (SocketException sex) {
      // SocketException is caught before IOException because it is a subclass of it; either way
      // the finally block closes the socket and the thread ends.
      System.err.println("Closing connection!");
    } catch (IOException ex) {
      System.err.println(ex.toString());
    } finally {
      closeConnection();
    }
  }

  /**
   * Loads users from ../path/userlist.properties.
   */
  private void loadUserListe() {
    props = new Properties();
    try {
      propIn = new FileInputStream(new File("../path/userlist.properties"));
      props.load(propIn);
      propIn.close();
    } catch (IOException ioex) {
      System.err.println("Userlist file not found");
      // System.exit stops the whole process, ending every client's connection and not only this
      // thread.
      System.exit(1);
    }

  }

  /**
   * List existing warriors in directory ../fighters/
   */
  private void listOperation() {

    File dir = new File("../fighters");
    File[] files = dir.listFiles();
    String line;

    for (int i = 0; i < files.length; i++) {
      // Only names ending in ".red" are sent, so no sent name can equal the closing "end" line the
      // client reads up to.
      if (files[i].getName().endsWith(".red")) {
        line = files[i].getName();
        out.println(line);
      }
    }
    out.println("end");
    out.flush();

  }

  /**
   * Read wanted warriorfile from clientsocket.
   * Sends the file to the client.
   */
  private void readOperation() throws IOException {
    String filename;

    filename = in.readLine();
    // "nofile" gets no reply at all, not even "end", so the client must not wait for one.
    if (filename.equals("nofile")) {
    } else {
      // This call sits outside the try, so a rejected name raises IOException out of this method
      // into run, which closes the connection.
      File file = resolveInside("../fighters", filename);
      // a file that is gone or unreadable still gets its end line, so the connection stays
      try (BufferedReader br = new BufferedReader(new FileReader (file))) {
        String line;

        while((line = br.readLine()) != null){
          out.println (line);
          }
      } catch (IOException ex) {
        System.err.println(ex.toString());
      }

      out.println("end");
      out.flush();
    }
  }

  /**
   * Search for wished file and deletes the file.
   */
  private void deleteOperation() throws IOException {
    String filename = in.readLine();

    File dir = new File("../fighters");
    File[] files = dir.listFiles();

    // When no name matches, nothing is sent back, and any file in the directory can match, not
    // only ".red" files.
    for (int i = 0; i < files.length; i++) {
      // Case-insensitive, so "IMP.RED" matches imp.red; only the first match in listing order is
      // deleted.
      if (files[i].getName().equalsIgnoreCase(filename)) {
        found = true;
        // The reply is the file's path including the directory, such as ../fighters/imp.red, and
        // it is sent before the delete runs.
        out.println(files[i]);
        files[i].delete();
        break;
      }
    }
  }

  /**
   * Read wanted file from clientsocket and save it in the directory ../fighters/
   */
  private void uploadOperation() throws IOException {
    // The client sends the file name, then the content lines, then the end marker line.
    String filename = in.readLine();
    String line = "";

    // "nofile" reads nothing further and creates no file.
    if (filename.equals("nofile")) {
    } else {
      File file = resolveInside("../fighters", filename);
      // FileWriter truncates an existing file of the same name, so an upload replaces an earlier
      // warrior.
      BufferedWriter bw = new BufferedWriter(new FileWriter(file));

      while (true) {
        line = in.readLine();

        // a client gone before the end line leaves no cut-off warrior behind
        if (line == null) {
          bw.close();
          file.delete();
          return;
        }
        // The marker line is not written; a content line equal to the marker would end the upload
        // at that point.
        if (line.equals("finishedundfertig")) {
          break;
        }

        // Each line is written after a newline rather than before one, so the lines "MOV 0, 1" and
        // "END" give a file that starts with an empty line and has no trailing newline.
        bw.write("\n" + line);
      }
      bw.close();
    }
  }
  
  /**
   * Send list of existing warrior Files with the ending.stat to the client/
   */
  private void listStatisticFiles() {

    File dir = new File("../stats");
    File[] files = dir.listFiles();
    String line;

    for (int i = 0; i < files.length; i++) {
      if (files[i].getName().endsWith(".stat")) {
        line = files[i].getName();
        out.println(line);
      }
    }
    out.println("end");
    out.flush();
  }
  
  /**
   * Opens the file of the warrior the user wants to get its statistic.
   * Print statistic data to the client. 
   */
  private void readStatistics() throws IOException {
    String filename;
    String line;
    
    filename = in.readLine();
    // No "nofile" value exists here; a name that resolveInside rejects raises IOException out of
    // this method, and run then closes the connection.
    File file = resolveInside("../stats", filename);
    
    int wins = 0;
    int losses = 0;
    int draws = 0;
    int wpoints=0;
    int sumwins = 0;
    int sumlosses = 0;
    int sumdraws = 0;
    int sumwpoints = 0;
    int ratio = 0;
    int sumratio = 0;

    //reads every line of the file; a file that is gone or unreadable counts as empty,
    //so the client still gets the totals and the end line
    try (BufferedReader br = new BufferedReader (new FileReader (file))) {
    while ((line = br.readLine())!= null) { 
      
      // Without this reset, a line with zero fights would report the previous line's ratio,
      // because ratio is only assigned when fights is not zero.
      ratio = 0;
      //with the pattern are the numbers get split out
      Pattern pattern = Pattern.compile(".+\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s*"); 
      Matcher matcher = pattern.matcher(line);
      if (matcher.find()) { 
        
        //The function matcher.group gives me the first,second, third and fourth integer back
        /*Every value gets added to the summ which are calculated at the end of the Method
        and printed out to the client as total data*/
        sumwins += Integer.parseInt (matcher.group(1));
        sumlosses += Integer.parseInt (matcher.group(2));
        sumdraws += Integer.parseInt (matcher.group(3));
        wins = Integer.parseInt (matcher.group(1));
        losses = Integer.parseInt (matcher.group(2));
        draws = Integer.parseInt (matcher.group(3));
        wpoints = Integer.parseInt (matcher.group(4));
        sumwpoints+=wpoints;
        int fights = wins + losses + draws; //all fights the warrior done
        
        if(fights != 0){
          // Integer division truncates, so 10 points over 3 fights gives 3; zero fights keeps
          // ratio at 0 and avoids dividing by zero.
          ratio = wpoints / fights;
        }
        
        //Prints out every information individually for every warriors
        out.printf("WARRIORDATA:%s\t%s\t%s%n",line,fights,ratio);
        
      }

    }
    } catch (IOException ex) {
      System.err.println(ex.toString());
    }
    
    // Totals cover matching lines only; lines (3,1,1,10) and (2,0,0,4) give wins 5, losses 1,
    // draws 1, points 14 and 7 fights.
    int sumfights = sumwins + sumlosses + sumdraws;
    
    if (sumfights != 0){
      // The total ratio comes from the sums rather than from averaging per-line ratios; in the
      // example above, 14 / 7 gives 2.
      sumratio = sumwpoints / sumfights;
    }
    
    //Prints out the sum of every added value
    out.printf("TOTALDATA:\t%s\t%s\t%s\t%s\t%s\t%s%n",sumwins,sumlosses,sumdraws,sumwpoints,
    sumfights,sumratio);
    
    out.println("end");
    out.flush();
  }

  /**
   * Method which is called to start a warrior fight.
   * Informations got from the client
   * Informations who has been entered wrong got printed to the client out.
   */
  private void startFightOperation() {

    String maxcyclesstring;
    String coresizestring;
    String nrofoptionsstring;
    String warriorname1;
    String warriorname2;
    String warriorname3;
    String warriorname4;
    String warriorname5;
    String speedstring;
    String separationstring;
    
    try {

      //The parameters get read from the clientside. Most of the information are strings of numbers.
      speedstring = in.readLine();
      maxcyclesstring = in.readLine();
      coresizestring = in.readLine();
      nrofoptionsstring = in.readLine();
      
      
      separationstring = in.readLine();
      // All five lines are consumed before parsing; a non-number is caught below, reported to the
      // client and leaves the connection open for the next command.
      int speed = Integer.parseInt(speedstring);
      int cycles = Integer.parseInt(maxcyclesstring);
      int coresize = Integer.parseInt(coresizestring);
      int warriors = Integer.parseInt(nrofoptionsstring);
      int separation =Integer.parseInt(separationstring);
      // Index 0 holds warrior 1, so warrior n is at index n-1.
      String[] warrioroptions = new String[warriors]; 
      int[] warriorstart = new int[warriors];
      int[] warriorend = new int[warriors];
      String[] startwarrior = new String[warriors];

      // The cases fall through with no break until warrior 1 is read, so for 3 warriors the client
      // sends warrior 3, then 2, then 1. Counts outside 2 to 5 read no warrior lines.
      switch (warriors) {
          case 5: //Reads 5th Warrior
            warriorname5 = in.readLine();
            // The result is discarded: the call only makes a name that leaves ../fighters throw
            // IOException, reported as "IOException! Invalid file name: ...". Parser still gets
            // the name as sent.
            resolveInside("../fighters", warriorname5);
            warrioroptions[4] = "../fighters/" + warriorname5;
            p4 = new Parser(warrioroptions[4],true);
            startwarrior[4] = in.readLine();

            // "-1" picks a random start in [0, coresize); any other text is parsed as the start
            // address.
            if (startwarrior[4].equals("-1")) {
              warriorstart[4] = random.nextInt(coresize);
              // The end includes the separation after the warrior, so start 100, separation 50 and
              // length 4 give end 154, and overlap checks use that whole span.
              warriorend [4] = warriorstart [4] + separation + p4.getWarriorLength();
            } else {
              warriorstart[4] = Integer.parseInt(startwarrior[4]);
              warriorend [4] = warriorstart [4] + separation + p4.getWarriorLength();
            }

          case 4: //Reads 4th Warrior
            warriorname4 = in.readLine();
            resolveInside("../fighters", warriorname4);
            warrioroptions[3] = "../fighters/" + warriorname4;
            p3 = new Parser(warrioroptions[3],true);
            startwarrior[3] = in.readLine();

            if (startwarrior[3].equals("-1")) {
              warriorstart[3] = random.nextInt(coresize);
              warriorend [3] = warriorstart [3 ]+ separation + p3.getWarriorLength();
            } else {
              warriorstart[3] = Integer.parseInt(startwarrior[3]);
              warriorend [3] = warriorstart [3] + separation + p3.getWarriorLength();
            }

          case 3: //Reads 3rd Warrior
            warriorname3 = in.readLine();
            resolveInside("../fighters", warriorname3);
            warrioroptions[2] = "../fighters/" + warriorname3;
            p2 = new Parser(warrioroptions[2],true);
            startwarrior[2] = in.readLine();

            if (startwarrior[2].equals("-1")) {
              warriorstart[2] = random.nextInt(coresize);
              warriorend [2] = warriorstart [2] + separation + p2.getWarriorLength();
            } else {
              warriorstart[2] = Integer.parseInt(startwarrior[2]);
              warriorend [2] = warriorstart [2] + separation + p2.getWarriorLength();
            }

          case 2: //Reads 2nd Warrior
            warriorname2 = in.readLine();
            resolveInside("../fighters", warriorname2);
            warrioroptions[1] = "../fighters/" + warriorname2;
            p1 = new Parser(warrioroptions[1],true);
            startwarrior[1] = in.readLine();

            if (startwarrior[1].equals("-1")) {
              warriorstart[1] = random.nextInt(coresize);
              warriorend [1] = warriorstart [1] + separation + p1.getWarriorLength();
            } else {
              warriorstart[1] = Integer.parseInt(startwarrior[1]);
              warriorend [1] = warriorstart [1] + separation + p1.getWarriorLength();
            }

            //Reads 1st Warrior
            warriorname1 = in.readLine();
            resolveInside("../fighters", warriorname1);
            warrioroptions[0] = "../fighters/" + warriorname1;
            p0 = new Parser(warrioroptions[0],true);
            startwarrior[0] = in.readLine();

            if (startwarrior[0].equals("-1")) {
              warriorstart[0] = random.nextInt(coresize);
              warriorend [0] = warriorstart [0] + separation + p0.getWarriorLength();
            } else {
              warriorstart[0] = Integer.parseInt(startwarrior[0]);
              warriorend [0] = warriorstart [0] + separation + p0.getWarriorLength();
            }
            break;

          default:
            break;
      }
      
            // Cases run from the last warrior down to 2 and fall through, so every pair is checked
            switch (warriors){
        case 5:
          // Only starts are compared with the core size, so with core size 8000 a start of 8000 is
          // rejected and 7999 passes; random starts always pass.
          boolean coreSpaceException4 = (coresize <= warriorstart[0] | coresize <= warriorstart[1] | coresize <= warriorstart[2] |
          coresize <= warriorstart[3] | coresize <= warriorstart[4]);
          
          if(coreSpaceException4){
            out.println("Your Coresize is to small.");
            return;
          }
          
          // Each case checks its highest warrior against all lower ones, and falling through
          // covers every pair, ten of them for 5 warriors. The first failure sends one message
          // line and returns without starting a fight.
          boolean conflict1_5 = warriorConflict(warriorstart[0], warriorend[0],
          warriorstart[4], warriorend[4]);
          
          if(conflict1_5){
            out.println("WarriorConflict between warrior1 und warrior5! Please choose other startpoints.");
            return;
          }
          
          boolean conflict2_5 = warriorConflict(warriorstart[1], warriorend[1],
            warriorstart[4], warriorend[4]);
            
          if(conflict2_5){
            out.println("WarriorConflict between warrior2 und warrior5! Please choose other startpoints.");
            return;
          }
          
          boolean conflict3_5 = warriorConflict(warriorstart[2], warriorend[2],
            warriorstart[4], warriorend[4]);
            
          if(conflict3_5){
            out.println("WarriorConflict between warrior3 und warrior5! Please choose other startpoints.");
            return;
          }
          
          boolean conflict4_5 = warriorConflict(warriorstart[3], warriorend[3],
            warriorstart[4], warriorend[4]);
            
          if(conflict4_5){
            out.println("WarriorConflict between warrior4 und warrior5! Please choose other startpoints.");
            return;
          }
        
        case 4:
          boolean coreSpaceException3 = (coresize <= warriorstart[0] | coresize <= warriorstart[1] | coresize <= warriorstart[2] |
          coresize <= warriorstart[3]);
          
          if(coreSpaceException3){
            out.println("Your Coresize is to small.");
            return;
          }
          
          boolean conflict1_4 = warriorConflict(warriorstart[0], warriorend[0],
          warriorstart[3], warriorend[3]);
      
          if(conflict1_4){
            out.println("WarriorConflict between warrior1 und warrior4! Please choose other startpoints.");
            return;
          }
          
          boolean conflict2_4 = warriorConflict(warriorstart[1], warriorend[1],
            warriorstart[3], warriorend[3]);
            
          if(conflict2_4){
            out.println("WarriorConflict between warrior2 und warrior4! Please choose other startpoints.");
            return;
          }
          
          boolean conflict3_4 = warriorConflict(warriorstart[2], warriorend[2],
            warriorstart[3], warriorend[3]);
            
          if(conflict3_4){
            out.println("WarriorConflict between warrior3 und warrior4! Please choose other startpoints.");
            return;
          }
        
        case 3:
          boolean coreSpaceException2 = (coresize <= warriorstart[0] | coresize <= warriorstart[1] | coresize <= warriorstart[2]);
          
          if(coreSpaceException2){
            out.println("Your Coresize is to small.");
            return;
          }
          
          boolean conflict1_3 = warriorConflict(warriorstart[0], warriorend[0],
          warriorstart[2], warriorend[2]);
         
          if(conflict1_3){
            out.println("WarriorConflict between warrior1 und warrior3! Please choose other startpoints.");
            return;
          }
          
          boolean conflict2_3 = warriorConflict(warriorstart[1], warriorend[1],
            warriorstart[2], warriorend[2]);
            
          if(conflict2_3){
            out.println("WarriorConflict between warrior2 und warrior3! Please choose other startpoints.");
            return;
          }
        
        case 2:
          boolean coreSpaceException = (coresize <= warriorstart[0] | coresize <= warriorstart[1]);
          
          if(coreSpaceException){
            out.println("Your Coresize is to small.");
            return;
          }
          
          boolean conflict1_2 = warriorConflict(warriorstart[0], warriorend[0],
          warriorstart[1], warriorend[1]);
          
          if(conflict1_2){
            out.println("WarriorConflict between warrior1 und warrior2! Please choose other startpoints.");
            return;
          }
          break;
      }
      
      // Main gets this client's reader and writer, so while start runs it talks to the client
      // directly.
      Main main1 = new Main();
      main1.in = this.in;
      main1.maxCycles = cycles;
      main1.arenaSize = coresize;
      main1.nrOfWarriors = warriors;
      main1.speed = speed;

      // The same fall-through as the reading switch copies names and starts for warriors 1 to n;
      // names keep the "../fighters/" prefix.
      switch (warriors) {
        case 5:
          main1.warrior5Name = warrioroptions[4];
          main1.warrior5Start = warriorstart[4];
        case 4:
          main1.warrior4Name = warrioroptions[3];
          main1.warrior4Start = warriorstart[3];
        case 3:
          main1.warrior3Name = warrioroptions[2];
          main1.warrior3Start = warriorstart[2];
        case 2:
          main1.warrior2Name = warrioroptions[1];
          main1.warrior2Start = warriorstart[1];
          main1.warrior1Name = warrioroptions[0];
          main1.warrior1Start = warriorstart[0];
          break;
      }

      main1.out = this.out;
      main1.start(warrioroptions);
      
      out.flush();
      
    } catch (NumberFormatException ex) {
      // Each failure is logged and sent to the client as one line, after which run reads the next
      // command.
      System.err.printf("%n%s%n", ex.getMessage());
      out.println("NumberFormatException! " + ex.getMessage());
    } catch (ParserException ex) {
      System.err.printf("%n%s%n", ex.getMessage());
      out.println("ParserError! " + ex.getMessage());
    } catch (IOException ex) {
      System.err.printf("%n%s%n", ex.getMessage());
      out.println("IOException! " + ex.getMessage());
    }
  }
  
  /**
   * Checks if there is any warriorconflict
   */
  private boolean warriorConflict (int start1, int end1,
            int start2, int end2) {
            
    // Treats both spans as inclusive ranges: [0,10] and [10,20] conflict because 10 lies inside
    // both, while [0,10] and [11,20] meet none of the conditions and do not conflict.
    boolean nextWarr = start1 <= start2 && start2 <= end1;   
    boolean firstWarr = (start2 <= start1 && start1 <= end2) | (start1 <=start2 && end2 <= end1) | (start2 <= start1 && end1 <= end2);
    
    if (nextWarr | firstWarr){
      return true;
    }
    return false;
  }

  /**
   * Resolves a file name inside the given directory.
   */
  private static File resolveInside(String base, String name) throws IOException {
    // Canonical paths resolve ".." and links, so "../other.red" resolves outside ../fighters and
    // is rejected, and "." resolves to the directory itself and is rejected too.
    File dir = new File(base).getCanonicalFile();
    File file = new File(dir, name).getCanonicalFile();
    // Path.startsWith compares whole name elements, so a sibling directory such as fighters2 does
    // not count as inside fighters.
    if (file.equals(dir) || !file.toPath().startsWith(dir.toPath())) {
      throw new IOException("Invalid file name: " + name);
    }
    return file;
  }

  /**
   * Closes socketconnection.
   */
  private void closeConnection() {

    try {
      // Closing the socket also closes its streams, so in and out cannot be used after this.
      this.clientSocket.close();
      System.out.println("Connection successfully closed to the client " + connectionNumber + "\n");
    } catch (IOException ex) {
      System.err.println(ex.getMessage());
    }
  }
}
