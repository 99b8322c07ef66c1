/*
 * Stand-in for Choco 2's MinDomain variable selector, which no registry serves: the variable not
 * yet instantiated with the fewest values (the first of them on ties). AssignVar hands it on to
 * Choco 4.
 */
package choco.cp.solver.search.integer.varselector;

import choco.cp.solver.CPSolver;
import choco.kernel.solver.search.integer.IntVarSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

public class MinDomain implements IntVarSelector {

	protected final IntDomainVar[] vars;

	public MinDomain(CPSolver s, IntDomainVar[] vars) {
		this.vars = vars;
	}

	public IntDomainVar[] getVars() {
		return vars;
	}

	public IntDomainVar selectIntVar() {
		IntDomainVar best = null;
		for (IntDomainVar x : vars) {
			if (!x.isInstantiated() && (best == null || x.getDomainSize() < best.getDomainSize())) {
				best = x;
			}
		}
		return best;
	}
}
