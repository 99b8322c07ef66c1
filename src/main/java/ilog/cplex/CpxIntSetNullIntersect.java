/*
 * Registers the engine's null-intersection constraint over two set variables. installGC installs
 * both variables before reading their indices and stores the returned handle, and uninstallGC
 * releases both variables, deletes the handle under type code 22 and sets it to null.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

public class CpxIntSetNullIntersect extends CpxGC {
   private static final long serialVersionUID = -3555728829537057569L;
   CpxIntSetVar _setvar1;
   CpxIntSetVar _setvar2;
   /**
    * Null until installGC runs, and null again after uninstallGC.
    */
   CplexIndex _gcIndex;
   
   CpxIntSetNullIntersect(CpxIntSetVar s1, CpxIntSetVar s2, String name) 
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
      getCplexI().deleteGC(_gcIndex, 22);
      _gcIndex = null;
   }

   void installGC(CplexI cpx) throws IloException {
      _setvar1.installCon(cpx);
      _setvar2.installCon(cpx);
      // Argument order follows the constructor: s1 first, then s2.
      _gcIndex = getCplexI().addSetVarNullIntersect(this, _setvar1._gcIndex, _setvar2._gcIndex, getName());
   }

   CplexIndex getGCIndex() throws IloException {
      return _gcIndex;
   }

   int getGCExtractedType() throws IloException {
      return 22;
   }

   public IloCopyable makeCopy(IloCopyManager manager) throws IloException {
      throw new UnsupportedOperationException("Copies of setvar constraints" +
					      "not supported");
   }
}
