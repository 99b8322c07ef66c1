/*
 * Stand-in for Choco 2's variable selector of a branching, which no registry serves; AssignVar
 * hands the branching on to Choco 4.
 */
package choco.kernel.solver.search.integer;

import choco.kernel.solver.variables.integer.IntDomainVar;

public interface IntVarSelector {

	/** The variables the branching assigns. */
	IntDomainVar[] getVars();

	/** The next variable to branch on, or null when all are instantiated. */
	IntDomainVar selectIntVar();
}
