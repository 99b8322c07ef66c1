/*
 * Holds a special-ordered-set constraint in one of two forms. When installed in a CplexI, _index
 * is the solver's index for the set. When detached, _index is an ExternalSOS that holds the type,
 * variables and weights itself. getCpxNumVars and getValues read from whichever form is active.
 * installCon moves the detached data into a CplexI and uninstallCon moves it back out. removeVars
 * goes through the detached form and then reinstalls, and serialization writes the detached form
 * even while the set is installed.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;

import java.io.IOException;
import java.io.ObjectOutputStream;

abstract class CpxSOS extends CpxExtractable{
   private static final long serialVersionUID = 2946946415715360463L;
   /**
    * Either a solver index, or an ExternalSOS with index -1 when the set is detached; the casts to
    * ExternalSOS below rely on the detached case.
    */
   CplexIndex _index;

   /**
    * While installed, swaps _index for an ExternalSOS built from the live type, variables and
    * weights, so the stream gets the data rather than the solver index. The finally block puts the
    * live index back even if writing fails. An IloException while reading the data becomes a plain
    * IOException.
    */
   private void writeObject(ObjectOutputStream stream) throws IOException {
	   if (isInstalledExt()) {
		   CplexIndex tmp = _index;

		   try {
			   _index = new ExternalSOS(getSOSType(), getCpxNumVars(), getValues());
		   } catch (IloException ex) {
			   throw new IOException();
		   }
		   try {
			   stream.defaultWriteObject();
		   } finally {
			   _index = tmp;
		   }
	   } else
	       stream.defaultWriteObject();
   }

   CpxSOS () {
   }

   /**
    * Wraps an index that already exists; no variables are marked as used here.
    */
   protected CpxSOS(CplexI cplexi, CplexIndex index,String name) {
      super(name);
      setCplexI(cplexi);
      _index = index;
   }

   protected CpxSOS(CplexI cplexi, byte sosType, CpxNumVar var[],
		    double wgt[], int start, int len, String name) throws IloException {

       super(name);
       // With a CplexI, marks the variables as used and adds the set to the solver. Without one,
       // copies the slice into new arrays, so later changes to the caller's arrays do not reach
       // the set; for example start 2 and len 3 copy elements 2, 3 and 4.
       if (cplexi != null) {
		   setCplexI(cplexi);
		   cplexi.useVars(var, start,len,true);
		   _index = cplexi.addSOS(this,sosType,start,len,var,wgt,_name);
       } else {
	   double     _val[] = new double[len];
	   CpxNumVar  _var[] = new CpxNumVar[len];

	   System.arraycopy(wgt,start,_val,0,len);
	   System.arraycopy(var,start,_var,0,len);
	   _index = new ExternalSOS(sosType,_var,_val);
       }
    }

   abstract byte getSOSType();

   CpxNumVar [] getCpxNumVars()  throws IloException {
     // The one-element outer array is an out-parameter that getCpxSOSs fills in v[0]. Passing the
     // same index as both bounds asks for this set only, and the type written to t is ignored.
     // When detached, a clone is returned, so the caller cannot reorder the stored array.
     CpxNumVar v[][] = new CpxNumVar[1][];

     if (isInstalledExt()) {
       byte t[] = new byte[1];


       getCplexI().getCpxSOSs(_index.getIndex(),_index.getIndex(),t,v,null);
     } else
         v[0] = ((ExternalSOS)_index)._var.clone();

     return v[0];
   }

   public IloNumVar [] getNumVars()  throws IloException {
     return getCpxNumVars();
   }

   public double [] getValues()  throws IloException {
     double    [][] v = new double[1][];

       if (isInstalledExt()) {
         byte t[] = new byte[1];

         // Same query as in getCpxNumVars, with the weights slot filled instead of the variables
         // slot.
         getCplexI().getCpxSOSs(_index.getIndex(),_index.getIndex(),t,null,v);
       } else
           v[0] = ((ExternalSOS)_index)._val.clone();

       return v[0];
   }

   /**
    * Detached form: index -1 plus parallel arrays in which _val[i] is the weight of _var[i].
    */
   class ExternalSOS extends CplexIndex {
       private static final long serialVersionUID = 152046009398667687L;
       byte _type;
       CpxNumVar _var[];
       double    _val[];

       ExternalSOS(byte type, CpxNumVar [] var,double val []) {
	   super(-1);
	   _type = type;
	   _var  = var;
	   _val  = val;
       }
   }

   /**
    * Reads the variables and weights into a new ExternalSOS before deleting the set from the
    * solver. It then swaps that snapshot into _index, releases the variables and drops the CplexI
    * link. Does nothing when already detached.
    */
   void uninstallCon()  throws IloException {
    if (isInstalledExt()) {
       CplexIndex tmp[] = new CplexIndex[1];

       tmp[0]=_index;
       CpxNumVar [] var = getCpxNumVars();

       ExternalSOS e = new ExternalSOS(getSOSType(),var,getValues());

       getCplexI().delSOSs(tmp, 0, 1);
       _index = e;
       getCplexI().unUseVars(var,0,var.length);
       setCplexI(null);
     }
   }

   /**
    * Deletes the set from the solver first when installed, then runs the inherited end.
    */
   void end() throws IloException {
     if (isInstalledExt()) {
       CplexIndex tmp[] = new CplexIndex[1];

       tmp[0]=_index;
       getCplexI().delSOSs(tmp, 0, 1);
     }
     super.end();
   }

   /**
    * Only a detached set is installed, so a second call with the same CplexI adds nothing. The
    * variables are marked as used before addSOS, as in the constructor.
    */
   void installCon(CplexI cpx)  throws IloException {
       cpx.checkCplexI(this);
       if (!isInstalledExt()) {
	   ExternalSOS e = (ExternalSOS)_index;

	   cpx.useVars(e._var, 0,e._var.length,true);
	   _index = cpx.addSOS(this,e._type,0,e._var.length,e._var,e._val,_name);
	   setCplexI(cpx);
       }
   }

   /**
    * Edits the detached arrays, uninstalling first and reinstalling into the same CplexI
    * afterwards if one was attached. Entries whose variable has index v are dropped and the rest
    * shift down in order, weights with them; for example [a,b,c] with b removed gives [a,c].
    */
   void removeVars(CplexIndex v)  throws IloException {
    CplexI cpx = getCplexI();

    if (cpx != null)
      uninstallCon();
    {
	int    i=0;
	ExternalSOS e = (ExternalSOS)_index;
	int len = e._var.length;

	for( int j=0; j < len; j++) {
	    if (e._var[j]._varIndex != v) {
		if (i < j) {
		    e._var[i] = e._var[j];
		    e._val[i] = e._val[j];
		}
		i++;
	    }
	}
	// Arrays are trimmed only when something was dropped; otherwise the same arrays stay.
	if (i < len) {
	    CpxNumVar nv[] = new CpxNumVar[i];
	    double  nd[] = new double[i];

	    System.arraycopy(e._var,0,nv,0,i);
	    System.arraycopy(e._val,0,nd,0,i);
	    e._var = nv;
	    e._val = nd;
	}
    }
    if (cpx != null)
      installCon(cpx);
   }

    int getIndexValue() {
	return  _index._index;
    }

   /**
    * Type 49 prints as IloSOS1 and any other type as IloSOS2. Unnamed sets use the inherited
    * toString. An exception while reading the entries is swallowed, so the text may close the
    * bracket after a partial list.
    */
   public String toString() {
       StringBuffer buffer = new StringBuffer();

       buffer.append("IloSOS");
       if (getSOSType() == 49)
           buffer.append("1");
       else
	   buffer.append("2");
       if (getName() != null)
	   buffer.append(" " + getName() + " [");
       else
	   buffer.append("_" + super.toString() + " [");
       try {
	   CpxNumVar[] var = getCpxNumVars();
	   double[]    val = getValues();
	   for(int i = 0; i < var.length; i++) {
	       buffer.append(var[i]);
	       buffer.append(":");
	       buffer.append(val[i]);
	       if (i < var.length-1) {
		   buffer.append(",\n               ");
	       }
	   }
       } catch (Throwable t) {
       }

       buffer.append("]");
       return buffer.toString();
   }
}
