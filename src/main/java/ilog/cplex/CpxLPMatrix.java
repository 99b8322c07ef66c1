package ilog.cplex;

import ilog.concert.IloColumn;
import ilog.concert.IloColumnArray;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloLPMatrix;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarType;
import ilog.concert.IloRange;

/** 
 * Implements IloLPMatrix using Cplex. CpxLPMatrix keeps an array of rows
 * (CpxRange) and an array of columns (CpxNumVar). When the matrix is not
 * installed, the non-zeros are kept in the expressions of the rows; when it
 * is installed, they are read from and written to Cplex.
 * @see ilog.concert.IloLPMatrix
 */

public class CpxLPMatrix extends CpxSubVar implements IloLPMatrix {

	private static final long serialVersionUID = 9036394565595114654L;
	int _nvars; // # of columns
	CpxNumVar[] _var = new CpxNumVar[128];

	int _nrows; // # of rows
	CpxRange[] _row = new CpxRange[128];

	// ------------------------------------------------------------
	// IloCopyable Methods
	// ------------------------------------------------------------
	/**
	 * Copy this object with the modeler of the copy manager, keeping the
	 * order of the rows.
	 * @see ilog.concert.IloCopyable
	 * @see ilog.concert.IloCopyManager
	 */
	public IloCopyable makeCopy(IloCopyManager cm) throws IloException {
		// Rows are copied in order, so row positions match. Columns come in through the rows'
		// expressions.
		if (cm.getModeler() instanceof IloMPModeler) {
			IloMPModeler mdlr = (IloMPModeler) cm.getModeler();
			IloLPMatrix lp = mdlr.LPMatrix(this.getName());
			IloRange[] range = new IloRange[_nrows];
			for (int i = 0; i < _nrows; i++) {
				range[i] = (IloRange) cm.getCopy(_row[i]);
			}
			lp.addRows(range);
			return lp;
		}
		// Copying is supported only into an IloMPModeler.
		throw new UnsupportedOperationException();
	}

	// ------------------------------------------------------------
	// Mechanism for CPLEX Uninstall
	// ------------------------------------------------------------
	void end() throws IloException {
		// Rows are ended only when the matrix is installed.
		if (isInstalledExt() && _nrows > 0) {
			CpxRange.end(_row, _nrows);
		}
		super.end();
	}

	void uninstallCon() throws IloException {
		if (isInstalledExt()) {
			CpxRange.uninstallRows(_row, _nrows);
			setCplexI(null);
		}
	}

	void installCon(CplexI cpx) throws IloException {
		cpx.checkCplexI(this);
		// Already installed, so nothing is done again.
		if (isInstalledExt()) {
			return;
		}
		// Rows are installed first, and then the columns are registered with Cplex.
		for (int i = 0; i < _nrows; i++) {
			_row[i].installCon(cpx);
		}
		cpx.useVars(_var, 0, _nvars, false);
		setCplexI(cpx);
	}

	// ------------------------------------------------------------
	// Methods that deal with LPMatrix as Variable
	// (unimplemented for the moment)
	// ------------------------------------------------------------
	void installVar(IloCplexModeler mdlr) throws IloException {
		System.err.println("not implemented");
	}

	void uninstallVar(IloCplexModeler mdlr) throws IloException {
		System.err.println("not implemented");
	}

	void removeVars(CplexIndex ndx) {
		int n = 0;
		for (int j = 0; j < _nvars; j++) {
			// Compares by reference and keeps the order of the remaining columns.
			if (_var[j]._varIndex != ndx) {
				_var[n++] = _var[j];
			}
		}
		_nvars = n;
	}

	// ------------------------------------------------------------
	// IloLPMatrix Methods
	// ------------------------------------------------------------
	public int getNcols() throws IloException {
		return _nvars;
	}

	public int getNrows() throws IloException {
		return _nrows;
	}

	/**
	 * @return the number of non-zeros of the LPMatrix
	 */
	public int getNNZs() throws IloException {
		int nnz = 0;
		if (isInstalledExt()) {
			// Flags, by Cplex row index, the rows that belong to this matrix, so only their
			// non-zeros are counted.
			int[] rowlist = new int[getCplexI()._getNrows()];
			for (int i = 0; i < _nrows; i++) {
				rowlist[_row[i].getIndex().getIndex()] = 1;
			}
			nnz = getCplexI().getNNZs(rowlist);
		} else {
			for (int i = 0; i < _nrows; i++) {
				// When not installed, the count is the number of terms in each row's expression.
				nnz += ((CpxLinearExpr) (_row[i].getCpxExpr())).getNum();
			}
		}
		return nnz;
	}

	void getCols(
		int[] varlist,
		int offset,
		int count,
		int[] spos,
		int[] epos,
		int[][] rowlist,
		double[][] vallist)
		throws IloException {
		if (isInstalledExt()) {
			int last = offset + count;
			int col, nrows = getCplexI().getNcols();
			int minndx = nrows, maxndx = 0;
			int[] cndxlist = new int[varlist.length];

			// first we need to find all the indices
			for (int i = offset; i < last; i++) {
				col = _var[varlist[i]].getVarIndexValue();
				cndxlist[i] = col;
				if (minndx > col) {
					minndx = col;
				}
				if (maxndx < col) {
					maxndx = col;
				}
			}

			// One slot per column from minndx to maxndx plus a closing slot, so cpos[c - minndx +
			// 1] always exists as the end of column c. For example, columns 4 and 7 give 7 - 4 + 2
			// = 5 slots.
			int[] cpos = new int[maxndx - minndx + 1 + 1];
			getCplexI().getColumns(minndx, maxndx, cpos, rowlist, vallist);

			// map real Cplex index to array index
			nrows = getCplexI().getNrows();
			// Maps a Cplex row index to the row's position in this matrix. Rows of the Cplex
			// problem that are not part of this matrix stay -1 and are dropped below.
			int[] map = new int[nrows];
			for (int i = 0; i < nrows; i++) {
				map[i] = -1;
			}
			for (int i = 0; i < _nrows; i++) {
				map[_row[i].getIndexValue()] = i;
			}

			// size per var
			for (int i = offset; i < last; i++) {
				int ii = 0;
				col = cndxlist[i];
				int colstart = cpos[col - minndx];
				int colend = cpos[col - minndx + 1];
				// Compacts each column in place within its own slice. The write position colstart
				// + ii never passes the read position j, so no unread entry is overwritten.
				// Entries past epos are left as they were.
				for (int j = colstart; j < colend; j++) {
					int rr = map[rowlist[0][j]];
					if (rr >= 0) {
						rowlist[0][colstart + ii] = rr;
						vallist[0][colstart + ii] = vallist[0][j];
						ii++;
					}
				}
				spos[i - offset] = colstart;
				epos[i - offset] = colstart + ii;
			}
		} else {
			getColumnsExt(varlist, offset, count, spos, epos, rowlist, vallist);
		} // if installedExt
	}

	/**
	 * private class used by getColumnsExt
	 */
	private class NonZero {
		NonZero _prev;
		int _row;
		double _val;

		NonZero(NonZero prev, int row, double val) {
			_prev = prev;
			_row = row;
			_val = val;
		}
	}

	/**
	 * private method used by getCols, never called if Cplex installed
	 */
	private void getColumnsExt(
		int[] varlist,
		int offset,
		int count,
		int[] spos,
		int[] epos,
		int[][] rowlist,
		double[][] vallist)
		throws IloException {
		int last = offset + count;

		// mark the set of variables we want
		NonZero[] mat = new NonZero[last];
		for (int i = offset; i < last; i++) {
			_var[varlist[i]].mark(i);
		}

		try {
			// fill a matrix with NonZero pointers (by column order)
			CpxNumVar v;
			int size = 0;
			int k;
			for (int i = 0; i < _nrows; i++) {
				CpxLinearExpr e = (CpxLinearExpr) (_row[i].getCpxExpr());
				CpxLinearExpr.LinIterator it = new CpxLinearExpr.LinIterator(e);
				while (it.hasNext()) {
					v = it.nextCpxVar();
					if (v.isMarked()) {
						// The variable is marked, so this reads back the mark set above, which is
						// its position i in varlist.
						k = v.getVarIndexValue();
						// Consecutive terms of one row on the same variable are summed into one
						// NonZero rather than counted twice.
						if (mat[k] != null && mat[k]._row == i) {
							mat[k]._val += it.getCpxValue();
						} else {
							// Each column is a list linked through _prev from the newest entry, so
							// rows come out in descending order. A column hit in rows 0, 2 and 5
							// is copied as 5, 2, 0.
							mat[k] = new NonZero(mat[k], i, it.getCpxValue());
							size++;
						}
					}
				}
			}

			// Copy NonZero in output sparse arrays
			rowlist[0] = new int[size];
			vallist[0] = new double[size];
			int pos = 0;
			for (int i = offset; i < last; i++) {
				spos[i - offset] = pos;
				NonZero nz = mat[i];
				while (nz != null) {
					rowlist[0][pos] = nz._row;
					vallist[0][pos] = nz._val;
					nz = nz._prev;
					pos++;
				}
				epos[i - offset] = pos;
			}
		} finally {
			// clean up
			for (int i = offset; i < last; i++) {
				_var[varlist[i]].unmark();
			}
		}
	}

	void getCols(int[] varlist, int offset, int count, int[][] rowlist, double[][] vallist)
		throws IloException {
		int last = offset + count;
		int[] spos = new int[count];
		int[] epos = new int[count];
		int[][] trowlist = new int[1][];
		double[][] tvallist = new double[1][];
		getCols(varlist, offset, count, spos, epos, trowlist, tvallist);
		for (int i = offset; i < last; i++) {
			int start = spos[i - offset];
			int end = epos[i - offset];
			rowlist[i - offset] = new int[end - start];
			vallist[i - offset] = new double[end - start];
			System.arraycopy(trowlist[0], start, rowlist[i - offset], 0, end - start);
			System.arraycopy(tvallist[0], start, vallist[i - offset], 0, end - start);
		}
	}

	/**
	 * Returns, for each column in the range, the rows referencing it and
	 * the matrix coefficients.
	 * @param offset the index of the first column
	 * @param count the number of columns to return
	 */
	public void getCols(int offset, int count, int[][] rowlist, double[][] vallist)
		throws IloException {
		int last = offset + count;
		if (offset < 0) {
			throw new ArrayIndexOutOfBoundsException(offset);
		}
		if (last > _nvars) {
			throw new ArrayIndexOutOfBoundsException(last);
		}
		// Only the first count slots are used. The list is passed with offset 0, so position i -
		// offset stands for column i.
		int[] varlist = new int[last];
		for (int i = offset; i < last; i++) {
			varlist[i - offset] = i;
		}
		getCols(varlist, 0, count, rowlist, vallist);
	}

	/**
	 * Returns the bounds of each row in the range, the columns it references
	 * and the matrix coefficients.
	 * @param offset the index of the first row
	 * @param count the number of rows to return
	 */
	public void getRows(
		int offset,
		int count,
		double[] lb,
		double[] ub,
		int[][] varlist,
		double[][] vallist)
		throws IloException {
		int last = offset + count;
		if (offset < 0) {
			throw new ArrayIndexOutOfBoundsException(offset);
		}
		if (last > _nrows) {
			throw new ArrayIndexOutOfBoundsException(last);
		}
		if (isInstalledExt()) {
			getCplexI().getRows(_row, offset, count, lb, ub, varlist, vallist);
			// map real Cplex index to array index
			int ncols = getCplexI().getNcols();
			// Maps a Cplex column index to the column's position in this matrix. Columns outside
			// the matrix stay -1.
			int[] map = new int[ncols];
			for (int i = 0; i < ncols; i++) {
				map[i] = -1;
			}
			for (int i = 0; i < _nvars; i++) {
				map[_var[i].getVarIndexValue()] = i;
			}

			// Column indices are translated only when varlist is given.
			if (varlist != null) {
				for (int i = 0; i < count; i++) {
					int nz = varlist[i].length;
					for (int j = 0; j < nz; j++) {
						varlist[i][j] = map[varlist[i][j]];
					}
				}
			}
		} else {
			// Marking makes getVarIndexValue return each variable's position in this matrix, which
			// is what the caller receives.
			markVars();
			try {
				CpxNumVar[] cpxvarlist;
				double[] cpxcoeflist;
				for (int i = offset; i < last; i++) {
					lb[i - offset] = _row[i].getLB();
					ub[i - offset] = _row[i].getUB();
					CpxLinearExpr e = (CpxLinearExpr) _row[i].getCpxExpr();
					cpxvarlist = e.getNumVars();
					cpxcoeflist = e.getValues();

					int nz = e.getNum();
					varlist[i - offset] = new int[nz];
					vallist[i - offset] = new double[nz];

					for (int j = 0; j < nz; j++) {
						varlist[i - offset][j] = cpxvarlist[j].getVarIndexValue();
						vallist[i - offset][j] = cpxcoeflist[j];
					}
				}
			} finally {
				unmarkVars();
			}
		}
	}

	/**
	 * @return the coefficient of row i and column j in the matrix
	 */
	public double getNZ(int i, int j) throws IloException {
		// Marked, so j is compared with column positions in this matrix. The first matching term
		// is returned, and 0.0 if the column is absent.
		markVars();
		try {
			CpxLinearExpr e = (CpxLinearExpr) _row[i].getCpxExpr();
			CpxNumVar[] vlist = e._vars;
			int size = e.getNum();
			for (int cnt = 0; cnt < size; cnt++) {
				if (vlist[cnt].getVarIndexValue() == j) {
					return e._vals[cnt];
				}
			}
			return 0.0;
		} finally {
			unmarkVars();
		}
	}

	/**
	 * @return the index of an IloRange or -1 if it cannot be found.
	 */
	public int getIndex(IloRange r) {
		for (int i = 0; i < _nrows; i++) {
			if (_row[i] == r)
				return i;
		}
		return -1;
	}

	/**
	 * @return the index of an IloNumVar or -1 if it cannot be found.
	 */
	public int getIndex(IloNumVar nv) {
		for (int i = 0; i < _nvars; i++) {
			if (_var[i] == nv)
				return i;
		}
		return -1;
	}

	/**
	 * @return the ith of the IloRanges forming this container
	 */
	public IloRange getRange(int i) {
		return _row[i];
	}

	/**
	 * @return the array of IloRanges forming this container
	 */
	public IloRange[] getRanges() {
		// Returns a new array holding only the used slots.
		IloRange[] r = new IloRange[_nrows];
		System.arraycopy(_row, 0, r, 0, _nrows);
		return r;
	}

	/**
	 * @return the ith of the IloNumVar forming this container
	 */
	public IloNumVar getNumVar(int i) throws IloException {
		return _var[i];
	}

	/**
	 * @return the array of IloNumVars forming this container
	 */
	public IloNumVar[] getNumVars() throws IloException {
		// Returns a new array holding only the used slots.
		IloNumVar[] v = new IloNumVar[_nvars];
		System.arraycopy(_var, 0, v, 0, _nvars);
		return v;
	}

	/**
	 * @param lb the lower bound of the new constraint
	 * @param ub the upper bound of the new constraint
	 * @param varlist the indices of the columns that constitute the new row
	 * @param vallist the coefficients of these columns
	 * @return the index of the row added
	 */
	public int addRow(double lb, double ub, int[] varlist, double[] vallist) throws IloException {
		int size = getNrows();

		// A null list is treated as an empty row.
		if (varlist == null) {
			varlist = new int[0];
		}
		if (vallist == null) {
			vallist = new double[0];
		}

		//No more than one new constraint
		makeRowSpace(1);
		if (isInstalledExt()) {
			// Infinite bounds are clamped to the ±1e20 passed to Cplex. Rows that are not
			// installed keep the bounds as given.
			if (lb <= -Double.MAX_VALUE) {
				lb = -1e20;
			}
			if (ub >= Double.MAX_VALUE) {
				ub = 1e20;
			}
			if (ub < lb) {
				throw new CpxException(
					-1,
					"IloLPMatrix row has incompatible bounds");
			}

			CpxRange r = new CpxRange(null, null);
			CplexIndex rndx;
			int[] cndxlist = new int[varlist.length];
			for (int i = 0; i < varlist.length; i++) {
				cndxlist[i] = _var[varlist[i]].getVarIndexValue();
			}
			rndx = getCplexI().addRow(r, lb, ub, cndxlist.length, cndxlist, vallist);
			r.setIndex(rndx);
			_row[_nrows++] = r;
			r.setCplexI(getCplexI());
		} else {
			CpxLinearExpr e = new CpxLinearNumExpr(); //<Not installed> must use Num*
			for (int i = 0; i < varlist.length; i++) {
				e.addTerm(vallist[i], _var[varlist[i]]);
			}
			_row[_nrows++] = new CpxRange(null, lb, e, ub, null);
		}
		// The index of the new row is the row count before the add.
		return size;
	}

	public int addRow(IloRange r) throws IloException {
		CpxRange cpxr = (CpxRange) r;
		CpxLinearExpr e = (CpxLinearExpr) (cpxr.getCpxExpr());
		CpxNumVar[] v = e.getNumVars();
		int esize = e.getNum();
		CpxNumVar[] newv = null;
		int esize2 = 0;
		markVars();
		try {
			//Add marks
			for (int i = 0; i < esize; i++) {
				if (!v[i].isMarked()) {
					// Variables not yet in the matrix are marked as they are found, so a variable
					// repeated in the expression becomes only one new column.
					v[i].mark(_nvars + esize2);
					if (esize2 == 0) {
						// At most the remaining esize - i terms can be new, so newv never needs to
						// grow.
						newv = new CpxNumVar[esize - i];
					}

					newv[esize2++] = v[i]; //newv doesn't grow
				}
			}
		} finally {
			//Take off marks
			for (int i = 0; i < esize2; i++) {
				newv[i].unmark();
			}
			unmarkVars();
		}
		// add vars first
		if (esize2 > 0) {
			addCols(newv, 0, esize2);
		}
		makeRowSpace(1);
		_row[_nrows++] = cpxr;
		if (isInstalledExt()) {
			cpxr.installCon(getCplexI());
		}
		return _nrows - 1;
	}

	public int addRows(IloRange[] r) throws IloException {
		return addRows(r, 0, r.length);
	}
	public int addRows(IloRange[] r, int offset, int count) throws IloException {
		int end = offset + count;
		CpxNumVar[] newv = null;
		int esize2 = 0;
		markVars();
		try {
			for (int k = offset; k < end; k++) {
				CpxRange rc = (CpxRange) r[k];
				CpxLinearExpr e = (CpxLinearExpr) (rc.getCpxExpr());
				CpxNumVar[] v = e.getNumVars();
				int esize = e.getNum();
				//Add marks
				for (int i = 0; i < esize; i++) {
					if (!v[i].isMarked()) {
						// Here the mark only flags the variable as seen. The value is the same for
						// every new variable.
						v[i].mark(_nvars);
						if (esize2 == 0) {
							newv = new CpxNumVar[esize];
						}

						// Grows by the size of the current expression, which always leaves room
						// for its remaining terms.
						if (esize2 == newv.length) {
							CpxNumVar[] bigNv = new CpxNumVar[esize2 + esize];
							System.arraycopy(newv, 0, bigNv, 0, esize2);
							newv = bigNv;
						}
						newv[esize2++] = v[i];
					}
				}
			}
		} finally {
			//Take off marks
			for (int k = 0; k < esize2; k++) {
				newv[k].unmark();
			}
			unmarkVars();
		}
		// first add vars, then add rows
		if (esize2 > 0) {
			addCols(newv, 0, esize2);
		}
		//Now we can add the rows
		makeRowSpace(count);
		for (int i = offset; i < end; ++i) {
			CpxRange rc = (CpxRange) r[i];
			_row[_nrows++] = rc;
			if (isInstalledExt()) {
				rc.installCon(getCplexI());
			}
		}
		// The index of the first row added.
		return _nrows - count;
	}

	/**
	 * @param lb contains the lower bounds of all new rows
	 * @param ub contains the upper bounds of all new rows
	 * @param varlist contains the indices of the columns of each row
	 * @param vallist contains the coefficients of the columns in varlist
	 * @return the index of the first row added
	 */
	public int addRows(
		double[] lb,
		double[] ub,
		int[][] varlist,
		double[][] vallist)
		throws IloException {
		int oldr = getNrows();
		int rcount = lb.length;

		// Copy array from FORALL format to Straight format
		int[] spos = new int[rcount + 1];
		CplexIndex[] vndxlist = null;
		double[] vvallist = null;
		int nnz = 0;
		if (varlist != null) {
			for (int i = 0; i < rcount; i++) {
				// spos first holds each row's length. The loop below turns these into start
				// offsets and stores the total in spos[rcount]. For example, lengths 2, 0, 3 give
				// 0, 2, 2, 5.
				spos[i] = varlist[i].length;
				nnz += spos[i];
			}
			vndxlist = new CplexIndex[nnz];
			vvallist = new double[nnz];
			int oldp = 0;
			int p = 0;
			for (int i = 0; i < rcount; i++) {
				for (int j = 0; j < spos[i]; j++) {
					vndxlist[p + j] = _var[varlist[i][j]].getVarIndex();
				}
				System.arraycopy(vallist[i], 0, vvallist, p, spos[i]);
				oldp = p;
				p += varlist[i].length;
				spos[i] = oldp;
			}
			spos[rcount] = p;
		}
		makeRowSpace(rcount);
		if (isInstalledExt()) {
			CpxRange[] newr = new CpxRange[rcount];
			for (int i = 0; i < rcount; i++) {
				// In the installed branch, the caller's lb and ub arrays are changed in place when
				// they hold infinite bounds.
				if (lb[i] <= -Double.MAX_VALUE) {
					lb[i] = -1e20;
				}
				if (ub[i] >= Double.MAX_VALUE) {
					ub[i] = 1e20;
				}
				if (ub[i] < lb[i]) {
					throw new CpxException(
						-1,
						"IloLPMatrix row has incompatible bounds");
				}
				newr[i] = new CpxRange(null, null);
			}

			CplexIndex[] nndxlist = getCplexI().addRows(rcount, newr, lb, ub, spos, vndxlist, vvallist);
			for (int i = 0; i < rcount; i++) {
				newr[i].setIndex(nndxlist[i]);
				_row[oldr + i] = newr[i];
				newr[i].setCplexI(getCplexI());
			}
			_nrows += rcount;
		} else {
			for (int i = 0; i < rcount; i++) {
				int esize = varlist[i].length;
				CpxNumVar[] cpxvar = new CpxNumVar[esize];
				for (int j = 0; j < esize; j++) {
					cpxvar[j] = _var[varlist[i][j]];
				}
				CpxLinearExpr e = new CpxLinearNumExpr(null, null, 0, 0, 0.0);
				e.addTerms(vallist[i], cpxvar);
				_row[oldr + i] = new CpxRange(null, lb[i], e, ub[i], null);
			}
			_nrows += rcount;
		}
		return oldr;
	}

	public int addColumn(IloNumVar nv, int[] rlist, double[] vallist)
		throws IloException, NumVarAlreadyInLPMatrixException {
		return addColumn(nv, rlist, vallist, 0, rlist.length);
	}

	int addNewColumn(IloNumVar nv, int[] rlist, double[] vallist) throws IloException {
		return addNewColumn(nv, rlist, vallist, 0, rlist.length);
	}

	public int addColumn(
		IloNumVar nv,
		int[] rlist,
		double[] vallist,
		int offset,
		int count)
		throws IloException, NumVarAlreadyInLPMatrixException {
		// Throws if nv is already a column. addNewColumn skips this check.
		addColumn(nv);
		return doAddColumn(nv, rlist, vallist, offset, count);
	}

	int addNewColumn(IloNumVar nv, int[] rlist, double[] vallist, int offset, int count)
		throws IloException {
		addNewColumn(nv);
		return doAddColumn(nv, rlist, vallist, offset, count);
	}

	int doAddColumn(IloNumVar nv, int[] rlist, double[] vallist, int offset, int count)
		throws IloException {
		// Add the column to the given rows
		if (count > 0) {
			int last = offset + count;
			if (isInstalledExt()) {
				// Install with sparse arrays

				int[] rndxlist = new int[count];
				int[] cndxlist = new int[count];
				// The new column is always the last one, so this must run after addNewColumn or
				// addColumn(IloNumVar).
				int x = _var[_nvars - 1].getVarIndexValue();
				for (int i = offset; i < last; i++) {
					// rlist and vallist are read from offset, while the built arrays start at 0.
					rndxlist[i - offset] = _row[rlist[i]].getIndexValue();
					cndxlist[i - offset] = x;
				}
				// addNZs reads from the start of the array, so a slice starting past offset 0 is
				// copied first.
				if (offset == 0) {
					getCplexI().addNZs(rndxlist, cndxlist, vallist, count);
				} else {
					double[] cvallist = new double[count];
					System.arraycopy(vallist, offset, cvallist, 0, count);
					getCplexI().addNZs(rndxlist, cndxlist, cvallist, count);
				}
			} else {
				for (int i = offset; i < last; i++) {
					_row[rlist[i]].setLinearCoef(nv, vallist[i]);
				}
			} // if installed Ext
		}
		return (_nvars - 1);
	}
	public int addColumn(IloNumVar nv) throws IloException, NumVarAlreadyInLPMatrixException {
		// check if already in model
		CpxNumVar nvcpx = (CpxNumVar) nv;
		// This is a linear scan by reference.
		for (int i = 0; i < _nvars; i++) {
			if (_var[i] == nvcpx) {
				throw new NumVarAlreadyInLPMatrixException(nv);
			}
		}
		return addNewColumn(nv);
	}

	int addNewColumn(IloNumVar nv) throws IloException {
		makeColSpace(1);
		_var[_nvars++] = (CpxNumVar) nv;
		if (isInstalledExt()) {
			getCplexI().useVar(_var[_nvars - 1], false);
		}
		return (_nvars - 1);
	}

	public int addCols(IloNumVar[] nv, int[][] rlist, double[][] vallist)
		throws IloException, NumVarAlreadyInLPMatrixException {
		int offset = addCols(nv);
		return doAddCols(offset, nv, rlist, vallist);
	}

	int addNewCols(IloNumVar[] nv, int[][] rlist, double[][] vallist) throws IloException, NumVarAlreadyInLPMatrixException {
		int offset = addNewCols(nv);
		return doAddCols(offset, nv, rlist, vallist);
	}

	int doAddCols(int offset, IloNumVar[] nv, int[][] rlist, double[][] vallist)
		throws IloException {
		// Add the columns to the given rows
		if (isInstalledExt()) {
			// Install with sparse arrays
			if (rlist != null && vallist != null) {
				// Flattens all columns into (row, column, value) triplets for a single addNZs
				// call.
				int rcount = nv.length;
				int max = 0;
				for (int j = 0; j < rcount; j++) {
					max += rlist[j].length;
				}
				int[] rndxlist = new int[max];
				int[] cndxlist = new int[max];
				double[] lvallist = new double[max];
				int n = 0;
				for (int c = 0; c < rcount; c++) {
					int x = _var[offset + c].getVarIndexValue();
					int count = rlist[c].length;
					for (int i = 0; i < count; i++) {
						cndxlist[n] = x;
						rndxlist[n] = _row[rlist[c][i]].getIndexValue();
						lvallist[n] = vallist[c][i];
						n++;
					}
				}
				getCplexI().addNZs(rndxlist, cndxlist, lvallist, max);
			}
		} else {
			if (rlist != null && vallist != null) {
				for (int c = 0; c < nv.length; c++) {
					int count = rlist[c].length;
					for (int i = 0; i < count; i++) {
						_row[rlist[c][i]].setLinearCoef(nv[c], vallist[c][i]);
					}
				}
			}
		} // if installed Ext
		// offset is the position of the first new column.
		return offset;
	}

	public int addCols(IloNumVar[] nv) throws IloException, NumVarAlreadyInLPMatrixException {
		return addCols(nv, 0, nv.length);
	}

	int addNewCols(IloNumVar[] nv) throws IloException {
		return addNewCols(nv, 0, nv.length);
	}

	public int addCols(IloNumVar[] nv, int offset, int count)
		throws IloException, NumVarAlreadyInLPMatrixException {
		// check if any var already in model
		markVars();
		try {
			for (int i = 0; i < count; i++) {
				// markVars has marked exactly the current columns, so a marked variable is already
				// in the matrix.
				if (((CpxNumVar) (nv[offset + i])).isMarked()) {
					throw new NumVarAlreadyInLPMatrixException(nv[offset + i]);
				}
			}
		} finally {
			unmarkVars();
		}
		return addNewCols(nv, offset, count);
	}

	int addNewCols(IloNumVar[] nv, int offset, int count) throws IloException {
		makeColSpace(count);
		int start = _nvars;
		for (int i = 0; i < count; i++) {
			_var[start + i] = (CpxNumVar) nv[offset + i];
		}
		if (isInstalledExt()) {
			getCplexI().useVars(_var, start, count, false);
		}
		_nvars += count;
		return start;
	}

	/**
	 * Appends without checking for duplicates.
	 */
	public int addCols(CpxNumVar[] v, int offset, int count) throws IloException {
		makeColSpace(count);
		int start = _nvars;
		System.arraycopy(v, offset, _var, start, count);
		if (isInstalledExt()) {
			getCplexI().useVars(_var, start, count, false);
		}
		_nvars += count;
		return start;
	}

	public void removeColumn(int i) throws IloException {
		removeCols(i, 1);
	}

	public void removeCols(int offset, int count) throws IloException {
		if (count <= 0) {
			return;
		}
		if (offset < 0 || offset + count > _nvars) {
			throw new ArrayIndexOutOfBoundsException(offset);
		}
		int[] indices = new int[count];
		for (int i = 0; i < count; i++) {
			indices[i] = offset + i;
		}
		removeCols(indices, 0, count);
	}

	public void removeCols(int[] indices) throws IloException {
		removeCols(indices, 0, indices.length);
	}

	/**
	 * @param indices the array of the indices of the columns to remove in the model.
	 */
	public void removeCols(int[] indices, int offset, int count) throws IloException {
		int last = offset + count;

		if (offset < 0) {
			throw new ArrayIndexOutOfBoundsException(offset);
		}

		if (isInstalledExt()) {
			// Delete each column from table.
			int[] spos = new int[count];
			int[] epos = new int[count];
			int[][] trowlist = new int[1][];
			double[][] tvallist = new double[1][];
			getCols(indices, offset, count, spos, epos, trowlist, tvallist);
			int nnz = 0;
			for (int i = offset; i < last; i++) {
				nnz += epos[i - offset] - spos[i - offset];
			}
			int[] rndxlist = new int[nnz];
			int[] cndxlist = new int[nnz];
			// Reuses the value buffer returned by getCols. n never exceeds its length, and all its
			// values are overwritten with zero.
			double[] vallist = tvallist[0];
			int n = 0;
			for (int i = offset; i < last; i++) {
				int start = spos[i - offset];
				int end = epos[i - offset];
				for (int j = start; j < end; j++) {
					cndxlist[n] = _var[indices[i]].getVarIndexValue();
					// getCols returned positions in this matrix, so they are converted back to
					// Cplex row indices here.
					rndxlist[n] = _row[trowlist[0][j]].getIndexValue();
					vallist[n] = 0.0;
					n++;
				}
			}
			getCplexI().setNZs(rndxlist, cndxlist, vallist, n);
		} else {
			// Remove the marked variables from the expressions of the uninstalled rows
			int end = offset + count;
			for (int i = offset; i < end; i++) {
				_var[indices[i]].mark(i);
			}
			try {
				for (int k = 0; k < _nrows; k++) {
					// Only rows that are not installed carry their own terms to edit.
					if (!_row[k].isInstalledCon()) {
						_row[k].removeMarked();
					}
				}
			} finally {
				for (int i = offset; i < end; i++) {
					_var[indices[i]].unmark();
				}

			}
		}
		deleteCols(indices, offset, count);
	}

	/**
	 * @param ndx the index of the row to remove.
	 */
	public void removeRow(int ndx) throws IloException {
		if (ndx < 0 || ndx >= _nrows) {
			throw new ArrayIndexOutOfBoundsException(ndx);
		}

		if (isInstalledExt()) {
			_row[ndx].uninstallCon();
		}
		for (int i = ndx; i < _nrows - 1; i++) {
			_row[i] = _row[i + 1];
		}
		--_nrows;
	}

	/**
	 * @param offset the index of the first row to remove.
	 * @param count the number of rows to remove.
	 */
	public void removeRows(int offset, int count) throws IloException {
		if (count <= 0) {
			return;
		}
		// A single row goes through removeRow.
		if (count == 1) {
			removeRow(offset);
			return;
		}

		if (offset < 0 || offset >= _nrows) {
			throw new ArrayIndexOutOfBoundsException(offset);
		}
		int last = offset + count;
		if (last < 0 || last > _nrows) {
			throw new ArrayIndexOutOfBoundsException(last);
		}

		if (isInstalledExt()) {
			for (int i = offset; i < last; i++) {
				_row[i].uninstallCon();
			}
		}

		// Shifts the rows after the removed block down. For example, with 10 rows, offset 2 and
		// count 3, rows 5..9 move to 2..6 and slots 7..9 are then nulled.
		while (last < _nrows) {
			_row[offset] = _row[last];
			offset++;
			last++;
		}
		_nrows = offset;
		for (; offset < last; offset++) {
			_row[offset] = null;
		}
	}

	public void removeRows(int[] indices) throws IloException {
		removeRows(indices, 0, indices.length);
	}

	/**
	 * @param indices the array of rows to remove.
	 */
	public void removeRows(int[] indices, int offset, int count) throws IloException {
		int end = count + offset;
		if (end > indices.length) {
			throw new ArrayIndexOutOfBoundsException(end);
		}

		if (isInstalledExt()) {
			for (int i = offset; i < end; i++) {
				_row[indices[i]].uninstallCon();
			}
		}

		// Null out first, then compact, so the remaining rows keep their order. An index given
		// twice is simply nulled twice.
		for (int i = offset; i < end; i++) {
			_row[indices[i]] = null;
		}

		int p = 0;
		for (int i = 0; i < _nrows; i++) {
			if (_row[i] != null) {
				_row[p++] = _row[i];
			}
		}
		for (int i = p; i < _nrows; i++) {
			_row[i] = null;
		}
		_nrows = p;

	}

	public void clear() throws IloException {
		// Columns are removed before rows, so the row positions read while zeroing coefficients
		// are still valid.
		removeCols(0, getNcols());
		removeRows(0, getNrows());
	}

	public void setNZ(int i, int j, double coeff) throws IloException {
		if (j < 0 || j >= _nvars) {
			throw new ArrayIndexOutOfBoundsException(j);
		}
		if (isInstalledExt()) {
			// Coefficients go straight to Cplex when installed, and into the row's expression
			// otherwise.
			getCplexI().setNZ(_row[i].getIndex(), _var[j].getVarIndex(), coeff);
		} else {
			_row[i].setLinearCoef(_var[j], coeff);
		}
	}

	/**
	 * @param iArray the array of the indices of the rows which contains non-zeros
	 * @param jArray the array of the indices of the columns which contains non-zeros
	 * @param vals the values of the non-zeros
	 */
	public void setNZs(int[] iArray, int[] jArray, double[] vals) throws IloException {
		int nnz = iArray.length;
		double lastvalue = vals[nnz - 1];
		if (isInstalledExt()) {
			CplexIndex[] iNdxArray = new CplexIndex[nnz];
			CplexIndex[] jNdxArray = new CplexIndex[nnz];
			for (int i = 0; i < nnz; ++i) {
				if (jArray[i] < 0 || jArray[i] >= _nvars)
					throw new ArrayIndexOutOfBoundsException(jArray[i]);
				if (iArray[i] < 0 || iArray[i] >= _nrows)
					throw new ArrayIndexOutOfBoundsException(iArray[i]);
				iNdxArray[i] = _row[iArray[i]].getIndex();
				jNdxArray[i] = _var[jArray[i]].getVarIndex();
			}
			getCplexI().setNZs(iNdxArray, jNdxArray, vals, 0, nnz);
		} else {
			// Indices are checked only in the installed branch.
			for (int i = 0; i < iArray.length; i++) {
				_row[iArray[i]].setLinearCoef(_var[jArray[i]], vals[i]);
			}
		}
	}

	/**
	 * Column holding row indices and values; installing it adds the
	 * variable to the matrix.
	 */
	private class LPColumn extends IloColumn {
		CpxLPMatrix _matrix;
		int[] _ind;
		double[] _val;
		int _start, _num;

		LPColumn(CpxLPMatrix m, int[] ind, double[] val, int start, int num) {
			_matrix = m;
			_ind = ind;
			_val = val;
			_start = start;
			_num = num;
		}

		public void install(IloNumVar nv) throws IloException {
			_matrix.addNewColumn(nv, _ind, _val, _start, _num);
		}
	}
	public IloColumn makeColumn(int[] index, double[] value, int start, int num) {
		IloColumn col;
		if (index != null && value != null) {
			// The arrays are cloned, so later changes by the caller do not reach the column.
			col =
				new LPColumn(
					this,
					index.clone(),
					value.clone(),
					start,
					num);
		} else {
			// With no arrays the column has zero entries, and installing it only adds the
			// variable.
			col = new LPColumn(this, null, null, 0, 0);
		}
		return col;
	}
	public IloColumn makeColumn() {
		return makeColumn(null, null, 0, 0);
	}

	private class LPColumnArray extends IloColumnArray {
		CpxLPMatrix _matrix;
		int[][] _ind;
		double[][] _val;
		int _num;

		LPColumnArray(CpxLPMatrix m, int num, int[][] ind, double[][] val) {
			_matrix = m;
			_ind = ind;
			_val = val;
			_num = num;
		}

		public void install(IloNumVar[] nv) throws IloException {
			_matrix.addNewCols(nv, _ind, _val);
		}
		public int getSize() {
			return _num;
		}
	}
	public IloColumnArray makeColumnArray(int size, int[][] index, double[][] value) {
		// The arrays are kept by reference, not copied.
		return new LPColumnArray(this, size, index, value);
	}

	/**
	 * Constructor for internal use only.
	 */
	protected CpxLPMatrix(CplexI cpx, String name) throws IloException {
		super(0.0, 1.0, IloNumVarType.Bool, name);
		// Installed at once only when a CplexI is given; otherwise the rows keep their terms
		// themselves.
		if (cpx != null) {
			installCon(cpx);
		}
	}

	private void makeColSpace(int more) {
		int size = _var.length;
		if (_nvars + more > size) {
			// Capacity doubles until it fits. For example, 128 slots with 128 columns plus 1 gives
			// 256.
			while (size < _nvars + more) {
				size *= 2;
			}

			CpxNumVar[] nv = new CpxNumVar[size];
			System.arraycopy(_var, 0, nv, 0, _nvars);
			_var = nv;
		}
	}

	private void makeRowSpace(int more) {
		int size = _row.length;
		if (_nrows + more > size) {
			while (size < _nrows + more) {
				size *= 2;
			}

			CpxRange[] nr = new CpxRange[size];
			System.arraycopy(_row, 0, nr, 0, _nrows);
			_row = nr;
		}
	}

	/** Marks each column variable with its index in this matrix. */
	void markVars() {
		for (int i = 0; i < _nvars; i++) {
			_var[i].mark(i);
		}
	}
	void unmarkVars() {
		for (int i = 0; i < _nvars; i++) {
			_var[i].unmark();
		}
	}

	/**
	 * Removes the columns at the given indices, keeping the order of the others.
	 */
	public void deleteCols(int[] indices, int offset, int count) throws IloException {
		// Null out, then compact, keeping the order of the remaining columns.
		int end = offset + count;
		for (int i = offset; i < end; i++) {
			_var[indices[i]] = null;
		}
		int p = 0;
		for (int i = 0; i < _nvars; i++) {
			if (_var[i] != null) {
				_var[p++] = _var[i];
			}
		}
		for (int i = p; i < _nvars; i++) {
			_var[i] = null;
		}
		_nvars = p;
	}

	/**
	 * Removes the rows whose use count equals the given value.
	 */
	public void deleteRows(int limitCnt) throws IloException {
		// Rows whose _conUseCnt equals limitCnt are dropped, and the others keep their order.
		int p = 0;
		for (int i = 0; i < _nrows; i++) {
			if (_row[i]._conUseCnt != limitCnt) {
				_row[p++] = _row[i];
			}
		}
		for (int i = p; i < _nrows; i++) {
			_row[i] = null;
		}
		_nrows = p;
	}

	public void deleteCols(CpxNumVar[] rc, int offset, int count) throws IloException {
		int end = offset + count;
		for (int i = offset; i < end; i++) {
			// The mark only flags which columns to drop.
			rc[i].mark(i);
		}

		int p = 0;
		for (int i = 0; i < _nvars; i++) {
			if (!_var[i].isMarked()) {
				_var[p++] = _var[i];
			}
		}

		for (int i = p; i < _nvars; i++) {
			_var[i] = null;
		}
		_nvars = p;

		for (int i = offset; i < end; i++) {
			rc[i].unmark();
		}
	}

	void deleteColumn(CpxNumVar nv) throws IloException {
		for (int i = 0; i < _nvars; i++)
			if (_var[i] == nv) {
				deleteColumn(i);
				break;
			}
	}

	void deleteColumn(int ndx) throws IloException {
		_nvars--;
		for (int j = ndx; j < _nvars; j++)
			_var[j] = _var[j + 1];
		// Clears the vacated slot so it holds no reference.
		_var[_nvars] = null; // will be GC'ed
	}

	// -------------------------------------------------------

	void addRows(CpxRange[] r, int nr) {
		// Appends rows without installing them or checking for duplicates.
		makeRowSpace(nr);
		System.arraycopy(r, 0, _row, _nrows, nr);
		_nrows += nr;
	}
	/**
	 * Appends variables without registering them with Cplex or checking for duplicates.
	 */
	void addVars(CpxNumVar[] u, int nv) {
		makeColSpace(nv);
		System.arraycopy(u, 0, _var, _nvars, nv);
		_nvars += nv;
	}

	// -------------------------------------------------------
	//
	// For Debugging
	//
	// -------------------------------------------------------
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append("IloLPMatrix ");
		if (getName() != null)
			buf.append(getName());
		buf.append(" {\n");
		for (int i = 0; i < _nrows; ++i) {
			buf.append("  ");
			IloRange r = getRange(i);
			buf.append(r.toString());
			buf.append('\n');
		}
		buf.append("}");
		return buf.toString();
	}
}
