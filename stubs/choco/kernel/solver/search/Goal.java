/*
 * Stand-in for the goal (branching) type of Choco 2's solver, which no registry serves: a goal
 * gives the Choco 4 search strategy that CPSolver chains with the other goals.
 */
package choco.kernel.solver.search;

import org.chocosolver.solver.search.strategy.strategy.AbstractStrategy;
import org.chocosolver.solver.variables.IntVar;

public abstract class Goal {

	/** The Choco 4 strategy of this goal, made when the solver generates its search strategy. */
	public abstract AbstractStrategy<IntVar> getStrategy();
}
