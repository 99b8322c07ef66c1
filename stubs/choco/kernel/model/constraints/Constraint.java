/*
 * Stand-in for Choco 2's constraint of the model, which no registry serves: it keeps its variables
 * and makes the Choco 4 constraint when CPSolver.read hands the model on to Choco 4.
 */
package choco.kernel.model.constraints;

import choco.kernel.model.variables.integer.IntegerVariable;

import java.util.function.Function;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.variables.IntVar;

public abstract class Constraint {

	protected final IntegerVariable[] vars;

	protected Constraint(IntegerVariable[] vars) {
		this.vars = vars;
	}

	public IntegerVariable[] getVariables() {
		return vars;
	}

	/** The Choco 4 constraint over the Choco 4 variables that var gives for the model's ones. */
	public abstract org.chocosolver.solver.constraints.Constraint make(Model model,
			Function<IntegerVariable, IntVar> var);

	/** The Choco 4 variables of vars. */
	protected static IntVar[] map(IntegerVariable[] vars, Function<IntegerVariable, IntVar> var) {
		IntVar[] res = new IntVar[vars.length];
		for (int i = 0; i < vars.length; i++) {
			res[i] = var.apply(vars[i]);
		}
		return res;
	}
}
