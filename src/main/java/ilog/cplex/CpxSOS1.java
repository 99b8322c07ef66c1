/*
 * Special-ordered set of type 49, exposed as the Concert SOS1 interface. makeCopy maps each
 * variable through the copy manager and rebuilds an SOS1 with the same weights and name on an
 * IloMPModeler. Any other modeler gets UnsupportedOperationException.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumVar;
import ilog.concert.IloSOS1;

class CpxSOS1 extends CpxSOS implements IloSOS1{
   private static final long serialVersionUID = 4368914215240801856L;
    protected CpxSOS1(CplexI cplex, CplexIndex index,String name)
    {
       super(cplex,index,name);
    }

    protected CpxSOS1(CplexI cplex,CpxNumVar var[], double wgt[],int start,int len, String name)  throws IloException{
       // Passes type 49 to the shared constructor, matching what getSOSType returns.
       super(cplex,(byte) 49,var,wgt,start,len,name);
    }

    public IloCopyable makeCopy(IloCopyManager mgr) throws IloException {

       if (mgr.getModeler() instanceof IloMPModeler) {
         IloMPModeler mdl = (IloMPModeler)mgr.getModeler();
         IloNumVar v[] = getNumVars();
         IloNumVar cv[] = new IloNumVar[v.length];
         // Copies are taken one by one, in order, so cv[i] keeps the weight at position i.
         for (int i = 0; i < v.length; i++) {
           cv[i] = (IloNumVar)mgr.getCopy(v[i]);
         }
         return mdl.SOS1(cv,getValues(),getName());
       }
       else
         throw new UnsupportedOperationException();
    }

    byte getSOSType() {
      return 49;
    }
}
