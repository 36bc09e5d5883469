/*
 * Holds the core memory as an array of MemoryCell objects, each filled with a fresh default cell
 * when constructed. Reads wrap the address with a modulo, while writes index the array directly.
 * Output goes either to a writer passed per call or, for the board view, to the writer stored at
 * construction, which is standard output for the one-argument constructor.
 */
import java.io.PrintWriter;

public class RAM {

/*******************
 * Instance Variables
 *******************/
	private int memorySize;
	public MemoryCell [] arena;
		/**
		 * Default writer, used only when the one-argument constructor leaves it unchanged.
		 */
		PrintWriter out = new PrintWriter(System.out);

/*******************
 * Konstruktor
 ******************/
	public RAM(int memorySize, PrintWriter out){
		this.arena = new MemoryCell[memorySize];
		this.memorySize = memorySize;
		this.out = out;	
		
		for (int index =0; index <this.memorySize; index++){
			this.arena[index]= new MemoryCell();
		}
	}
	
	
	public RAM(int memorySize){
		this.arena = new MemoryCell[memorySize];
		this.memorySize = memorySize;
		
		for (int index =0; index <this.memorySize;index++){
			this.arena[index]= new MemoryCell();
		}				
	}

	public int getMemorySize(){
		return this.memorySize;
	}
	
	public MemoryCell getInstruction(int instructionPointer) {
		// The address wraps by the memory size; with size 8000, pointer 8003 reads cell 3.
		return this.arena[instructionPointer % this.memorySize];
	}
	
	public void printMemoryContent(PrintWriter out) {
		for (int i = 0; i < getMemorySize(); i++) {
			out.printf("%04d %s%n", i, arena[i].output());
		}
	}
	public void printPseudoGUI(){
		for (int ram=1; ram<getMemorySize()+1; ram++){				
			// Prints each cell's possession value, 64 cells per row, flushing after every full
			// row, then an "x" end marker.
			this.out.printf("%s", this.arena[ram-1].possession);
			if (ram % 64 == 0) {
				out.printf("%n");
				out.flush();
			}
		}
		this.out.printf("%s", "x");
		this.out.println();
		this.out.flush();
	}		

	public void setInstruction(int processInstructionPointer, MemoryCell currentInstruction) {
			
			// No wrapping here, so the index must already lie between 0 and size-1.
			this.arena[processInstructionPointer] = currentInstruction;
	}
}
