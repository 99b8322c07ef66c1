/*
 * Stand-in for Choco 2's DecreasingDomain value order, which no registry serves: the largest
 * value first. AssignVar hands it on to Choco 4.
 */
package choco.cp.solver.search.integer.valiterator;

import choco.kernel.solver.search.integer.ValSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

public class DecreasingDomain implements ValSelector {

	public int getBestVal(IntDomainVar x) {
		return x.getSup();
	}
}
