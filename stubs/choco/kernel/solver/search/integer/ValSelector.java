/*
 * Stand-in for Choco 2's value selector of a branching, which no registry serves. The branching
 * tries x = getBestVal(x) first and, on backtrack, removes that value and asks again (AssignVar
 * hands it on to Choco 4).
 */
package choco.kernel.solver.search.integer;

import choco.kernel.solver.variables.integer.IntDomainVar;

public interface ValSelector {

	int getBestVal(IntDomainVar x);
}
