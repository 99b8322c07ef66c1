/*
 * Stand-in for Choco 2's solver constraint, which no registry serves. A constraint filters the
 * domains of its IntDomainVars in propagate(); CPSolver.post hands it to Choco 4 as a propagator
 * that calls propagate() on posting and on every change of one of its variables.
 */
package choco.kernel.solver.constraints;

import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.variables.integer.IntDomainVar;

public abstract class SConstraint {

	protected final IntDomainVar[] vars;

	protected SConstraint(IntDomainVar... vars) {
		this.vars = vars;
	}

	public IntDomainVar[] getVars() {
		return vars;
	}

	/** Removes the values that no solution can take, or throws when none is left. */
	public abstract void propagate() throws ContradictionException;
}
