package cp.models;

import org.junit.Assert;
import org.junit.Test;

/**
 * The shortest-path models on {{4,1,4},{4,5,1}}, worked out by hand: B* = 7 and K* = 4
 * (coefficients 1,1,2,3); with B = 8 three matrices do (coefficients 1,3,4), so the least
 * B + 5*K is 8 + 5*3 = 23.
 */
public class SPModelTest {

	private static final int[][] I = {{4, 1, 4}, {4, 5, 1}};

	@Test
	public void solveGivesMinimumKAtMinimumB() {
		SPModel sp = new SPModel(I, 60);
		Assert.assertEquals(4, sp.solve());
		Assert.assertEquals(7, sp.getValueOfB());
	}

	@Test
	public void upperboundWithShortestPathIsAFeasibleK() {
		SPModel sp = new SPModel(I, 60);
		sp.init();
		sp.buildModelK();
		// upperbound_with_shortestpath checks the solution it returns
		Assert.assertTrue(sp.upperbound_with_shortestpath() >= 4);
	}

	@Test
	public void sptSolveGivesMinimumOfBPlusTK() {
		SPTModel spt = new SPTModel(I, 5, 60);
		Assert.assertEquals(23, spt.solve());
		Assert.assertEquals(3, spt.getValueOfK());
	}

	@Test
	public void boundingSearchGivesTheSameOptimum() throws InterruptedException {
		SPTModel spt = new SPTModel(I, 5, 60);
		spt.init();
		spt.buildModelK();
		Assert.assertEquals(23, spt.boundingSearch());
		// out of time before any solution: a limit of 0 s counts as reached only once its
		// millisecond is past, so let it pass before the search starts
		spt = new SPTModel(I, 5, 0);
		spt.init();
		spt.buildModelK();
		Thread.sleep(2);
		Assert.assertEquals(-1, spt.boundingSearch());
	}
}
