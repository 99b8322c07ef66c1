/*
 * Stand-in for Choco 2's CPModel, which no registry serves: it keeps the declared variables and
 * constraints; CPSolver.read makes one Choco 4 model of them.
 */
package choco.cp.model;

import choco.kernel.model.Model;
import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerVariable;

import java.util.ArrayList;
import java.util.List;

public class CPModel implements Model {

	protected final List<IntegerVariable> vars = new ArrayList<>();
	protected final List<Constraint> constraints = new ArrayList<>();

	public void addVariable(IntegerVariable v) {
		vars.add(v);
	}

	/** The domain kind stays the one given at Choco.makeIntVar ("cp:enum" unless "cp:bound"). */
	public void addVariables(String option, IntegerVariable... vs) {
		for (IntegerVariable v : vs) {
			vars.add(v);
		}
	}

	public void addConstraint(Constraint c) {
		constraints.add(c);
	}

	public void addConstraints(Constraint... cs) {
		for (Constraint c : cs) {
			constraints.add(c);
		}
	}

	public List<IntegerVariable> getVariables() {
		return vars;
	}

	public List<Constraint> getConstraints() {
		return constraints;
	}
}
