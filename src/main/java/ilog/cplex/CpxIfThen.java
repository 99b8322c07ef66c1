/*
 * Models an implication between two constraints as the range 0 <= right - left over their 0..1
 * indicator values, so left at 1 forces right to 1 and left at 0 leaves right free. The range is
 * built lazily by makeRange and shares this constraint's variable index and engine. When this
 * constraint is named, unnamed operands get derived names.
 */
package ilog.cplex;

import ilog.concert.IloConstraint;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

public class CpxIfThen extends CpxGC {
    private static final long serialVersionUID = -3873356250529648400L;
	
	CpxSubVar _left; // If
    CpxSubVar _right; // Then

    public CpxIfThen(CplexI cpl, IloConstraint left, IloConstraint right, String name) throws IloException {
        super(name);
        // Both operands must be CpxSubVar instances, otherwise the cast throws ClassCastException.
        _left  = (CpxSubVar) left;
        _right = (CpxSubVar) right;
    }

    @Override
    CpxRange makeRange(CplexI cpl) throws IloException {
        CpxLinearExpr e = new CpxLinearNumExpr(null,null,0,0,0.);
        // Example: a constraint named "c" names unnamed operands "c_if" and "c_then"; operands
        // that already have names keep them.
        if (getName() != null) {
            if (_left.getName() == null)
                _left.setName(getName() + "_if");
            if (_right.getName() == null)
                _right.setName(getName() + "_then");
        }
        e.addTerm(_right,1.);
        e.addTerm(_left,-1.);
        // Upper bound Double.MAX_VALUE leaves the range open above.
        CpxRange r = new CpxRange(null,0.,e,Double.MAX_VALUE,getName());
        r.setCplexI(getCplexI());
        // The range uses this object's own index, so installing the range installs this indicator.
        r._varIndex = _varIndex;
        return r;
    }

    @Override
    int getGCExtractedType() throws IloException {
        return 3;
    }

    @Override
    void removeVars(CplexIndex index) throws IloException {
        // Removal is delegated to both operands.
        _left.removeVars(index);
        _right.removeVars(index);
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("IloIfThen ");
        if (getName()!= null)
            b.append(getName());
        b.append(" {\n (");
        b.append(_left);
        b.append(") => (");
        b.append(_right);
        b.append(")\n}");
        return b.toString();
    }

    public IloCopyable makeCopy(IloCopyManager mgr) throws IloException {
        // The copy is built from copies of both operands; the name is not passed on.
        return mgr.getModeler().ifThen((IloConstraint)mgr.getCopy(_left),
                                       (IloConstraint)mgr.getCopy(_right));
    }

	@Override
	public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
        throw check;
	} 

}
