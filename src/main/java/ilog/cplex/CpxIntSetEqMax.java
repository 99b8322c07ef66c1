/*
 * Links a numeric variable to a set variable through a weight for each element the set may
 * contain, registered with addSetVarMax. A weight comes from the int function, else the num
 * function, else the element itself. installGC installs the set variable, marks _var as used,
 * builds the weights and keeps the returned index; uninstallGC releases the variable, uninstalls
 * the set variable and deletes the constraint.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloIntToIntFunction;
import ilog.concert.IloIntToNumFunction;

public class CpxIntSetEqMax extends CpxGC {
    private static final long serialVersionUID = 5911496214701988165L;
   
	CpxIntSetVar    _setvar;
    CpxNumVar       _var;
    /**
     * Each constructor sets at most one of the two functions; when both are null the elements are
     * used as weights.
     */
    IloIntToIntFunction _intFunction = null;
    IloIntToNumFunction _numFunction = null;
    CplexIndex      _gcIndex;

    CpxIntSetEqMax(CpxIntSetVar var, CpxNumVar var1, String name) throws IloException {
        super(name);
        _setvar = var;
        _var    = var1;
        _intFunction = null;
    }

    CpxIntSetEqMax(CpxIntSetVar var, CpxNumVar var1, IloIntToIntFunction f, String name) throws IloException {
        super(name);
        _setvar = var;
        _var    = var1;
        _intFunction = f;
    }    
    
    CpxIntSetEqMax(CpxIntSetVar var, CpxNumVar var1, IloIntToNumFunction f, String name) throws IloException {
        super(name);
        _setvar = var;
        _var    = var1;
        _numFunction = f;
    }    

    void removeVars(CplexIndex index) throws IloException {}

    void uninstallGC() throws IloException {
        // Steps run in reverse of installGC.
        getCplexI().unUseVar(_var);
        _setvar.uninstallCon();
        getCplexI().deleteGC(_gcIndex, 17);
        _gcIndex = null;
    }

    void installGC(CplexI cplex) throws IloException {
        _setvar.installCon(cplex);
        cplex.useVar(_var,true);
        // The weight array has one slot per possible element, in the order of getPossibleArray.
        int size = _setvar.getPossibleSize();
        double[] c = new double[_setvar.getPossibleSize()];
        int[] possible = _setvar.getPossibleArray();
        // Example: possible elements {2, 5} with an int function squaring its input give weights
        // {4, 25}; with no function the weights are {2, 5}. The int function is checked first.
        for (int k=0; k<size;k++){
            if (_intFunction!=null) {
                c[k] = _intFunction.value(possible[k]);
            }
            else if (_numFunction!=null) {
                c[k] = _numFunction.value(possible[k]);
            }
            else {
                c[k] = possible[k];
            }
        }
        // _var's index is read only after useVar has registered it.
        _gcIndex = getCplexI().addSetVarMax(this, _setvar._gcIndex,_var.getVarIndex(),c, getName());
    }

    @Override
    CplexIndex getGCIndex()          throws IloException {return _gcIndex;}
    @Override
    int        getGCExtractedType()  throws IloException {return 17;}

    @Override
    public IloCopyable makeCopy(IloCopyManager mgr) throws IloException {
        throw new UnsupportedOperationException("Copies of setvar constraints" + "not supported");
    }

}
