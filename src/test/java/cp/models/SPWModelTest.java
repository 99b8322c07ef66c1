package cp.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SPWModelTest {

	@Test
	public void fewestMatricesAtMinimumB() {
		// B* = 4 (row 2 4). Two matrices of weight sum 4 have weights 1,3 (cannot make the 2 of
		// row 2 4) or 2,2 (cannot make the 3 of row 3 1); weights 2,1,1 make 2 4 from {2} {2,1,1}
		// and 3 1 from {2,1} {1}, so K* = 3
		assertEquals(3, new SPWModel(new int[][] { { 2, 4 }, { 3, 1 } }, 60).solve());
	}
}
