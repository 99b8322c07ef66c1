package cp.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/* 
 * Iterates over the integer partitions of a given integer
 */  
public class PartitionsIterator {

	/**
	 * ferrerDiag always has permutSize slots; unused trailing slots hold 0.
	 */
	protected int[] ferrerDiag; // Ferrer diagram of the last computed integer partition
	protected int lastBC; // last Breaking Column: max bc such that ferrerDiag[bc] >= ferrerDiag[bc+1] + 2
	protected int lastSum; // equals ferrerDiag[0]+ferrerDiag[1]+...+ferrerDiag[lastBC]
	protected boolean lastOne; // when 1^n
	protected boolean stop;
	protected int n;
	
	public PartitionsIterator(int permutSize) {
		this.ferrerDiag = new int[permutSize];
		
		// The first partition is the single part n, for example [5] when permutSize is 5.
		restart();
	}
	
	
	/**
     * Method to find the number of partitions of int n
     *
     * @param n the integer to partition
     * @return number of partitions
     */
	public int countNbPartitions(int n) {
		// Counts the partitions of the parameter n, not of this iterator's size; for example n = 4
		// gives 5.
		PartitionsIterator pit = new PartitionsIterator(n);
		int nbPart=0;
		while(pit.hasNext()) {
			pit.next();
			nbPart++;
		}
		return nbPart;
	}

	/**
	 * Only rejects parts equal to 1; an empty array counts as a derangement.
	 */
	public boolean isADerangement(int[] part) {
		// no entry should be at 1 to be a proper derangement
		for (int i = 0; i < part.length; i++) {
			if (part[i] == 1) return false;
		}
		return true;
	}

	public LinkedList<int[]> reversePartListND(int n) {
		/**
		 * @return the partitions of n without any entry at 1, in reverse order of generation
		 */
		PartitionsIterator pit = new PartitionsIterator(n);
		LinkedList<int[]> plist = new LinkedList<int[]>();
		while (pit.hasNext()) {
			int[] part = pit.next();
			if (isADerangement(part)) {
				plist.addFirst(part);
			}
		}
			return plist;
	}

	public LinkedList<int[]> partListND(int n) {
		/**
		 * @return the partitions of n without any entry at 1, in order of generation
		 */
		PartitionsIterator pit = new PartitionsIterator(n);
		LinkedList<int[]> plist = new LinkedList<int[]>();
		while (pit.hasNext()) {
			int[] part = pit.next();
			if (isADerangement(part)) plist.addLast(part);
		}
		return plist;
	}

	
	public void restart() {		
		n = ferrerDiag.length;
		ferrerDiag[0] = n;
		for (int i = 1; i < n; i++) {
			ferrerDiag[i] = 0;
		}
		lastSum = ferrerDiag[0];
		lastBC = 0;
		lastOne = n == 1;
		stop = false;
	}
	
	/**
	 * After computeNext sets lastOne, one more true is returned so that 1^n is still produced,
	 * then iteration stops.
	 */
	public boolean hasNext() {
		if (!stop) {
			if (lastOne) stop = true;
			return true;
		}
		return false;
	}
	
	//Returns the current partition without trailing zeros and advances to the next one
	public int[] next() {

		// we deep copy ferrerDiag
		int[] tabToReturn = new int[ferrerDiag.length];
		System.arraycopy(ferrerDiag, 0, tabToReturn, 0, n);
		
		this.computeNext();


        //trim zeros off the end of the partition
        int count = 0;
        int index = 0;
        while (index < tabToReturn.length && tabToReturn[index++] != 0) count++;
        int[] deZero = new int[count];
        for (int i = 0; i < count; i++) deZero[i] = tabToReturn[i];

		return deZero;
	}
	
	/**
	 * Rewrites ferrerDiag in place, moving from one partition to the next in reverse lexicographic
	 * order.
	 */
	public void computeNext() {
		int DQ = ferrerDiag[lastBC]-1;
		int cur_lastbc = lastBC;
		int cur_lastS = lastSum;
		lastSum = 0;
		// [2,1,...,1] reaches this case (the breaking column is 0 and that part is 2, so the next
		// partition is all ones), and so does [1] when n is 1.
		if ( (cur_lastbc==0) && (DQ<=1) ) {
			// This corresponds to the special case of the partition 11...1
			lastOne = true;
			for (int i = 0; i < n; i++) {
				ferrerDiag[i] = 1;
			}		
		}
		else {
			while( cur_lastS>0 ) {
				// Splits the sum into parts of at most DQ. For example, from [4] with DQ 3 and sum
				// 4 it gives [3,1].
				DQ = Math.min(cur_lastS, DQ);
				cur_lastS -= DQ;
				ferrerDiag[ cur_lastbc ] = DQ;

				if ( ferrerDiag[cur_lastbc] <= 1 ) {
					// A part of 1 or less here implies cur_lastbc > 0, because the column 0 case
					// with DQ of 1 or less is handled above.
					if ( ferrerDiag[cur_lastbc-1]>1 ) {
						lastBC = cur_lastbc-1;
						lastSum += ferrerDiag[lastBC];
					}
					lastSum += DQ;
				}
				else if (cur_lastS==0) {// standard update of line lastBC in the Ferrer diagram
					lastBC = cur_lastbc;
					lastSum += DQ;
				}
				cur_lastbc++;
			}
			// After the main loop, we set to 0 all new unnecessary lines in ferrerDiag (when the new partition has less parts
			while (cur_lastbc< n && ferrerDiag[cur_lastbc] !=0) {
				ferrerDiag[ cur_lastbc++ ] = 0;
			}
		}		
	}

	/***
	 *
	 * @param part a partition of b as a vector of integers
	 * @return a string representing the partition
	 */
	public String printPartition(int[] part) {
		if (part==null) return "no solution";
		String s = "";
		for (int i = 0; i < part.length; i++) {
			if (part[i] !=0)
			s+= part[i]+" ";
			else break;
		}
		return s;
	}


	public int nval(int n, int k) {
		   if ( k%2 == 0) return k/2+n-k;
		   return (k-1)/2+n-k;
	}

	/**
	 * Consumes the iterator; call restart to iterate again.
	 */
	public List<int[]> getDecreasingPartitions() {
		ArrayList<int[]> parts = new ArrayList<int[]>();
		while(hasNext())
			parts.add(next());
		Collections.sort(parts, new Comparator<int[]>() {
			@Override
			public int compare(int[] o1, int[] o2) {
				// Orders by part count only; the sort is stable, so generation order holds among
				// equal counts.
				return o2.length-o1.length;
			}
		});
		return parts;
	}

	public List<int[]> getIncreasingPartitions() {
		ArrayList<int[]> parts = new ArrayList<int[]>();
		while(hasNext())
			parts.add(next());
		Collections.sort(parts, new Comparator<int[]>() {
			@Override
			public int compare(int[] o1, int[] o2) {
				return o1.length-o2.length;
			}
		});
		return parts;
	}
	
	public List<int[]> getUnsortedPartitions() {
		LinkedList<int[]> parts = new LinkedList<int[]>();
		while(hasNext())
			parts.add(next());
		return parts;
	}

	/**
	 * Keeps only partitions with exactly n parts, none larger than maxE. The n parameter shadows
	 * the field.
	 */
	public List<int[]> getPartitions(int n, int maxE) {
		List<int[]> parts = getDecreasingPartitions();
		LinkedList<int[]> toRet = new LinkedList<int[]>();
		for (int i = 0; i < parts.size(); i++) {
			if (parts.get(i).length == n) {
				boolean contains = false;
				for (int x = 0; x < parts.get(i).length; x++) {
					if (parts.get(i)[x] > maxE) {
						contains = true;
						break;
					}
				}

				if (!contains)
					toRet.add(parts.get(i));
			}
		}
		return toRet;
	}

	public static void main(String [] args) {
		int n = 41;
		int nbPart=0;
		PartitionsIterator pit = new PartitionsIterator(n);
		List<int[]> parts = pit.getIncreasingPartitions();
		nbPart = parts.size();

		System.out.println("Nb Partitions "+nbPart);
	}

}
