/*
 * Base for general constraints that are also boolean 0..1 sub-variables. Constraint installation
 * is reference-counted: only the first installCon attaches the CplexI and calls installGC, and
 * only the uninstallCon that brings the count back to zero calls uninstallGC and detaches. The
 * default installGC and uninstallGC go through a lazily built CpxRange from makeRange, which
 * throws here, so subclasses override makeRange or replace installGC and uninstallGC. The same
 * range also backs use as a variable and is dropped only when it is neither installed as
 * constraint nor as variable.
 */
package ilog.cplex;

import ilog.concert.IloConstraint;
import ilog.concert.IloException;
import ilog.concert.IloNumVarType;

import java.io.IOException;
import java.io.ObjectOutputStream;

public abstract class CpxGC extends CpxSubVar implements IloConstraint {
    private static final long serialVersionUID = -6444827086816838226L;

	/**
	 * Number of outstanding installCon calls; zero means not installed as a constraint.
	 */
	private int				  _gcCnt;

    CpxGC(String name) throws IloException {
        super(0.,1.,IloNumVarType.Bool,name);
        _gcCnt  = 0;
    }

    void installCon(CplexI cpl) throws IloException {
        // The engine check runs on every call, before counting; two installs and one uninstall
        // leave the count at 1 and the constraint installed.
        cpl.checkCplexI(this);
        ++_gcCnt;
        if (_gcCnt==1) {
            setCplexI(cpl);
            installGC(cpl);
        }
    }

    abstract void removeVars(CplexIndex index) throws IloException;

    /**
     * Transient, so a deserialized object rebuilds its range on the next install.
     */
    private transient CpxRange 	_range = null;
    protected final CpxRange getGCRange()  { return _range; }

    @Override
    CpxRange makeRange(CplexI cpl) throws IloException {
        throw new UnsupportedExpressionException(this);
    }

    @Override
    void installVar(IloCplexModeler cpx) throws IloException {
        // makeRange may return null; in that case _varIndex is left unchanged.
        if (_range == null) {
            _range = makeRange(cpx.getCplexI());
        }
        if (_range != null) {
            CpxSubVar[] v = { _range };
            cpx.getCplexI().useVars(v,0,1,true);
            // Shares the range's index so this object and its range refer to the same engine
            // column.
            _varIndex = _range._varIndex;
        }
    }

    @Override
    void uninstallVar(IloCplexModeler cplex) throws IloException {
        if (_range != null)  {
            _range.uninstallVar(cplex);
            // The range is kept while it is still installed as a constraint.
            if (!_range.isInstalledCon())
                _range = null;
        }
    }

    @Override
    final boolean isInstalledCon() { return isInstalledExt(); }

    @Override
    void uninstallCon() throws IloException {
        --_gcCnt;
        // Only the call that reaches zero tears down.
        if (_gcCnt==0) {
            uninstallGC();
            setCplexI(null);
        }
    }

    void uninstallGC()  throws IloException {
        if (_range != null)  {
            _range.uninstallCon();
            if (!_range.isInstalledVar())
                _range = null;
        }
    }

    void installGC(CplexI cpl)  throws IloException {
        if (_range == null) {
            _range = makeRange(cpl);
        }
        if (_range != null) {
            _range.installCon(cpl);
        }
    }

    CplexIndex getGCIndex() throws IloException {
        if (_range != null)
            return _range.getIndex();
        return null;
    }

    abstract int getGCExtractedType() throws IloException;

    /**
     * Writes the object with the constraint uninstalled: the count is forced to 1 so one
     * uninstallCon fully removes it, the fields are written, it is reinstalled, and the old count
     * is restored in every path; an IloException from either step is wrapped in IOException.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        CplexI cpl = getCplexI();
        if (cpl != null) {
            int old = _gcCnt;
            try {
                if (old > 0) {
                    _gcCnt = 1;
                    uninstallCon();
                }
                try {
                    s.defaultWriteObject();
                } finally {
                    if (old > 0) {
                        installCon(cpl);
                    }
                }
            } catch (IloException e) {
                throw new IOException(e);
            } finally {
                _gcCnt = old;
            }
        } 
        else s.defaultWriteObject();
    }
}
