package cp.constraints;

import choco.Choco;
import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerVariable;

public class BinaryKnapsack {

	/**
	 * The constraint sum of weights[x]*vars[x] = value over 0/1 variables, or null when no subset
	 * of the weights sums to value.
	 */
	public Constraint knapsack(IntegerVariable[] vars, int value, int[] weights) {
		// reach[s] tells whether some subset of the weights sums to s
		boolean[] reach = new boolean[value + 1];
		reach[0] = true;
		for (int w : weights) {
			for (int s = value; s >= w; s--) {
				reach[s] |= reach[s - w];
			}
		}
		if (!reach[value]) {
			return null;
		}
		return Choco.eq(Choco.scalar(vars, weights), value);
	}
}
