/*
 * Stand-in for Choco 2's Solution, which no registry serves: it holds a recorded Choco 4
 * solution that CPSolver.restoreSolution puts back.
 */
package choco.kernel.solver;

public class Solution {

	protected final org.chocosolver.solver.Solution solution;

	public Solution(org.chocosolver.solver.Solution solution) {
		this.solution = solution;
	}

	public org.chocosolver.solver.Solution getSolution() {
		return solution;
	}
}
