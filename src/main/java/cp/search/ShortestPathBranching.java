package cp.search;

import choco.kernel.solver.search.integer.ValSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

import cp.constraints.shortpath.OneLineConstraint;

/**
 * Value choice for the partition variables of a row: the partition that lies on the current
 * shortest path of the row's line constraint.
 */
public class ShortestPathBranching implements ValSelector{

	protected IntDomainVar[] P_row;
	protected OneLineConstraint ct;
	
	public ShortestPathBranching(IntDomainVar[] P_row, OneLineConstraint ct){
		this.P_row = P_row;
		this.ct = ct;
	}
	
	public int getBestVal(IntDomainVar x){
		int j = 0;
		while (P_row[j] != x) {
			j++;
		}
		return ct.getShortestPath()[j];
	}
}
