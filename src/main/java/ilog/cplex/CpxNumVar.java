/*
 * Holds a decision variable's bounds and type byte, and mirrors changes into an attached solver
 * through the CplexIndex set by setIndex. The bound and conversion setters update the local fields
 * first and push to CplexI only when one is attached. An optional conversion type overrides the
 * declared type for what the solver sees, and only one conversion may be active at a time. mark
 * swaps the index for a temporary one whose original can be read back with getOriginalIndex.
 */
package ilog.cplex;

import ilog.concert.IloColumn;
import ilog.concert.IloConversion;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloIntVar;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarType;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class CpxNumVar extends CpxExtractable implements CpxNumExpr, IloNumVar, IloIntVar {
	private static final long serialVersionUID = 8931438520687908584L;
	double _lb;
	double _ub;
	byte _type;
	CplexIndex _varIndex;

	void end() throws IloException {
		// The solver column is deleted only when the variable is attached. The index is then
		// dropped, so a second end does not delete the column again.
		if ((getCplexI() != null) && (this._varIndex != null)) {
			getCplexI().delColumn(this._varIndex);
			this._varIndex = null;
		}
		super.end();
	}

	// the solver index is not serialized
	private void writeObject(ObjectOutputStream oos) throws IOException {
		CplexIndex varIndex = this._varIndex;
		this._varIndex = null;
		oos.defaultWriteObject();
		// Restoring the index after writing keeps this live object linked to its solver column.
		this._varIndex = varIndex;
	}

	public IloCopyable makeCopy(IloCopyManager m) throws IloException {
		// The copy uses the declared type from getType, so an active conversion is not carried
		// over.
		return m.getModeler().numVar(getLB(), getUB(), getType(), getName());
	}

	void removeVars(CplexIndex indexer) throws IloException {
		throw new UnsupportedOperationException("this should not happen");
	}

	public Object accept(CpxExprVisitor visitor) throws IloException {
		return visitor.visitNumVar(this);
	}

	public double getLB() throws IloException {
		return this._lb;
	}

	public int getMin() throws IloException {
		// round a non-negative bound up to the next integer
		if (this._lb >= 0.0)
			return (int) (this._lb + 1.0 - 1.0E-010D);
		// Negative bounds are truncated toward zero, which rounds up: -2.5 gives -2, and anything
		// at or below -Integer.MAX_VALUE clamps to it. In the branch above, 2.3 gives 3 while 2.0
		// stays 2 because of the 1e-10 margin.
		if (this._lb > -Integer.MAX_VALUE) {
			return (int) this._lb;
		}
		return -Integer.MAX_VALUE;
	}

	public double getUB() throws IloException {
		return this._ub;
	}

	public int getMax() throws IloException {
		// round a negative bound down to the next integer
		if (this._ub < 0.0)
			return (int) (this._ub - 1.0 + 1.0E-010D);
		// Non-negative bounds are truncated, which rounds down: 2.7 gives 2, and large bounds
		// clamp to Integer.MAX_VALUE. In the branch above, -2.5 gives -3 while -2.0 stays -2.
		if (this._ub < Integer.MAX_VALUE) {
			return (int) this._ub;
		}
		return Integer.MAX_VALUE;
	}

	public IloNumVarType getType() throws IloException {
		// Only the declared type byte is read here and any conversion is ignored; a byte outside
		// the four listed codes reads as Bool.
		if ((this._type == 83) || (this._type == 67))
			return IloNumVarType.Float;
		if ((this._type == 78) || (this._type == 73)) {
			return IloNumVarType.Int;
		}
		return IloNumVarType.Bool;
	}

	public void setLB(double lb) throws IloException {
		// Bounds at or below -1e20 are stored as exactly -1e20, the value toString prints as
		// -infinity.
		if (lb <= -1.0E+020D)
			this._lb = -1.0E+020D;
		else
			this._lb = lb;
		if (getCplexI() != null)
			getCplexI().setLB(this._varIndex, getCpxLB());
	}

	public void setMin(int lb) throws IloException {
		// An integer minimum of -Integer.MAX_VALUE or lower maps to the -1e20 infinite bound
		// rather than to a finite number.
		if (lb <= -Integer.MAX_VALUE)
			setLB(-1.0E+020D);
		else
			setLB(lb);
	}

	public void setUB(double ub) throws IloException {
		if (ub >= 1.0E+020D)
			this._ub = 1.0E+020D;
		else
			this._ub = ub;
		if (getCplexI() != null)
			getCplexI().setUB(this._varIndex, ub);
	}

	public void setMax(int ub) throws IloException {
		// An integer maximum of Integer.MAX_VALUE maps to the 1e20 infinite upper bound.
		if (ub >= Integer.MAX_VALUE)
			setUB(1.0E+020D);
		else
			setUB(ub);
	}

	public String toString() {
		if (getName() != null)
			return getName();
		StringBuffer sb = new StringBuffer();
		sb.append('[');
		// Bounds at or beyond ±1e20 print as infinity. Otherwise they print as doubles only for
		// type byte 67 and are truncated to long for every other type.
		if (this._lb <= -1.0E+020D)
			sb.append("-infinity");
		else if (this._type == 67)
			sb.append(this._lb);
		else {
			sb.append((long) this._lb);
		}
		sb.append("..");
		if (this._ub >= 1.0E+020D)
			sb.append("infinity");
		else if (this._type == 67)
			sb.append(this._ub);
		else {
			sb.append((long) this._ub);
		}
		sb.append(']');
		return sb.toString();
	}

	protected CpxNumVar(double lb, double ub, IloNumVarType type, String name) throws IloException {
		super(name);
		this._lb = lb;
		this._ub = ub;
		this._type = getTypeByte(type);
	}

	protected CpxNumVar(IloColumn column, double lb, double ub, IloNumVarType type, String name) throws IloException {
		this(lb, ub, type, name);
		if (column != null)
			column.install(this);
	}

	protected CpxNumVar(IloColumn column, double lb, double ub, byte typeByte, String name) throws IloException {
		super(name);
		this._lb = lb;
		this._ub = ub;
		this._type = typeByte;
		if (column != null)
			column.install(this);
	}

	double getCpxLB() throws IloException {
		return this._lb;
	}

	double getCpxUB() throws IloException {
		return this._ub;
	}

	byte getCpxType() throws IloException {
		return getConvType();
	}

	static byte getTypeByte(IloNumVarType type) {
		// Indexes _TypeByte by the type's value, so that value must fall within the table's three
		// entries.
		return _TypeByte[type.getTypeValue()];
	}

	byte getTypeByte() {
		return this._type;
	}

	final byte getConvType() {
		// An active conversion type takes precedence over the declared type byte.
		if (this._conv != null)
			return getTypeByte(this._conv);
		return getTypeByte();
	}

	void setConversion(IloConversion conv, IloNumVarType newType) throws MultipleConversionException, IloException {
		// Setting a second conversion without calling clearConversion in between throws
		// MultipleConversionException.
		if (this._conv != null)
			throw new MultipleConversionException(this);
		this._conv = newType;
		if (getCplexI() != null) {
			getCplexI().setType(this._varIndex, getCpxType());
			getCplexI().setLB(this._varIndex, this._lb);
		}
	}

	void clearConversion() throws IloException {
		this._conv = null;
		// Resets the solver type to the declared one and resends the lower bound with it.
		if (getCplexI() != null) {
			getCplexI().setType(this._varIndex, getCpxType());
			getCplexI().setLB(this._varIndex, getCpxLB());
		}
	}

	void setIndex(CplexIndex varIndex, CplexI cplex) throws IloException {
		this._varIndex = varIndex;
		setCplexI(cplex);
	}

	CplexIndex getVarIndex() {
		return this._varIndex;
	}

	/**
	 * Throws NullPointerException when the variable has no index, as after end or before setIndex.
	 */
	int getVarIndexValue() {
		return this._varIndex._index;
	}

	CplexIndex getOriginalIndex() {
		// The cast requires isMarked to be true; on an unmarked variable, both this method and
		// unmark throw ClassCastException.
		return ((TmpIndex) this._varIndex)._orig;
	}

	boolean isMarked() {
		return this._varIndex instanceof TmpIndex;
	}

	void mark(int index) {
		new TmpIndex(index).install(this);
	}

	void unmark() {
		((TmpIndex) this._varIndex).uninstall(this);
	}

	private static byte[] _TypeByte = { 67, 73, 66 };
	private IloNumVarType _conv;
}
