/*
 * Stand-in for Choco 2's integer expression of the model, which no registry serves: a linear sum
 * of coefficient times variable that Choco.eq turns into a Choco 4 linear equality.
 */
package choco.kernel.model.variables.integer;

public class IntegerExpressionVariable {

	private final IntegerVariable[] vars;
	private final int[] coefs;

	public IntegerExpressionVariable(IntegerVariable[] vars, int[] coefs) {
		this.vars = vars;
		this.coefs = coefs;
	}

	public IntegerVariable[] getVariables() {
		return vars;
	}

	public int[] getCoefs() {
		return coefs;
	}
}
