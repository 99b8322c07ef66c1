/*
 * Ties three set variables together in one engine constraint registered through
 * addSetVarIntersection, with _setvar first and the two operands after it. Installing installs all
 * three set variables before reading their indices; uninstalling uninstalls them and deletes the
 * constraint with the kind code that getGCExtractedType reports.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

public class CpxIntSetEqIntersection extends CpxGC {
    private static final long serialVersionUID = 8078086581736946807L;
	
	CpxIntSetVar 	_setvar;
    CpxIntSetVar 	_setvar1;
    CpxIntSetVar 	_setvar2;
    CplexIndex 		_gcIndex;

    CpxIntSetEqIntersection(CpxIntSetVar var, CpxIntSetVar var1, CpxIntSetVar var2, String name) throws IloException {
        super(name);
        _setvar  = var;
        _setvar1 = var1;
        _setvar2 = var2;
    }

    void removeVars(CplexIndex index) throws IloException {}

    /**
     * Each set variable is uninstalled before the engine constraint is deleted, and the index is
     * cleared afterwards.
     */
    void uninstallGC() throws IloException {
        _setvar.uninstallCon();
        _setvar1.uninstallCon();
        _setvar2.uninstallCon();
        getCplexI().deleteGC(_gcIndex, 21);
        _gcIndex = null;
    }

    void installGC(CplexI cplex) throws IloException {
        // Every set variable must be installed before its _gcIndex is read below.
        _setvar.installCon(cplex);
        _setvar1.installCon(cplex);
        _setvar2.installCon(cplex);
        _gcIndex = getCplexI().addSetVarIntersection(this, _setvar._gcIndex, _setvar1._gcIndex, _setvar2._gcIndex, getName());
    }

    @Override
    CplexIndex getGCIndex()          throws IloException {return _gcIndex;}
    @Override    
    int        getGCExtractedType()  throws IloException {return 21;}

    @Override
    public IloCopyable makeCopy(IloCopyManager mgr) throws IloException {
        throw new UnsupportedOperationException("Copies of setvar constraints" + "not supported");
    }

}
