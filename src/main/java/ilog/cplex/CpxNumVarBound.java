/*
 * Names the lower or upper bound of one variable, stored as code 1 for lower and 2 for upper.
 * Naming is delegated to that variable.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarBound;
import ilog.concert.IloNumVarBoundType;

class CpxNumVarBound extends CpxExtractable implements IloNumVarBound {
	private static final long serialVersionUID = -6866960478665266472L;
	CpxNumVar _var;
	int _type;
	CpxNumVarBound(IloNumVar var, IloNumVarBoundType type) {
		this._var = ((CpxNumVar) var);
		// A type value of -1 gives the lower code 1; every other value gives 2.
		if (type.getTypeValue() == -1)
			this._type = 1;
		else
			this._type = 2;
	}
	CpxNumVarBound(IloNumVar var, int type) {
		this._var = ((CpxNumVar) var);
		this._type = type;
	}
	public IloNumVar getVar() {
		return this._var;
	}
	final public CpxNumVar getCpxVar() {
		return this._var;
	}
	final public int getCpxType() {
		return this._type;
	}
	public IloNumVarBoundType getType() {
		// Any code other than 1 reads as Upper.
		if (this._type == 1)
			return IloNumVarBoundType.Lower;
		return IloNumVarBoundType.Upper;
	}
	public String toString() {
		return new StringBuffer().append(getType().toString()).append(" bound of ").append(this._var.toString()).toString();
	}
	public String getName() {
		return new StringBuffer().append(getType().toString()).append(" bound of ").append(this._var.getName()).toString();
	}
	public void setName(String name) {
		// Renames the underlying variable, so the variable and every bound built on it report the
		// new name.
		this._var.setName(name);
	}
	public void needCopy(IloCopyManager.Check exc) throws IloCopyManager.Check {
		throw exc;
	}
	public IloCopyable makeCopy(IloCopyManager m) throws IloException {
		// The copy refers to the same variable object rather than to a copy of it.
		return new CpxNumVarBound(this._var, this._type);
	}
}
