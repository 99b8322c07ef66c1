/*
 * Stand-in for Choco 2's static factory of model variables and constraints, which no registry
 * serves. Linear equalities and regular constraints become Choco 4 constraints in CPSolver.read.
 */
package choco;

import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerExpressionVariable;
import choco.kernel.model.variables.integer.IntegerVariable;

import java.util.Arrays;
import java.util.function.Function;

import org.chocosolver.solver.Model;
import org.chocosolver.solver.constraints.nary.automata.FA.FiniteAutomaton;
import org.chocosolver.solver.variables.IntVar;

public class Choco {

	public static IntegerVariable makeIntVar(String name, int lb, int ub) {
		return new IntegerVariable(name, lb, ub, false);
	}

	/** option "cp:bound" keeps only the bounds of the domain, any other the values. */
	public static IntegerVariable makeIntVar(String name, int lb, int ub, String option) {
		return new IntegerVariable(name, lb, ub, "cp:bound".equals(option));
	}

	public static IntegerVariable[] makeIntVarArray(String name, int n, int lb, int ub) {
		IntegerVariable[] vars = new IntegerVariable[n];
		for (int i = 0; i < n; i++) {
			vars[i] = makeIntVar(name + "_" + i, lb, ub);
		}
		return vars;
	}

	public static IntegerVariable constant(String name, int v) {
		return makeIntVar(name, v, v);
	}

	public static IntegerExpressionVariable scalar(IntegerVariable[] vars, int[] coefs) {
		return new IntegerExpressionVariable(vars, coefs);
	}

	public static IntegerExpressionVariable sum(IntegerVariable... vars) {
		int[] coefs = new int[vars.length];
		Arrays.fill(coefs, 1);
		return new IntegerExpressionVariable(vars, coefs);
	}

	public static IntegerExpressionVariable plus(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return combine(a, 1, b, 1);
	}

	public static IntegerExpressionVariable mult(int c, IntegerVariable v) {
		return new IntegerExpressionVariable(new IntegerVariable[] { v }, new int[] { c });
	}

	/** a = b, over variables or linear expressions. */
	public static Constraint eq(IntegerExpressionVariable a, IntegerExpressionVariable b) {
		return linear(combine(a, 1, b, -1), 0);
	}

	/** a = c. */
	public static Constraint eq(IntegerExpressionVariable a, int c) {
		return linear(a, c);
	}

	/** The sequence of values of vars is a word of regex (Choco 4 regular over a FiniteAutomaton). */
	public static Constraint regular(String regex, IntegerVariable[] vars) {
		return new Constraint(vars) {
			@Override
			public org.chocosolver.solver.constraints.Constraint make(Model model,
					Function<IntegerVariable, IntVar> var) {
				return model.regular(map(vars, var), new FiniteAutomaton(regex));
			}
		};
	}

	// ca * a + cb * b
	private static IntegerExpressionVariable combine(IntegerExpressionVariable a, int ca,
			IntegerExpressionVariable b, int cb) {
		IntegerVariable[] va = a.getVariables(), vb = b.getVariables();
		int[] pa = a.getCoefs(), pb = b.getCoefs();
		IntegerVariable[] vars = new IntegerVariable[va.length + vb.length];
		int[] coefs = new int[vars.length];
		for (int i = 0; i < va.length; i++) {
			vars[i] = va[i];
			coefs[i] = ca * pa[i];
		}
		for (int i = 0; i < vb.length; i++) {
			vars[va.length + i] = vb[i];
			coefs[va.length + i] = cb * pb[i];
		}
		return new IntegerExpressionVariable(vars, coefs);
	}

	// sum of the terms of e = c
	private static Constraint linear(IntegerExpressionVariable e, int c) {
		int[] coefs = e.getCoefs();
		return new Constraint(e.getVariables()) {
			@Override
			public org.chocosolver.solver.constraints.Constraint make(Model model,
					Function<IntegerVariable, IntVar> var) {
				return model.scalar(map(vars, var), coefs, "=", c);
			}
		};
	}
}
