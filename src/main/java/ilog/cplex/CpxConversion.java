/*
 * Records a target type for each variable in a group of CPLEX numeric variables, kept as parallel
 * arrays of variables and types. Installing it against a CplexI registers the variables as used
 * and tags each one with this conversion and its type. Uninstalling clears those tags, releases
 * the usage and detaches. removeVars shrinks the group while it is uninstalled and then reinstalls
 * it, so the tags and usage always match the current arrays. makeCopy rebuilds an equivalent
 * conversion through an IloMPModeler.
 */
package ilog.cplex;

import ilog.concert.IloConversion;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloModeler;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarType;

public class CpxConversion extends CpxExtractable implements IloConversion {
    private static final long serialVersionUID = -9209049008145753319L;

	/**
	 * Parallel to _type: _type[i] is the type for _var[i], and every constructor fills both arrays
	 * to the same length.
	 */
	CpxNumVar[]      _var;
    IloNumVarType[]  _type;

    private void makeArrays(int size) {
        _var  = new CpxNumVar[size];
        _type = new IloNumVarType[size];
    }

    /**
     * Copies the first size entries of each array, so both arrays must hold at least size
     * elements; later writes to the caller's arrays do not reach this object.
     */
    protected CpxConversion(int size, CpxNumVar[] a, IloNumVarType[] t, String name) {
        super(name);
        makeArrays(size);
        System.arraycopy(t,0,_type,0,size);
        System.arraycopy(a,0,_var,0,size);
    }

    /**
     * Gives all size variables the same type t.
     */
    protected CpxConversion(int size, CpxNumVar[] a, IloNumVarType t, String name) {
        super(name);
        makeArrays(size);
        for (int i=0;i<size;i++){
            _type[i]=t;
        }
        System.arraycopy(a,0,_var,0,size);
    }

    protected CpxConversion(CpxNumVar a, IloNumVarType t, String name) {
        super(name);
        makeArrays(1);
        _var[0] = a;
        _type[0] = t;
    }

    @Override
    public IloNumVarType getType(IloNumVar var) {
        for (int i = 0, len = _var.length; i < len; ++i){
            if(_var[i] == var){
                return _type[i];
            }
        }
        return null ;
    }

    /**
     * Drops every entry whose variable's _varIndex is the very same CplexIndex object as index.
     */
    void removeVars(CplexIndex index) throws IloException {
        CplexI cpl = getCplexI();
        if (cpl!=null)  {
            // Uninstalling before editing means clearConversion and unUseVars see exactly the
            // variables that installCon registered.
            uninstallCon();
        }
        // compact the remaining variables to the front, then shrink the arrays
        int atOut = 0;
        int length=_var.length;
        // Example: indices A, B, A with index A keeps only B, moved to slot 0, so atOut ends at 1.
        for (int i=0;i<length;++i) {
            if (_var[i]._varIndex!=index) {
                if (atOut<i) {
                    _var[atOut]  = _var[i];
                    _type[atOut] = _type[i];
                }
                ++atOut;
            }
        }
        // New arrays are allocated only when at least one entry was dropped.
        if (atOut<length) {
            CpxNumVar[] v = new CpxNumVar[atOut];
            IloNumVarType[] t = new IloNumVarType[atOut];
            System.arraycopy(_var,0,v,0,atOut);
            System.arraycopy(_type,0,t,0,atOut);
            _var  = v;
            _type = t;
        }
        if (cpl!=null)
            installCon(cpl);
    }

    void installCon(CplexI cpl) throws IloException {
        cpl.checkCplexI(this);
        // A second install against an installed conversion does nothing, so variable usage is not
        // counted twice.
        if (!isInstalledExt())  {
            setCplexI(cpl);
            int count = _var.length;
            // The variables are marked used before they are tagged with this conversion.
            cpl.useVars(_var,0,count,true);
            for (int i=0;i<count;++i)
                _var[i].setConversion(this,_type[i]);
        }
    }

    void uninstallCon() throws IloException {
        if (isInstalledExt()) {
            // Not installed means nothing to undo.
            for (int i=0, len=_var.length;i<len;++i)
                _var[i].clearConversion();
            getCplexI().unUseVars(_var,0,_var.length);
            setCplexI(null);
        }
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("IloConversion");
        // A named conversion prints as "IloConversion name[v:t,...]"; an unnamed one uses the
        // default Object string after an underscore.
        if (getName()!=null)
            buf.append(" " + getName() + "[");
        else 
            buf.append("_" + super.toString() + "[");
        int count = _var.length;
        for (int i=0; i<count ; ++i){
            buf.append(_var[i]);
            buf.append(":");
            buf.append(_type[i]);
            if (i<count-1)
                buf.append(",\n               ");
        }
        buf.append("]");
        return buf.toString();
    }

    @Override
    public IloCopyable makeCopy(IloCopyManager m) throws IloException {
        IloModeler mod=m.getModeler();
        // Only MP modelers can build a conversion; any other modeler gets
        // UnsupportedOperationException.
        if (mod instanceof IloMPModeler)
            return ((IloMPModeler)mod).conversion(_var, _type, getName());
        else throw new UnsupportedOperationException();    
    } 
}
