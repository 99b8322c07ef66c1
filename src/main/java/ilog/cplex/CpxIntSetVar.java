/*
 * Holds a set variable as two integer sets, the possible elements and the required ones, and
 * registers it with the engine as type 12. Each add or remove call edits the local set first. Once
 * the variable is installed, the same call also passes this variable to changeSetVar. Set
 * constraints call installCon and uninstallCon on it and read its _gcIndex after installing it.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloIntSetVar;

public class CpxIntSetVar extends CpxGC implements IloIntSetVar {
   private static final long serialVersionUID = -4474040577130337226L;
   CpxIntSet _possible;
   CpxIntSet _required;
   CpxIntSetCardVar _card;
   CplexIndex _gcIndex;

   CpxIntSetVar(CpxIntSet possible, String name) throws IloException {
      super(name);
      _possible = possible;
      // Without an explicit required set, the variable starts with an empty one.
      _required = new CpxIntSet();
      _card = null;
   }

   CpxIntSetVar(CpxIntSet possible, CpxIntSet required,
	     String name) throws IloException {
      super(name);
      _possible = possible;
      _required = required;
      _card = null;
   }

   public CpxIntSetCardVar getCardVar() throws IloException {
      if ( _card == null )
	 _card = new CpxIntSetCardVar(this, null);
      return _card;
   }

   public boolean isPossible(int elt) throws IloException {
      return _possible.contains(elt);
   }

   int getPossibleSize() throws IloException {
      return _possible.size();
   }

   public void addPossible(int elt) throws IloException {
      _possible.add(elt);
      // Before installation, only the local set changes.
      if (isInstalledCon()) 
	 getCplexI().changeSetVar(this);
   }

   public void removePossible(int elt) throws IloException {
      _possible.remove(elt);
      if (isInstalledCon())
	 getCplexI().changeSetVar(this);
   }

   public boolean isRequired(int elt) throws IloException {
      // Returns false when no required set exists, since the three-argument constructor may store
      // null.
      return (_required != null && _required.contains(elt));
   }

   public void addRequired(int elt) throws IloException {
      _required.add(elt);
      if (isInstalledCon())
	 getCplexI().changeSetVar(this);
   }

   public void removeRequired(int elt) throws IloException {
      _required.remove(elt);
      if (isInstalledCon())
	 getCplexI().changeSetVar(this);
   }

   int getRequiredSize() throws IloException {
      return _required.size();
   }

   public String toString() {
      StringBuffer buf = new StringBuffer();
      buf.append("SetVar ( ");
      buf.append(_possible);
      // The required set, when present, is appended directly after the possible set.
      if ( _required != null)
	 buf.append(_required);
      buf.append(" ) ");
      return buf.toString();
   }

   int[] getPossibleArray() throws IloException {
      return _possible.toArray();
   }
   
   int[] getRequiredArray() throws IloException {
      return _required.toArray();
   }

   void removeVars(CplexIndex extracted) throws IloException {
   }
   
   void uninstallGC() throws IloException {
      getCplexI().deleteGC(_gcIndex, 12);
      _gcIndex = null;
   }

   void installGC(CplexI cpx) throws IloException {
      _gcIndex = getCplexI().addSetVar(this, getName());
   }

   CplexIndex getGCIndex() throws IloException {
      return _gcIndex;
   }

   int getGCExtractedType() throws IloException {
      return 12;
   }

   public IloCopyable makeCopy(IloCopyManager manager) throws IloException {
      throw new UnsupportedOperationException("Copies of setvar not supported");
   }
}
