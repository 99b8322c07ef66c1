/*
 * Stand-in for Choco 2's ImpactBasedBranching goal, which no registry serves. It hands on to
 * Choco 4's impact-based search over all the variables of the solver.
 */
package choco.cp.solver.search.integer.branching;

import choco.cp.solver.CPSolver;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solver;
import choco.kernel.solver.search.Goal;
import choco.kernel.solver.variables.integer.IntDomainVar;

import org.chocosolver.solver.search.strategy.selectors.variables.ImpactBased;
import org.chocosolver.solver.search.strategy.strategy.AbstractStrategy;
import org.chocosolver.solver.variables.IntVar;

public class ImpactBasedBranching extends Goal {

	protected final CPSolver solver;
	protected final ImpactBased strategy;

	public ImpactBasedBranching(Solver solver) {
		this.solver = (CPSolver) solver;
		IntVar[] vars = this.solver.getIntVars().stream().map(IntDomainVar::getIntVar).toArray(IntVar[]::new);
		strategy = new ImpactBased(vars, 2, 3, 10, 0, false);
	}

	/** The impact strategy is this goal itself. */
	public ImpactBasedBranching getImpactStrategy() {
		return this;
	}

	/**
	 * false when propagation at the root fails. Choco 4 computes the impacts itself when the search
	 * starts, so the limit is not passed on.
	 */
	public boolean initImpacts(int limit) {
		try {
			solver.propagate();
			return true;
		} catch (ContradictionException e) {
			return false;
		}
	}

	@Override
	public AbstractStrategy<IntVar> getStrategy() {
		return strategy;
	}
}
