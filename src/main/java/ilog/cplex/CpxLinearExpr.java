/*
 * Holds a linear expression as a constant plus terms kept in two parallel arrays: variables in
 * _vars and coefficients in _vals, with only the first _num slots in use. Terms are appended
 * without merging, so one variable may appear several times until removeDuplicates or
 * removeDuplicatesSafe sums them. Several operations use each variable's mark state as scratch
 * storage: they mark, then compact or look up slots, then unmark, so two such passes over the same
 * variables would clash. LinIterator walks the same arrays in place, so edits made through it
 * change the expression directly.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloIntVar;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloLinearNumExprIterator;
import ilog.concert.IloNumVar;

import java.io.Serializable;
import java.util.NoSuchElementException;

abstract public class CpxLinearExpr implements CpxNumExpr,Serializable {
	private static final long serialVersionUID = 3339961325698652487L;

	/**
	 * Cursor over the terms of one expression. _i is the current slot and starts at -1, before the
	 * first term, so nextCpxVar or MoveNext must run before the value accessors.
	 */
	static public class LinIterator {
		public LinIterator(CpxLinearExpr sp) {
			_sp = sp;
			_i = -1;
		}

		/**
		 * Reads the coefficient of the term last returned. Outside slots 0.._num-1 it throws
		 * NoSuchElementException.
		 */
		public double getCpxValue() throws IllegalStateException {
			if( (_i >= 0) && (_i < _sp._num) ) {
				return _sp._vals[_i];
			}
			else {
				throw new java.util.NoSuchElementException();
			}
		}

		public void setCpxValue(double val) throws IllegalStateException {
			if( (_i >= 0) && (_i < _sp._num) ) {
				_sp._vals[_i] = val;
			}
			else {
				throw new java.util.NoSuchElementException();
			}
		}

		/**
		 * Advances first, then returns the variable at the new slot. Past the end, _i keeps its
		 * incremented value, so hasNext stays false.
		 */
		public CpxNumVar nextCpxVar() throws java.util.NoSuchElementException {
			_i++;
			if ( _i < _sp._num) {
				return _sp._vars[_i];
			}
			else {
				throw new java.util.NoSuchElementException();
			}
		}

		public boolean hasNext() {
			return (_i + 1 < _sp._num);
		}

		/**
		 * remove(int) moves the last term into slot _i, so the cursor steps back one and the next
		 * nextCpxVar returns that moved term. For example, with [x,y,z] and the cursor on x,
		 * removal leaves [z,y] and the next variable returned is z.
		 */
		public void remove() throws IllegalStateException {
			if( (_i >= 0) && (_i < _sp._num) ) {
				_sp.remove(_i--);
			}
			else
				throw new IllegalStateException();
		}

		// ############################ Begin CSharp features ################################

		public boolean MoveNext() {
			// Enumerator-style stepping that shares _i with nextCpxVar: it advances, then reports
			// whether the new slot holds a term.
			_i++;
			return( _i < _sp._num);
		}

		public Object getCurrent() {
			if( _i < _sp._num)
				return _sp._vars[_i];
			else
				return null;
		}

		public void Reset() {
			_i = -1;
		}

		// ############################ End CSharp features ################################

		public void setNumVar(IloNumVar var) throws IllegalStateException {
			// Replaces the variable of the current term in place and keeps its coefficient. An
			// argument that is not a CpxNumVar makes the cast throw ClassCastException.
			if( (_i >= 0) && (_i < _sp._num) ) {
				_sp._vars[_i] = (CpxNumVar)var;
			}
			else throw new IllegalStateException();
		}

		int _i;
		CpxLinearExpr _sp;
	}

	public double getCpxConstant() { return _const; }

	public void addTerm(int coef, IloIntVar var) throws IloException {
		addTerm((double)coef, (IloNumVar)var);
	}

	public void addTerm(IloIntVar var, int coef) throws IloException {
		addTerm((double)coef, (IloNumVar)var);
	}
	/**
	 * Appends coef[i] with var[i] for i from start to start+len-1, widening each int to double.
	 * Both arrays must hold at least start+len entries.
	 */
	public void addTerms(int[] coef, IloIntVar[] var, int start, int len)
		throws IloException {
		makeSpace(len);
		int upTo = start + len;
		for (int i = start; i < upTo; i++) {
			_vals[_num] = coef[i];
			_vars[_num++] = (CpxNumVar)var[i];
		}
	}
	public void addTerms(IloIntVar[] var, int[] coef, int start, int len)
		throws IloException {
		addTerms(coef, var, start, len);
	}
	public void addTerms(int[] coef, IloIntVar[] var) throws IloException {
		addTerms(coef, var, 0, coef.length);
	}
	public void addTerms(IloIntVar[] var, int[] coef) throws IloException {
		addTerms(coef, var, 0, coef.length);
	}    

	public void remove(IloIntVar var) throws IloException {
		remove((IloNumVar)var);
	}
	public void remove(IloIntVar[] var) throws IloException {
		remove((IloNumVar[]) var);
	}
	public void remove(IloIntVar[] var, int start, int len)
		throws IloException {
		remove((IloNumVar[]) var, start, len);
	}


	public Object accept(CpxExprVisitor visitor) throws IloException {
		return visitor.visitLinearExpr(this);
	}


	/**
	 * First lets each CpxSubVar term purge the index from its own inner expressions. It then drops
	 * every term whose variable holds this index object, compared by reference, and survivors keep
	 * their order by sliding down to slot lowdex.
	 */
	void removeVars(CplexIndex varIndex) throws IloException {
		int lowdex = 0;
		for (int i = 0; i < _num; i++) {
			if (_vars[i] instanceof CpxSubVar) {
				_vars[i].removeVars(varIndex);
			}
			if (_vars[i]._varIndex != varIndex) {
				if (lowdex < i) {
					_vars[lowdex] = _vars[i];                  
				    _vals[lowdex] = _vals[i];
				}
				lowdex++;
			}
		}
		_num = lowdex;
	}



	/**
	 * Does not look for an existing term of the same variable, so adding x twice leaves two terms.
	 * makeSpace(1) guarantees the free slot.
	 */
	public final void addTerm(double coef, IloNumVar var) throws IloException {
		makeSpace(1);
		_vars[_num] = (CpxNumVar)var;
		_vals[_num] = coef;
		_num++;
	}


	public void addTerm(IloNumVar var, double coef) throws IloException {
		addTerm(coef, var);
	}


	/**
	 * Coefficients are bulk-copied first. _num advances only in the variable loop, so both copies
	 * start at the same slot.
	 */
	public void addTerms(double[] coef, IloNumVar[] var, int start, int len) throws IloException {
		makeSpace(len);
		System.arraycopy(coef, start, _vals, _num, len);
		
		int upTo = start + len;
		for (int i = start; i < upTo; i++) {
			_vars[_num++] = (CpxNumVar)var[i];
		}
	}

	public void addTerms(int[] coef, IloNumVar[] var, int start, int len) throws IloException {
		makeSpace(len);
		int upTo = start + len;
		for (int i = start; i < upTo; i++) {
			_vals[_num] = coef[i];
			_vars[_num++] = (CpxNumVar)var[i];
		}
	}

	public void addTerms(IloNumVar[] var, double[] coef, int start, int len) throws IloException {
		addTerms(coef, var, start, len);
	}

	public void addTerms(double[] coef, IloNumVar[] var) throws IloException {
		addTerms(coef, var, 0, coef.length);
	}

	public void addTerms(IloNumVar[] var, double[] coef) throws IloException {
		addTerms(coef, var, 0, coef.length);
	}



	/**
	 * Adds the constant and appends every term of expr without merging. Java evaluates nextNumVar
	 * before getValue, so each value read is the coefficient of the variable just advanced to.
	 */
	public void add(IloLinearNumExpr expr) throws IloException {
		_const += expr.getConstant();
		IloLinearNumExprIterator it = expr.linearIterator();
		
		while (it.hasNext()) {
			addTerm(it.nextNumVar(), it.getValue());
		}
	}

	public void remove(IloNumVar var) throws IloException {
		remove((CpxNumVar)var);
	}

	public void remove(IloNumVar[] var) throws IloException {
		remove(var, 0, var.length);
	}

	/**
	 * Stable compaction that keeps unmarked terms in order and nulls the vacated tail, so dropped
	 * variables are no longer referenced.
	 */
	final void removeMarked() {
		int lowdex = 0;
		for (int i = 0; i < _num; i++) {
			if (!_vars[i].isMarked()) {
				if (lowdex < i) {
					_vars[lowdex] = _vars[i];
					_vals[lowdex] = _vals[i];
				}
				lowdex++;
			}
		}
		for (int i = lowdex; i < _num; i++) _vars[i] = null;
		_num = lowdex;
	}

	/**
	 * Marking with -1 tags each variable to drop, so removeMarked removes every occurrence of all
	 * of them in one pass. The marks are cleared afterwards.
	 */
	public void remove(IloNumVar[] var, int start, int len) throws IloException {
		// mark the variables to remove
		int upTo = start + len;
		for (int i = start; i < upTo; i++) ((CpxNumVar)var[i]).mark(-1);

		removeMarked();

		for (int i = start; i < upTo; i++) ((CpxNumVar)var[i]).unmark();

	}


	/**
	 * Keeps the current capacity; only the references, the count and the constant are reset.
	 */
	public void clear() throws IloException {
		for (int i = 0; i < _num; i++) _vars[i] = null;
		_num = 0;
		_const = 0.0;
	}




	/**
	 * Capacity is the first of 128, 256, 512 and so on that is at least len; for example, len 300
	 * gives 512. With len 0, nothing is copied, so coef and var may be null.
	 */
	protected CpxLinearExpr(double[] coef, CpxNumVar[] var, int start, int len, double c) {
		_const = c;
		int size = 128;
		while (size < len)  size *= 2;
		_num = len;  
		_vals = new double[size];
		_vars = new CpxNumVar[size];
		if (len > 0) {
			System.arraycopy(coef, start, _vals, 0, len);
			System.arraycopy(var, start, _vars, 0, len);
		}
	}

	CpxLinearExpr() {
		this(null, null, 0, 0, 0.);
	}
	/**
	 * Doubles the capacity until _num + sp is below it, which leaves sp free slots plus at least
	 * one spare. For example, length 128 with _num 120 and sp 10 grows to 256. Only the used
	 * prefix is copied.
	 */
	void makeSpace(int sp) {
		int oldLen = _vals.length;

		if (_num + sp >= oldLen) {
			int newLen = oldLen;
			while (_num + sp >= newLen) newLen *= 2;
			double[] nVals = new double[newLen];
			CpxNumVar[] nVars = new CpxNumVar[newLen];
			System.arraycopy(_vals, 0, nVals, 0, _num);
			System.arraycopy(_vars, 0, nVars, 0, _num);
			_vals = nVals;
			_vars = nVars;
		}
	}
	/**
	 * Scales coefficients only; the constant stays as it is.
	 */
	void scaleBy(double scale) {
		for (int i = 0; i < _num; i++) {
			_vals[i] *= scale;
		}
	}

	/**
	 * Identity search that returns the first slot holding var, or -1 when var is absent.
	 */
	final int find(CpxNumVar var) {
		for (int i = 0; i < _num; i++) {
			if (_vars[i] == var) return i;
		}
		return -1;
	}


	/**
	 * Writes by slot without checking against _num; valid slots are 0.._num-1.
	 */
	public final void setCoef(int index, double coef) {
		_vals[index]=coef;
	}


	void addCoef(CpxNumVar var, double coef) throws IloException {
		makeSpace(1);
		_vars[_num] = var;
		_vals[_num] = coef;
		_num++;
	}

	void addCoefs(CpxNumVar[] var, double[] coef, int start, int len) throws IloException {
		makeSpace(len);
		System.arraycopy(var, start, _vars, _num, len);
		System.arraycopy(coef, start, _vals, _num, len);
		_num += len;
	}
	void addCoefs(CpxLinearExpr other) throws IloException {
		addCoefs(other._vars, other._vals, 0, other._num);
	}
	/**
	 * Overwrites the first term of var, or appends one when var is absent. Later duplicate terms
	 * are left unchanged.
	 */
	public void setCoef(CpxNumVar var, double coef) throws IloException {
		int index = 0;
		while (index < _num && _vars[index] != var)  index++;
		if (index == _num) {
			addCoef(var, coef);
		}
		else {
			_vals[index] = coef;
		}
	}
	void markVars() {
		for (int i = 0; i < _num; i++) {
			_vars[i].mark(i);
		}
	}
	void unmarkVars() {
		for (int i = 0; i < _num; i++) {
			_vars[i].unmark();
		}
	}
	/**
	 * Existing terms are marked with their own slots, so inputs already present are overwritten in
	 * place. New inputs are appended and marked with their new slot, so a variable repeated in var
	 * overwrites the term just added for it. The finally block clears the marks on all terms,
	 * appended ones included, even on failure.
	 */
	public void setCoefs(CpxNumVar[] var, double[] coef, int start, int len) throws IloException {
		int oldNum = _num;

		markVars();
		int upTo = start + len;
		try {
			for (int i = start; i < upTo; i++) {
				if (var[i].isMarked()) {  // already in expr
					_vals[var[i].getVarIndexValue()] = coef[i];
				}
				else {       // not in expr
					// Reserves room for all remaining inputs at once, so later appends in this
					// call need no reallocation.
					makeSpace(upTo - i);
					_vars[_num] = var[i];
					_vals[_num] = coef[i];
					_vars[_num].mark(_num);
					_num++;
				}
			}
		}
		finally {
			unmarkVars();
		}
	}
	/**
	 * Constant-time removal that moves the last term into index, so term order is not kept.
	 */
	public void remove(int index) {
		_num--;
		_vals[index] = _vals[_num];
		_vars[index] = _vars[_num];
		_vars[_num] = null;
	}  
	/**
	 * Removes every term of var, keeps the rest in order and nulls the vacated slots.
	 */
	public void remove(CpxNumVar var) throws IloException {
		int lowdex = 0;
		for (int i = 0; i < _num; i++) {
			if (_vars[i] != var) {
				_vals[lowdex] = _vals[i];
				_vars[lowdex] = _vars[i];
				lowdex++;
			}
		}
		for (int i = lowdex; i < _num; i++) _vars[i] = null;
		_num = lowdex;
	}

	/**
	 * Returns the backing array itself, usually longer than the expression; only the first getNum
	 * entries are terms.
	 */
	CpxNumVar[] getNumVars() { return _vars; }
	double[] getValues() { return _vals; }
	int getNum() { return _num; }

	/**
	 * helpArray must be indexable by every term's getVarIndexValue. The backward pass maps each
	 * index to its first slot. In the forward pass, a term at its first slot moves to the
	 * compacted slot j, which the map then records, and each later duplicate adds into that slot.
	 * For example, [x,y,x] with [1,2,3] becomes [x,y] with [4,2].
	 */
	synchronized void removeDuplicatesSafe(int[] helpArray) throws IloException {

		int j = 0;

		// bring all terms to the front and sum the duplicates
		for (int k = _num-1; k >= 0; --k) {
			helpArray[_vars[k].getVarIndexValue()] = k;
		}

		for (int i = 0; i < _num; ++i) {
			int varIndex = _vars[i].getVarIndexValue();
			int pos = helpArray[varIndex];
			if (pos != i) {
				_vals[pos]  += _vals[i];
			} else {
				helpArray[varIndex] = j;
				_vals[j] = _vals[i];
				_vars[j] = _vars[i];
				++j;
			}
		}
		_num = j;
	}

	void removeDuplicates() throws IloException {
		removeDuplicates(this);
	}

	/**
	 * Marks each first occurrence with its compacted slot j, and a later term of a marked variable
	 * adds into the slot read back through getVarIndexValue. For example, [x,y,x] with [1,2,3]
	 * becomes [x,y] with [4,2]. First occurrences keep their order, and the finally block always
	 * removes the marks.
	 */
	static synchronized void removeDuplicates(CpxLinearExpr that) throws IloException {
		int j = 0;
		try {
			for (int i = 0; i < that._num; i++) {
				if (that._vars[i].isMarked()) {
					that._vals[that._vars[i].getVarIndexValue()] += that._vals[i];
				}
				else {
					that._vars[i].mark(j);
					if (j != i) {
						that._vars[j] = that._vars[i];
						that._vals[j] = that._vals[i];
					}
					j++;
				}
			}
			for (int i = j; i < that._num; i++) that._vars[i] = null;
			that._num = j;
		}
		finally {
			that.unmarkVars();
		}
	}

	/**
	 * Prints each term as value*variable, joined by " + " or by " - " with the magnitude, and adds
	 * a non-zero constant after a plain space. For example, 2 and -3 with constant 1 print as
	 * 2.0*x - 3.0*y 1.0.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < _num; i++) {
			double val = _vals[i];

			if (i == 0) {
				buffer.append(val);
			}
			else {
				if (val < 0.) {
					buffer.append(" - ");
					buffer.append(-val);
				}
				else {
					buffer.append(" + ");
					buffer.append(val);
				}                
			}
			buffer.append("*");
			buffer.append(_vars[i]);
		}

		if (_const != 0.) {
			buffer.append(" ");
			buffer.append(_const);
		}
		return buffer.toString();
	}
	// Add copy methods
	public abstract IloCopyable makeCopy(IloCopyManager  manager) throws IloException;
	/**
	 * Always throws the check it receives.
	 */
	public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
		throw check;
	}

	/**
	 * Slot i pairs _vars[i] with _vals[i]; slots from _num onward are unused.
	 */
	CpxNumVar[] _vars;
	double      [] _vals;
	int         _num;
	double      _const;

} // class CpxLinearExpr
