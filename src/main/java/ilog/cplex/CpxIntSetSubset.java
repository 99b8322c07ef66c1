/*
 * Represents a subset relation between a set variable and either another set variable or a
 * constant set, with _strict passed unchanged to the engine. The constructor used fixes the form:
 * the two-variable form uses addSetVarSubset and type 18, while both constant-set forms use
 * addSetVarDomain and type 19. _inverse records whether the constant set came first in the
 * argument list. installGC, uninstallGC and getGCExtractedType all branch on whether _set is null,
 * so those three stay in step.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

public class CpxIntSetSubset extends CpxGC {
   private static final long serialVersionUID = 6397289130032840932L;
   CpxIntSetVar _setvar1;
   CpxIntSetVar _setvar2;
   CpxIntSet    _set;
   /**
    * True only when the object is built by the constructor that takes the constant set before the
    * variable.
    */
   boolean      _inverse;
   boolean      _strict;
   CplexIndex _gcIndex;
   
   CpxIntSetSubset(CpxIntSetVar s1, CpxIntSetVar s2, boolean strict, String name) 
   throws IloException {
      super(name);
      _setvar1 = s1;
      _setvar2 = s2;
      _set = null;
      _inverse = false;
      _strict = strict;
   }

   CpxIntSetSubset(CpxIntSetVar s, CpxIntSet set, boolean strict, String name) throws IloException {
      super(name);
      _setvar1 = s;
      _setvar2 = null;
      _set = set;
      _inverse = false;
      _strict = strict;
   }

   CpxIntSetSubset(CpxIntSet set ,CpxIntSetVar s, boolean strict, String name) throws IloException {
      super(name);
      _setvar1 = s;
      _setvar2 = null;
      _set = set;
      _inverse = true;
      _strict = strict;
   }

   void removeVars(CplexIndex extracted) throws IloException {
   }
   
   void uninstallGC() throws IloException {
      _setvar1.uninstallCon();
      if ( _set == null ) {
	 _setvar2.uninstallCon();
	 getCplexI().deleteGC(_gcIndex, 18);
      }
      else {
	 getCplexI().deleteGC(_gcIndex, 19);
      }
      _gcIndex = null;
   }

   void installGC(CplexI cpx) throws IloException {
      _setvar1.installCon(cpx);
      if (_set == null) {
	 _setvar2.installCon(cpx);
	 _gcIndex = getCplexI().addSetVarSubset(this, _setvar1._gcIndex, _setvar2._gcIndex, _strict, getName());
      }
      else {
	 // The two domain calls differ only in which of the first two boolean flags is true; _inverse
	 // selects the call where the second flag is true.
	 if (_inverse) {
	    _gcIndex = getCplexI().addSetVarDomain(this, 
						   _setvar1._gcIndex,
						   _set.toArray(),
						   false,
						   true,
						   false,
						   _strict,
						   getName());
	 }
	 else {
	    _gcIndex = getCplexI().addSetVarDomain(this,
						   _setvar1._gcIndex,
						   _set.toArray(),
						   true,
						   false,
						   false,
						   _strict,
						   getName());
	 }
      }
   }

   CplexIndex getGCIndex() throws IloException {
      return _gcIndex;
   }

   int getGCExtractedType() throws IloException {
      if ( _set == null ) 
	 return 18;
      return 19;
   }
   
   public IloCopyable makeCopy(IloCopyManager manager) throws IloException {
      throw new UnsupportedOperationException("Copies of setvar constraints" +
					      "not supported");
   }
}
