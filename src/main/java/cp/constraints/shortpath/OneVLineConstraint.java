package cp.constraints.shortpath;

import choco.kernel.solver.variables.integer.IntDomainVar;

/**
 * Shortest-path constraint on one row: the blocks of coefficient b that the row needs fit in O_b.
 */
public class OneVLineConstraint extends OneLineConstraint{

	public OneVLineConstraint(IntDomainVar[] P_row, IntDomainVar O_b, int[] row, int b){
		super(P_row, O_b, row, c -> c == b ? 1 : 0);
	}
}
