/*
 * Expresses inequality between a set variable and either a second set variable or a constant set,
 * depending on which constructor ran; a null _set marks the two-variable form. That same test
 * picks the engine call in installGC, the type code used by uninstallGC and the value of
 * getGCExtractedType, so the three stay consistent: 25 for two variables and 26 for a constant
 * set.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

public class CpxIntSetNEq extends CpxGC {
   private static final long serialVersionUID = -3318137185208665964L;
   CpxIntSetVar _setvar1;
   CpxIntSetVar _setvar2;
   CpxIntSet    _set;
   CplexIndex _gcIndex;

   CpxIntSetNEq(CpxIntSetVar s1, CpxIntSetVar s2, String name) 
   throws IloException {
      super(name);
      _setvar1 = s1;
      _setvar2 = s2;
      _set = null;
   }

   CpxIntSetNEq(CpxIntSetVar s, CpxIntSet set, String name) throws IloException {
      super(name);
      _setvar1 = s;
      _setvar2 = null;
      _set = set;
   }

   void removeVars(CplexIndex extracted) throws IloException {
   }
   
   void uninstallGC() throws IloException {
      _setvar1.uninstallCon();
      // Only the two-variable form installed _setvar2, so only that form releases it here.
      if ( _set == null ) {
	 _setvar2.uninstallCon();
	 getCplexI().deleteGC(_gcIndex, 25);
      }
      else {
	 getCplexI().deleteGC(_gcIndex, 26);
      }
      _gcIndex = null;
   }

   void installGC(CplexI cpx) throws IloException {
      _setvar1.installCon(cpx);
      if ( _set == null ) {
	 _setvar2.installCon(cpx);
	 _gcIndex = getCplexI().addSetVarNEq(this, _setvar1._gcIndex,_setvar2._gcIndex,getName());
      } 
      else
	 _gcIndex = getCplexI().addSetVarNEqCst(this, _setvar1._gcIndex,_set.toArray(), getName());
   }

   CplexIndex getGCIndex() throws IloException {
      return _gcIndex;
   }

   int getGCExtractedType() throws IloException {
      if ( _set == null ) 
	 return 25;
      return 26;
   }

   public IloCopyable makeCopy(IloCopyManager manager) throws IloException {
      throw new UnsupportedOperationException("Copies of setvar constraints"+
					      "not supported");
   }
}
