/*
 * Variant of SPModel in which each row gets one time-window shortest-path constraint linking its
 * partitions to both K and B, replacing the separate K and B line constraints, while the per-value
 * count constraints stay.
 */
package cp.models;

import cp.constraints.shortpath.OneVLineConstraint;
import cp.constraints.shortpath.timeWindows.constraints.SPTWConstraint;

/**
 * Model based on timewindow shortest-path constraint
 *
 */

public class SPWModel extends SPModel{
	
	public SPWModel(int[][] I1, int timelimit){
		super(I1, timelimit);
	}

	@Override
	protected void addLineConstraints(){
		for (int i = 0; i < m; i++) {
			s.post(new SPTWConstraint(s.getVar(P[i]),s.getVar(K),s.getVar(optB),I[i]));
			for (int b = 1; b <= max_elem ; b++) {
			    s.post(new OneVLineConstraint(s.getVar(P[i]), s.getVar(O[b-1]), I[i], b));
			}
		}
	}

}
