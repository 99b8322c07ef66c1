/*
 * Inserts four labels into a TreeSet in reverse array order, then prints the set size, whether the
 * first two labels are equal, the size again, and each stored label in sorted order.
 */
package cp.constraints.shortpath.timeWindows.tests;

import cp.constraints.shortpath.timeWindows.Label;

import java.util.Iterator;
import java.util.TreeSet;

public class TreeSetTest {

	public static void main(String[] args) {
		Label[] ls = new Label[] {new Label(new int[2], new int[2], 1, 1), 
								  new Label(new int[] {1, 4}, new int[2], 1, 1), 
								  new Label(new int[2], new int[2], 2, 1), 
								  new Label(new int[2], new int[2], 3, 2)};
		
		// No comparator is given, so Label's natural ordering decides order, and labels that
		// compare as zero are stored once.
		TreeSet<Label> ts = new TreeSet<Label>();
		for(int i = ls.length-1; i>=0 ;i--)
			ts.add(ls[i]);
		
		System.out.println("Size: " + ts.size());
		System.out.println(ls[0].equals(ls[1]));
		System.out.println("Size: " + ts.size());
		
		Iterator<Label> itr = ts.iterator();
		while(itr.hasNext())
			System.out.println(itr.next().toString());
		
		
	}
}
