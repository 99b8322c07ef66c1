/*
 * Weights 3 and 5 reach only the sums 0, 3, 5 and 8, so knapsack gives null for 4 and a constraint
 * for 8.
 */
package cp.constraints;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import choco.Choco;
import choco.kernel.model.variables.integer.IntegerVariable;

import org.junit.Test;

public class BinaryKnapsackTest {

	@Test
	public void noConstraintForAnUnreachableValue() {
		IntegerVariable[] vars = Choco.makeIntVarArray("x", 2, 0, 1);
		BinaryKnapsack ks = new BinaryKnapsack();
		assertNull(ks.knapsack(vars, 4, new int[] { 3, 5 }));
		assertNotNull(ks.knapsack(vars, 8, new int[] { 3, 5 }));
	}
}
