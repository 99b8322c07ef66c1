/*
 * Stand-in for Choco 2's AssignVar goal, which no registry serves. It hands on to a Choco 4
 * strategy: the variable that the selector picks, x = getBestVal(x) first and x != that value on
 * backtrack, so every value is tried.
 */
package choco.cp.solver.search.integer.branching;

import choco.kernel.solver.search.Goal;
import choco.kernel.solver.search.integer.IntVarSelector;
import choco.kernel.solver.search.integer.ValSelector;
import choco.kernel.solver.variables.integer.IntDomainVar;

import org.chocosolver.solver.search.strategy.Search;
import org.chocosolver.solver.search.strategy.strategy.AbstractStrategy;
import org.chocosolver.solver.variables.IntVar;

public class AssignVar extends Goal {

	protected final IntVarSelector varSelector;
	protected final ValSelector valSelector;

	// the variable the selector picked last, whose value Choco 4 asks for next
	private IntDomainVar current;

	public AssignVar(IntVarSelector varSelector, ValSelector valSelector) {
		this.varSelector = varSelector;
		this.valSelector = valSelector;
	}

	@Override
	public AbstractStrategy<IntVar> getStrategy() {
		IntDomainVar[] xs = varSelector.getVars();
		IntVar[] vars = new IntVar[xs.length];
		for (int i = 0; i < xs.length; i++) {
			vars[i] = xs[i].getIntVar();
		}
		return Search.intVarSearch(vs -> {
			current = varSelector.selectIntVar();
			return current == null ? null : current.getIntVar();
		}, v -> valSelector.getBestVal(current), vars);
	}
}
