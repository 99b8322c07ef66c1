package cp.search;

import choco.cp.solver.CPSolver;
import choco.cp.solver.search.integer.branching.AssignVar;
import choco.cp.solver.search.integer.valiterator.IncreasingDomain;
import choco.kernel.solver.search.integer.IntVarSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

/**
 * Assigns the partition variables, rows in the order of Psvar and each row from left to right,
 * trying every value in increasing order, so the search stays complete. The O variables are
 * assigned by the goal before this one; s, I and O are not needed here.
 */
public class IBTAssignVar extends AssignVar{

	public IBTAssignVar(CPSolver s, IntDomainVar[][] Psvar, int[][] I, IntDomainVar[] O){
		super(new RowOrder(Psvar), new IncreasingDomain());
	}
	
	// the first variable not yet instantiated, rows first
	static class RowOrder implements IntVarSelector{

		protected IntDomainVar[] vars;

		RowOrder(IntDomainVar[][] Psvar){
			int k = 0;
			for (IntDomainVar[] r : Psvar) {
				k += r.length;
			}
			vars = new IntDomainVar[k];
			k = 0;
			for (IntDomainVar[] r : Psvar) {
				System.arraycopy(r, 0, vars, k, r.length);
				k += r.length;
			}
		}

		public IntDomainVar[] getVars(){
			return vars;
		}

		public IntDomainVar selectIntVar(){
			for (IntDomainVar x : vars) {
				if (!x.isInstantiated()) {
					return x;
				}
			}
			return null;
		}
	}
}
