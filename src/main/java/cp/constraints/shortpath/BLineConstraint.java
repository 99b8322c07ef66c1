package cp.constraints.shortpath;

import choco.kernel.solver.variables.integer.IntDomainVar;

/**
 * Shortest-path constraint on one row: the weight sum b * blocks_b that the row needs fits in B.
 */
public class BLineConstraint extends OneLineConstraint{

	public BLineConstraint(IntDomainVar[] P_row, IntDomainVar B, int[] row){
		super(P_row, B, row, c -> c);
	}
}
