/*
 * Orders row indices by tnmuRowComplexity, highest first when reverse is false and lowest first
 * when it is true.
 */
package utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class Utils {
	public static List<Integer> getOrdering(int[][] I, boolean reverse){
		List<int[]> tuples=new ArrayList<int[]>();
		for(int i=0;i<I.length;i++){
			tuples.add(new int[]{i,new Decomp().tnmuRowComplexity(I,i)});
		}
		// The sort is stable, so equal rows keep ascending index order, which the non-reversed
		// walk then outputs in descending index order.
		Collections.sort(tuples,new Comparator<int[]>(){
			// swith o1 and o2 for high first
			public int compare(int[] o1, int[] o2) {
				return o1[1]-o2[1];
			}
			
		});
		List<Integer> sorted=new LinkedList<Integer>();
		for(int i=0;i<tuples.size();i++){
			if(!reverse) sorted.add(tuples.get(tuples.size()-1-i)[0]);
			else sorted.add(tuples.get(i)[0]);
		}
		return sorted;
	}
}
