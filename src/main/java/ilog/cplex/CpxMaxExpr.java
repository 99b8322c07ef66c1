/*
 * Models the maximum of several expressions and a constant as a float variable bounded by minus
 * and plus Double.MAX_VALUE. installVar wraps each base in a CpxSubExpr, registers the wrappers
 * and adds a max constraint for this variable, keeping both the wrappers and the returned index.
 * uninstallVar releases them, so it requires a prior installVar. makeCopy rebuilds the expression
 * from copied bases through the manager's modeler.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVarType;

public class CpxMaxExpr extends CpxSubVar {
	private static final long serialVersionUID = 4466704288621633478L;
	
	private double _cst;
    private CpxNumExpr[] _bases; // vars/exprs in the max
    CplexIndex _gcIndex; // index of gen cst
	
	protected CpxMaxExpr(IloNumExpr[] bases, double cst, String name) throws IloException {
		super(-Double.MAX_VALUE, Double.MAX_VALUE, IloNumVarType.Float, name);
        _bases = new CpxNumExpr[bases.length];
        for (int i = 0; i < bases.length; ++i) {
            _bases[i] = (CpxNumExpr)bases[i];
        }

        _cst = cst;
	}

	/**
	 * Forwards removal of variables with the given index to every base expression.
	 */
	void removeVarsFromSubVar(CplexIndex varIndex) throws IloException {
        removeVarsFromSubExpr(_bases, varIndex);
	}


    /**
     * Holds one wrapper per base; installVar sets it and uninstallVar clears it.
     */
    CpxSubExpr[] _subExprs;
    /**
     * Each base gets its own position i and weight 1.0, so three bases pass [0,1,2] and
     * [1.0,1.0,1.0] together with the wrappers.
     */
    void installVar(IloCplexModeler cpxmod) throws IloException {
        int n = _bases.length;
        int[] resVarArray = new int[n];
        double[] valArray = new double[n];

        _subExprs = new CpxSubExpr[n];

        for (int i = 0; i < _bases.length; ++i) {
            resVarArray[i]=i;
            valArray[i] = 1.;
            _subExprs[i] = new CpxSubExpr(_bases[i], null);
        }
        getCplexI().useVars(_subExprs, 0, n, true);
        
        _gcIndex = getCplexI().addMax(this, _varIndex, true,
                _cst, n, resVarArray,
                valArray, _subExprs, getName());
        
    }

    /**
     * Releases in the reverse order of installVar: the wrappers first, then the constraint. Both
     * fields are then nulled, so another call needs a new installVar first.
     */
    void uninstallVar(IloCplexModeler cpxmod) throws IloException {
        getCplexI().unUseVars(_subExprs,0,_subExprs.length);
        _subExprs = null;
        getCplexI().deleteGC(_gcIndex, 7);
        _gcIndex = null;
    } 


	public IloCopyable makeCopy(IloCopyManager  manager) throws IloException {
        IloMPModeler cpxmod = (IloMPModeler)manager.getModeler();
        // Several bases become the max of their max and _cst, while a single base passes _cst.
        if (_bases.length > 1) {
            IloNumExpr[] newbases = new IloNumExpr[_bases.length];
		    for (int i = 0; i < _bases.length; ++i) {
                newbases[i] = (IloNumExpr)manager.getCopy(_bases[i]);
            }
		    return cpxmod.max(cpxmod.max(newbases), _cst);
        } else {
		    return cpxmod.max((IloNumExpr)manager.getCopy(_bases[0]), _cst);
        }
    }

	/**
	 * Prints "max", then the name when set, then the bases separated by commas in parentheses; the
	 * constant is not printed.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("max ");
		if (getName() != null) {
			buffer.append(getName());
		}
		buffer.append(" (");
		for (int i = 0; i < _bases.length; ++i) {
			buffer.append(_bases[i]);
            if (i < (_bases.length -1)) {
			    buffer.append(",");
            }
		}
		buffer.append(")");
		return buffer.toString();
	}
	public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
		throw check;
	}
} // class CpxMaxExpr
