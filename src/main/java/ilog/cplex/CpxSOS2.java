/*
 * Special-ordered set of type 50, exposed as the Concert SOS2 interface. makeCopy maps each
 * variable through the copy manager and rebuilds an SOS2 with the same weights and name on an
 * IloMPModeler. Any other modeler gets UnsupportedOperationException.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumVar;
import ilog.concert.IloSOS2;

class CpxSOS2 extends CpxSOS implements IloSOS2{
   private static final long serialVersionUID = 4169081269998835508L;
    protected CpxSOS2(CplexI cplex, CplexIndex index,String name)
    {
        super(cplex,index,name);
    }


    protected CpxSOS2(CplexI cplex,CpxNumVar var[], double wgt[],int start,int len, String name)  throws IloException{
        // Passes type 50 to the shared constructor, matching what getSOSType returns.
        super(cplex,(byte) 50,var,wgt,start,len,name);
    }

    public IloCopyable makeCopy(IloCopyManager mgr) throws IloException {
       if (mgr.getModeler() instanceof IloMPModeler) {
         IloMPModeler mdl = (IloMPModeler)mgr.getModeler();
         IloNumVar v[] = getNumVars();
         IloNumVar cv[] = new IloNumVar[v.length];
         // Copies are taken in order, so cv[i] lines up with the weight at position i.
         for (int i = 0; i < v.length; i++) {
           cv[i] = (IloNumVar)mgr.getCopy(v[i]);
         }
         return mdl.SOS2(cv,getValues(),getName());
       }
       else
         throw new UnsupportedOperationException();
    }

    byte getSOSType() {
      return 50;
    }
}
