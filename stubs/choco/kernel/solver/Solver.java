/*
 * Stand-in for Choco 2's Solver interface, which no registry serves; CPSolver implements it and
 * hands the solving on to Choco 4.
 */
package choco.kernel.solver;

import choco.kernel.model.Model;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.search.Goal;
import choco.kernel.solver.variables.integer.IntDomainVar;

public interface Solver {

	void read(Model m);

	IntDomainVar getVar(IntegerVariable v);

	void attachGoal(Goal g);

	void setFirstSolution(boolean first);

	void generateSearchStrategy();

	void setTimeLimit(int ms);

	void launch();

	Boolean isFeasible();

	void printRuntimeSatistics();
}
