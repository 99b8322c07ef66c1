/*
 * Links a numeric variable to a set variable through per-element weights, registered with
 * addSetVarSum. Each weight is the int function's value, else the num function's value, else the
 * element itself. installGC installs the set variable and marks _var used before building the
 * weights and storing the engine index; uninstallGC releases the variable, uninstalls the set
 * variable and deletes the constraint under the code that getGCExtractedType reports.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloIntToIntFunction;
import ilog.concert.IloIntToNumFunction;

public class CpxIntSetEqSum extends CpxGC {
    private static final long serialVersionUID = 887591472461418683L;

	CpxIntSetVar        _setvar;
    CpxNumVar           _var;
    /**
     * Each constructor sets at most one of the two functions; when both are null the weights are
     * the raw elements.
     */
    IloIntToIntFunction _intFunction = null;
    IloIntToNumFunction _numFunction = null;
    CplexIndex          _gcIndex;

    CpxIntSetEqSum(CpxIntSetVar var, CpxNumVar var1, String name) throws IloException {
        super(name);
        _setvar = var;
        _var    = var1;
        _intFunction = null;
    }

    CpxIntSetEqSum(CpxIntSetVar var, CpxNumVar var1, IloIntToIntFunction f, String name) throws IloException {
        super(name);
        _setvar = var;
        _var    = var1;
        _intFunction = f;
    }    
    
    CpxIntSetEqSum(CpxIntSetVar var, CpxNumVar var1, IloIntToNumFunction f, String name) throws IloException {
        super(name);
        _setvar = var;
        _var    = var1;
        _numFunction = f;
    }    

    void removeVars(CplexIndex index) throws IloException {}

    void uninstallGC() throws IloException {
        // Reverse order of installGC, and the index is cleared once the engine constraint is
        // deleted.
        getCplexI().unUseVar(_var);
        _setvar.uninstallCon();
        getCplexI().deleteGC(_gcIndex, 15);
        _gcIndex = null;
    }

    void installGC(CplexI cplex) throws IloException {
        _setvar.installCon(cplex);
        cplex.useVar(_var,true);
        // Weights follow the order of getPossibleArray, one per element.
        int size = _setvar.getPossibleSize();
        double[] c = new double[_setvar.getPossibleSize()];
        int[] possible = _setvar.getPossibleArray();
        // Example: possible elements {4, 7} with an int function adding 1 give weights {5, 8};
        // without any function the weights are {4, 7}.
        for (int k=0; k<size;k++){
            if (_intFunction!=null){
                c[k] = _intFunction.value(possible[k]);
            }
            else if (_numFunction!=null){
                c[k] = _numFunction.value(possible[k]);
            }
            else {
                c[k] = possible[k];
            }
        }
        // The variable's index is valid here because useVar ran earlier in this method.
        _gcIndex = getCplexI().addSetVarSum(this, _setvar._gcIndex,_var.getVarIndex(),c, getName());
    }

    @Override
    CplexIndex getGCIndex()           throws IloException {return _gcIndex;}
    @Override    
    int        getGCExtractedType()   throws IloException {return 15;}

    @Override
    public IloCopyable makeCopy(IloCopyManager mgr) throws IloException {
        throw new UnsupportedOperationException("Copies of setvar constraints" + "not supported");
    }

}
