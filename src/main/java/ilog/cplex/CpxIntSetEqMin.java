/*
 * Links a numeric variable to a set variable through per-element weights, registered with
 * addSetVarMin. Weights come from the int function, else the num function, else the elements
 * themselves. installGC installs the set variable and marks _var used before building the weights;
 * uninstallGC undoes both and deletes the engine constraint under the code that getGCExtractedType
 * returns.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloIntToIntFunction;
import ilog.concert.IloIntToNumFunction;

public class CpxIntSetEqMin extends CpxGC {
    private static final long serialVersionUID = 3700520691804497896L;

	CpxIntSetVar    _setvar;
    CpxNumVar       _var;
    /**
     * Each constructor sets at most one of the two functions; when both are null the elements are
     * used as weights.
     */
    IloIntToIntFunction _intFunction = null;
    IloIntToNumFunction _numFunction = null;
    CplexIndex      _gcIndex;

    CpxIntSetEqMin(CpxIntSetVar var, CpxNumVar var1, String name) throws IloException {
        super(name);
        _setvar = var;
        _var    = var1;
    }

    CpxIntSetEqMin(CpxIntSetVar var, CpxNumVar var1, IloIntToIntFunction f, String name) throws IloException {
        super(name);
        _setvar = var;
        _var    = var1;
        _intFunction = f;
    }    
    
    CpxIntSetEqMin(CpxIntSetVar var, CpxNumVar var1, IloIntToNumFunction f, String name) throws IloException {
        super(name);
        _setvar = var;
        _var    = var1;
        _numFunction = f;
    }    

    void removeVars(CplexIndex index) throws IloException {}

    void uninstallGC() throws IloException {
        // Releases the variable and the set variable before deleting the engine constraint.
        getCplexI().unUseVar(_var);
        _setvar.uninstallCon();
        getCplexI().deleteGC(_gcIndex, 16);
        _gcIndex = null;
    }

    void installGC(CplexI cplex) throws IloException {
        _setvar.installCon(cplex);
        cplex.useVar(_var,true);
        // One weight per possible element of the set variable, in the order of getPossibleArray.
        int size = _setvar.getPossibleSize();
        double[] c = new double[_setvar.getPossibleSize()];
        int[] possible = _setvar.getPossibleArray();
        // Example: possible elements {1, 3} with a num function halving its input give weights
        // {0.5, 1.5}; with no function the weights are {1, 3}.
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
        // The engine index returned here is kept for deleteGC and getGCIndex.
        _gcIndex = getCplexI().addSetVarMin(this, _setvar._gcIndex,_var.getVarIndex(),c, getName());
    }

    @Override
    CplexIndex getGCIndex()          throws IloException {return _gcIndex;}
    @Override
    int        getGCExtractedType()  throws IloException {return 16;}

    @Override
    public IloCopyable makeCopy(IloCopyManager mgr) throws IloException {
        throw new UnsupportedOperationException("Copies of setvar constraints" + "not supported");
    }

}
