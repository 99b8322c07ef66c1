package linear.shortestpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cp.models.SPModel;

import org.junit.Test;

/**
 * The linear models, solved through IloCplex. {{1,4},{1,2}} worked out by hand: B* = 4 (row 1:
 * 1 + 3); two matrices would need coefficients {1,3} or {2,2}, but {2,2} cannot give row 1's 1 and
 * {1,3} cannot give row 2's 2; three do, {1,1,2}: row 1 = 1*[1,2] + 1*[2] + 2*[2], row 2 = 1*[1,2] +
 * 1*[2]. So K* = 3.
 */
public class LinearModelTest {

	private static final int[][] I = { { 1, 4 }, { 1, 2 } };

	/**
	 * RelaxationModel that keeps the LP optimum it rounds.
	 */
	private static class Relaxation extends RelaxationModel {
		double lp;

		Relaxation(int[][] I) {
			super(I, 60);
		}

		@Override
		protected int parseAnswer(double ans) {
			lp = ans;
			return super.parseAnswer(ans);
		}
	}

	@Test
	public void mipGivesKStarOfTheMatrixOfMain() {
		// {3,3,3} = 1 + 2, {2,2,2} = 2, {1,1,1} = 1 at B* = 3, and no single matrix does
		assertEquals(2, new LinearModel(new int[][] { { 3, 3, 3 }, { 2, 2, 2 }, { 1, 1, 1 } }, 60).solve());
	}

	@Test
	public void mipGivesKStarWorkedOutByHand() {
		assertEquals(3, new LinearModel(I, 60).solve());
	}

	@Test
	public void relaxationIsTheCeilingOfAnLpBelowKStar() {
		Relaxation relax = new Relaxation(I);
		int bound = relax.solve();
		// a fractional optimum: the variables are continuous
		assertTrue(relax.lp < 3 - 0.01);
		assertEquals((int) Math.ceil(relax.lp - 0.001), bound);
		assertTrue(bound <= 3);
	}

	@Test
	public void hybridSearchStartsFromTheRelaxation() {
		SPModel hybrid = new SPModel(I, 60);
		hybrid.setHybrid();
		assertEquals(3, hybrid.solve());
		// the CP model alone starts from K = 2 here
		assertEquals(3, hybrid.getLb());
	}
}
