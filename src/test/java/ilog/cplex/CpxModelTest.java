package ilog.cplex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ilog.concert.IloNumVar;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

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
		CpxObjective obj = (CpxObjective) cplex.addMinimize(IloCplexModeler.staticSum((CpxNumExpr) x, new CpxConstExpr(3)));
		cplex.solve();
		assertEquals(5, cplex.getObjValue(), 1e-9);
		assertEquals(2, cplex.getValues(new IloNumVar[] { x })[0], 1e-9);
		// a constant added later goes to the same offset
		obj.addToExpr(new CpxConstExpr(4));
		cplex.solve();
		assertEquals(9, cplex.getObjValue(), 1e-9);
	}

	@Test
	public void setExprMovesTheConstantIntoBothBoundsAtOnce() throws Exception {
		IloCplex cplex = new IloCplex();
		CpxNumVar x = (CpxNumVar) cplex.numVar(0, 10);
		CpxRange r = new CpxRange(null, 1, x, 2, null);
		// 1 <= x - 5 <= 2 is 6 <= x <= 7, past the old upper bound
		r.setExpr(IloCplexModeler.staticSum(x, new CpxConstExpr(-5)));
		assertEquals(6, r.getLB(), 0);
		assertEquals(7, r.getUB(), 0);
		// 6 <= x*x + 2 <= 7 is 4 <= x*x <= 5
		r.setExpr(IloCplexModeler.staticSum(new CpxQTerm(1, x, x), new CpxConstExpr(2)));
		assertEquals(4, r.getLB(), 0);
		assertEquals(5, r.getUB(), 0);
	}

	@Test
	public void serializingAnInstalledRangeKeepsItsRow() throws Exception {
		IloCplex cplex = new IloCplex();
		IloNumVar x = cplex.numVar(0, 10);
		CpxRange r = (CpxRange) cplex.add(cplex.ge(x, 3));
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(r);
		assertEquals(3, r.getLB(), 0);
		cplex.addMinimize(x);
		cplex.solve();
		assertEquals(3, cplex.getObjValue(), 1e-9);
	}

	@Test
	public void lpMatrixRemovesAllItsRowsAndLeavesTheModelWhenEmpty() throws Exception {
		CpxLPMatrix m = new CpxLPMatrix(null, null);
		m.addRow(0, 1, null, null);
		m.addRow(0, 1, null, null);
		m.removeRows(new int[] { 0, 1 });
		assertEquals(0, m.getNrows());
		IloCplex cplex = new IloCplex();
		cplex.add(m);
		cplex.remove(m);
		assertNull(m.getCplexI());
	}

	@Test
	public void emptyPartsAddNothing() throws Exception {
		IloCplex cplex = new IloCplex();
		IloNumVar x = cplex.numVar(0, 10);
		IloNumVar y = cplex.numVar(0, 1);
		// an empty sum in the middle of x + () + y
		CpxLinkedExpr sum = new CpxLinkedExpr((CpxNumExpr) x);
		sum.add(new CpxLinkedExpr());
		sum.add((CpxNumExpr) y);
		cplex.add(cplex.ge(sum, 4));
		cplex.addMinimize(cplex.sum(new IloNumVar[] { x, y }));
		cplex.solve();
		assertEquals(4, cplex.getObjValue(), 1e-9);
		// an or made for a solver starts with no members
		assertEquals(false, new CpxOr(cplex.getCplexI(), null).iterator().hasNext());
		// a semi-continuous lower bound set before the variable is in a model
		CpxSemiContVar s = new CpxSemiContVar(null, 0, 10, (byte) 'S', null);
		s.setSemiContLB(2);
		assertEquals(2, s.getSemiContLB(), 0);
	}
}
