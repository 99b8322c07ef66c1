package cp.constraints.shortpath;

import caching.SubsetsumStore;

import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.Arrays;

import org.chocosolver.solver.Model;
import org.junit.Assert;
import org.junit.Test;

/**
 * The filtering rule of the line constraints, on the row {3,1,3} and the row {2,0,2}.
 */
public class LineConstraintTest {

	private Model model = new Model();

	private IntDomainVar[] cells(int[] row){
		IntDomainVar zero = new IntDomainVar(model.intVar(0));
		IntDomainVar[] P = new IntDomainVar[row.length];
		for (int j = 0; j < row.length; j++) {
			P[j] = row[j] == 0 ? zero : new IntDomainVar(model.intVar("P"+j, 0, SubsetsumStore.getNbPart(row[j])-1));
		}
		return P;
	}

	private IntDomainVar bound(int sup){
		return new IntDomainVar(model.intVar("bound", 0, sup));
	}

	// the index of the partition of v with these parts
	private static int part(int v, int... parts){
		for (int p = 0; p < SubsetsumStore.getNbPart(v); p++) {
			int[] q = SubsetsumStore.getPart(v, p).clone();
			Arrays.sort(q);
			if (Arrays.equals(q, parts)) return p;
		}
		throw new IllegalArgumentException();
	}

	@Test
	public void boundRisesToShortestPath() throws ContradictionException {
		int[] row = {3, 1, 3};
		IntDomainVar K = bound(20), B = bound(20), O1 = bound(20), O2 = bound(20);
		IntDomainVar[] P = cells(row);
		new OneLineConstraint(P, K, row).propagate();
		new BLineConstraint(P, B, row).propagate();
		new OneVLineConstraint(P, O1, row, 1).propagate();
		new OneVLineConstraint(P, O2, row, 2).propagate();
		Assert.assertEquals(3, K.getInf());
		Assert.assertEquals(5, B.getInf());
		Assert.assertEquals(1, O1.getInf());
		Assert.assertEquals(0, O2.getInf());

		// a zero cell takes the empty partition, so the blocks start again after it
		int[] gap = {2, 0, 2};
		IntDomainVar K2 = bound(20);
		new OneLineConstraint(cells(gap), K2, gap).propagate();
		Assert.assertEquals(2, K2.getInf());
	}

	@Test
	public void partitionThatCannotFitIsRemoved() throws ContradictionException {
		int[] row = {3, 1, 3};
		IntDomainVar[] P = cells(row);
		// 1+1+1 first needs 3 blocks of 1 and the last 3 one more
		new OneLineConstraint(P, bound(3), row).propagate();
		Assert.assertFalse(P[0].canBeInstantiatedTo(part(3, 1, 1, 1)));
		Assert.assertTrue(P[0].canBeInstantiatedTo(part(3, 3)));
		Assert.assertTrue(P[0].canBeInstantiatedTo(part(3, 1, 2)));

		// 3 first needs at least 3 + 1 + 2 in weights
		P = cells(row);
		new BLineConstraint(P, bound(5), row).propagate();
		Assert.assertFalse(P[0].canBeInstantiatedTo(part(3, 3)));
		Assert.assertTrue(P[0].canBeInstantiatedTo(part(3, 1, 1, 1)));
		Assert.assertTrue(P[2].canBeInstantiatedTo(part(3, 1, 2)));

		// 1+1+1 anywhere needs three blocks of 1
		P = cells(row);
		new OneVLineConstraint(P, bound(2), row, 1).propagate();
		Assert.assertFalse(P[2].canBeInstantiatedTo(part(3, 1, 1, 1)));
		Assert.assertTrue(P[2].canBeInstantiatedTo(part(3, 1, 2)));

		try {
			new OneLineConstraint(cells(row), bound(2), row).propagate();
			Assert.fail("no path fits in K = 2");
		} catch (ContradictionException e) {
			// expected
		}
	}
}
