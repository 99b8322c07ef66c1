/*
 * Integer variable of at least zero tied to the cardinality of a set variable. Installing it as a
 * variable first installs the set variable as a constraint, then registers an engine link between
 * this variable's index and the set variable's index; uninstalling undoes both and deletes the
 * link.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloNumVarType;

public class CpxIntSetCardVar extends CpxSubVar {
    private static final long serialVersionUID = 5219955913658537186L;

	private CpxIntSetVar _setvar;
    CplexIndex _gcIndex;
   
    protected CpxIntSetCardVar(CpxIntSetVar var, String name) throws IloException {
        // Integer type with bounds 0 to Double.MAX_VALUE.
        super(0.0,Double.MAX_VALUE,IloNumVarType.Int,name);
        _setvar = var;
    }

    void removeVarsFromSubVar(CplexIndex index) throws IloException {}

    void installVar(IloCplexModeler cplex) throws IloException {
        // The set variable is installed first so its _gcIndex exists for addSetVarCard; cplex must
        // be an IloCplex or the cast throws.
        _setvar.installCon(((IloCplex)cplex).getCplexI());
        // Relies on this object already holding its CplexI.
        _gcIndex = getCplexI().addSetVarCard(this, getVarIndex(), _setvar._gcIndex, getName());
    }

    void uninstallVar(IloCplexModeler cplex) throws IloException {
        _setvar.uninstallCon();
        // The link is deleted and its index cleared, so a later install registers a fresh one.
        getCplexI().deleteGC(_gcIndex, 14);
        _gcIndex = null;
    }
    
    @Override
    public IloCopyable makeCopy(IloCopyManager mgr) throws IloException {
        throw new UnsupportedOperationException("Copies of abs not supported");
    } 

    @Override
    public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
        throw check;
    }

    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("card ( ");
        b.append(_setvar);
        b.append(" ) ");
        return b.toString();
    }
   
}
