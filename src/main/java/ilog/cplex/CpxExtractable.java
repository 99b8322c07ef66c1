/*
 * Base for model objects that can be installed into a CplexI engine: it holds a name and the
 * engine reference, and a non-null reference means installed. end() parks the object on a shared
 * sentinel engine instead of null.
 */
package ilog.cplex;

import ilog.concert.IloAddable;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class CpxExtractable implements IloAddable,CpxCopyable, Serializable {
	private static final long serialVersionUID = 3043404449062123297L;
	
	String 		    _name;
    CplexI 		    _cplexi;

    /**
     * Shared sentinel set by end(); because it is non-null, an ended object still reports
     * isInstalledExt as true.
     */
    static CplexI _cpxEnd  = new CplexI(false);
    void end() throws IloException {
        _cplexi = _cpxEnd;
        _name   = null;
    }
    private void writeObject(ObjectOutputStream s)
    throws IOException {
        // The engine reference is nulled around defaultWriteObject so it is not serialized, then
        // put back.
        CplexI cpl  = _cplexi;
        _cplexi     = null;
        s.defaultWriteObject();
        _cplexi     = cpl;
    }

    CpxExtractable() {}

    CpxExtractable(String name) {
        _name = name;
    }

    @Override
    public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
        // Always throws the given check.
        throw check;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public void setName(String s) {
        _name = s;
    }

    /**
     * By default an object cannot be installed or uninstalled; subclasses that support it override
     * both methods.
     */
    void installCon(CplexI cpl)   throws IloException {
        throw new IloCplex.UnknownObjectException(this);
    }

    void uninstallCon() throws IloException {
        throw new IloCplex.UnknownObjectException(this);
    }

    final boolean isInstalledExt()  { return _cplexi != null; }
    final CplexI  getCplexI()       { return _cplexi; }
    final void    setCplexI(CplexI c){ _cplexi = c; }

    public abstract IloCopyable makeCopy(IloCopyManager mgr) throws IloException;
}
