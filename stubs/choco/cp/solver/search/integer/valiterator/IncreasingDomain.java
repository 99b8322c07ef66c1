/*
 * Stand-in for Choco 2's IncreasingDomain value order, which no registry serves: the smallest
 * value first. AssignVar hands it on to Choco 4.
 */
package choco.cp.solver.search.integer.valiterator;

import choco.kernel.solver.search.integer.ValSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

public class IncreasingDomain implements ValSelector {

	public int getBestVal(IntDomainVar x) {
		return x.getInf();
	}
}
