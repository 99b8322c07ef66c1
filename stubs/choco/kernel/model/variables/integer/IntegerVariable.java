/*
 * Stand-in for Choco 2's integer variable of the model, which no registry serves: a name and
 * bounds; CPSolver.read makes a Choco 4 IntVar of it (bounds only for "cp:bound", else the values).
 */
package choco.kernel.model.variables.integer;

public class IntegerVariable extends IntegerExpressionVariable {

	private final String name;
	private final int lb, ub;
	private final boolean bound;

	public IntegerVariable(String name, int lb, int ub, boolean bound) {
		super(null, null);
		this.name = name;
		this.lb = lb;
		this.ub = ub;
		this.bound = bound;
	}

	@Override
	public IntegerVariable[] getVariables() {
		return new IntegerVariable[] { this };
	}

	@Override
	public int[] getCoefs() {
		return new int[] { 1 };
	}

	public String getName() {
		return name;
	}

	public int getLowB() {
		return lb;
	}

	public int getUppB() {
		return ub;
	}

	/** true for a domain of bounds only ("cp:bound"), false for the enumerated values. */
	public boolean isBound() {
		return bound;
	}

	@Override
	public String toString() {
		return name;
	}
}
