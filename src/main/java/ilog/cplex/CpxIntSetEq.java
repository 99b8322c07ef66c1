/*
 * Constrains a set variable to equal either another set variable or a fixed set; each constructor
 * sets exactly one of _setvar2 and _set, and every method branches on whether _set is null.
 * installGC installs the operand set variables before reading their indices and keeps the engine
 * index it gets back. uninstallGC undoes this with the same kind code that getGCExtractedType
 * reports.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

public class CpxIntSetEq extends CpxGC {
    private static final long serialVersionUID = 3433100990791537879L;

	CpxIntSetVar 	_setvar1;
    CpxIntSetVar 	_setvar2;
    /**
     * Null exactly when the comparison is between two set variables.
     */
    CpxIntSet 		_set;
    CplexIndex 		_gcIndex;

    CpxIntSetEq(CpxIntSetVar var1, CpxIntSetVar var2, String name) throws IloException {
        super(name);
        _setvar1 = var1;
        _setvar2 = var2;
        _set     = null;
    }

    CpxIntSetEq(CpxIntSetVar var1, CpxIntSet set, String name) throws IloException {
        super(name);
        _setvar1 = var1;
        _setvar2 = null;
        _set     = set;
    }

    void removeVars(CplexIndex index) throws IloException {}

    /**
     * Overrides the range-based default, so no CpxRange is built for this constraint.
     */
    void uninstallGC() throws IloException {
        _setvar1.uninstallCon();
        if (_set==null) {
            _setvar2.uninstallCon();
            // The code passed to deleteGC matches what getGCExtractedType returns for this case.
            getCplexI().deleteGC(_gcIndex, 24);
        }
        else {
            getCplexI().deleteGC(_gcIndex, 19);
        }
        _gcIndex = null;
    }

    void installGC(CplexI cplex) throws IloException {
        _setvar1.installCon(cplex);
        if (_set==null) {
           _setvar2.installCon(cplex);
           _gcIndex = getCplexI().addSetVarEq(this, _setvar1._gcIndex, _setvar2._gcIndex, getName());
        } else {
            // The fixed set is passed as an array of its elements, with a fixed set of boolean
            // flags.
            _gcIndex = getCplexI().addSetVarDomain(this, _setvar1._gcIndex, _set.toArray(),true, true, false,false, getName());
        }
    }

    @Override
    CplexIndex getGCIndex()          throws IloException {return _gcIndex;}
    
    @Override
    int        getGCExtractedType()   throws IloException {
        if (_set==null)
            return 24;
        else 
            return 19;
    }

    public IloCopyable makeCopy(IloCopyManager mgr) throws IloException {
        throw new UnsupportedOperationException("Copies of setvar constraints" + "not supported");
    }

}
