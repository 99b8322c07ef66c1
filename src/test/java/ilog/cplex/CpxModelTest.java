package ilog.cplex;

import static org.junit.Assert.assertEquals;

import ilog.concert.IloNumVar;

import org.junit.Test;

/**
 * Rules of the Cpx classes that the linear models rest on, through IloCplex as LinearModel uses it.
 */
public class CpxModelTest {

	private static double coef(CpxLinearExpr e, IloNumVar var) {
		return e.getValues()[e.find((CpxNumVar) var)];
	}

	@Test
	public void rangeFoldsTheConstantIntoItsFiniteBounds() throws Exception {
		IloCplex cplex = new IloCplex();
		IloNumVar x = cplex.numVar(0, 10);
		CpxNumExpr xPlus1 = IloCplexModeler.staticSum((CpxNumExpr) x, new CpxConstExpr(1));
		// 2 <= x + 1 <= 5 is 1 <= x <= 4; an infinite side stays infinite
		CpxRange both = (CpxRange) cplex.add(new CpxRange(null, 2, xPlus1, 5, null));
		CpxRange upper = (CpxRange) cplex.add(cplex.le(xPlus1, 5));
		assertEquals(1, both.getLB(), 0);
		assertEquals(4, both.getUB(), 0);
		assertEquals(-Double.MAX_VALUE, upper.getLB(), 0);
		cplex.addMinimize(x);
		cplex.solve();
		assertEquals(1, cplex.getObjValue(), 1e-9);
	}

	@Test
	public void rowMergesRepeatedVariablesAndNegatesTheRightSide() throws Exception {
		IloCplex cplex = new IloCplex();
		IloNumVar[] v = cplex.numVarArray(3, 0, 10);
		// x + y + x >= z, installed as 2x + y - z >= 0
		CpxRange r = (CpxRange) cplex.addGe(cplex.sum(new IloNumVar[] { v[0], v[1], v[0] }), v[2]);
		CpxLinearExpr row = (CpxLinearExpr) r.getExpr();
		assertEquals(3, row.getNum());
		assertEquals(2, coef(row, v[0]), 0);
		assertEquals(1, coef(row, v[1]), 0);
		assertEquals(-1, coef(row, v[2]), 0);
		assertEquals(0, r.getLB(), 0);
	}

	@Test
	public void objectiveConstantIsCarriedByAFixedVariable() throws Exception {
		IloCplex cplex = new IloCplex();
		IloNumVar x = cplex.numVar(2, 10);
		cplex.addMinimize(IloCplexModeler.staticSum((CpxNumExpr) x, new CpxConstExpr(3)));
		cplex.solve();
		assertEquals(5, cplex.getObjValue(), 1e-9);
		assertEquals(2, cplex.getValues(new IloNumVar[] { x })[0], 1e-9);
	}
}
