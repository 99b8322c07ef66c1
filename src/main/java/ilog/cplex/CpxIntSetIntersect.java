/*
 * Registers an intersection constraint between two set variables with the engine. installGC
 * installs both variables before reading their indices for addSetVarIntersect and keeps the
 * returned handle, and uninstallGC releases both variables, deletes the handle under type code 23
 * and sets it to null.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

public class CpxIntSetIntersect extends CpxGC {
   private static final long serialVersionUID = 964836875317498024L;
   CpxIntSetVar _setvar1;
   CpxIntSetVar _setvar2;
   CplexIndex _gcIndex;
   
   CpxIntSetIntersect(CpxIntSetVar s1, CpxIntSetVar s2, String name) 
   throws IloException {
      super(name);
      _setvar1 = s1;
      _setvar2 = s2;
   }

   void removeVars(CplexIndex extracted) throws IloException {
   }
   
   void uninstallGC() throws IloException {
      _setvar1.uninstallCon();
      _setvar2.uninstallCon();
      getCplexI().deleteGC(_gcIndex, 23);
      _gcIndex = null;
   }

   void installGC(CplexI cpx) throws IloException {
      _setvar1.installCon(cpx);
      _setvar2.installCon(cpx);
      // Both variables are installed just above, so their _gcIndex fields are read only after
      // installation.
      _gcIndex = getCplexI().addSetVarIntersect(this, _setvar1._gcIndex,_setvar2._gcIndex,getName());
   }

   CplexIndex getGCIndex() throws IloException {
      return _gcIndex;
   }

   int getGCExtractedType() throws IloException {
      return 23;
   }
   
   public IloCopyable makeCopy(IloCopyManager manager) throws IloException {
      throw new UnsupportedOperationException("Copies of setvar constraints"+
					      "not supported");
   }
}
