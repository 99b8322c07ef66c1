/*
 * A numeric variable with an extra semi-continuous lower bound _sclb. The type and lower bound
 * sent to the solver come from the converted type, _lb and _sclb together. setTypeBounds pushes
 * that pair to the solver, while getCpxLB and getCpxType compute the same pair without a solver.
 * setLB and setSemiContLB store the new value and push only when a CplexI is attached.
 */
package ilog.cplex;

import ilog.concert.IloColumn;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloSemiContVar;

public class CpxSemiContVar extends CpxNumVar implements IloSemiContVar {
   private static final long serialVersionUID = 4914522758318569505L;
   double _sclb;

    protected CpxSemiContVar(IloColumn col,double sclb,double ub,byte type,String name)
    throws IloException{
      super(null,0.0,ub,type,name);
      _sclb = sclb;
      // The column is installed only after _sclb has been assigned.
      if (col != null)
	  col.install(this);
    }

   /**
    * For type codes 83 and 78, when lb > 0 or sclb < 0, the bound becomes max(lb, sclb) and the
    * type changes to 67 or 73 respectively; otherwise the bound is sclb and the type is kept. For
    * example lb 0 and sclb 2 give bound 2 with the type unchanged, while lb 3 and sclb 2 give
    * bound 3 with the type changed. Other types send lb as is.
    */
   void setTypeBounds() throws IloException {
      byte   t = getConvType();
      double b = getLB();
      double s = _sclb;

      if (t == 83 ||
	  t == 78) {
	  if (b > 0.0 || s < 0.0) {
	      if (b < s)
		  b = s;
	      if (t == 83)
		  t = 67;
	      else
		  t = 73;
	  }
	  else
	      b = s;
      }
      getCplexI().setType(_varIndex,t);
      getCplexI().setLB(_varIndex,b);
   }

    public double getSemiContLB() throws IloException {
	return _sclb;
    }

    public void setSemiContLB(double sclb) throws IloException{
	_sclb = sclb;
	if (getCplexI() != null)
	    setTypeBounds();
    }

    double getCpxUB() throws IloException {
	return getUB();
    }

    /**
     * Same rule as setTypeBounds, computing only the bound.
     */
    double getCpxLB() throws IloException {
	byte t = getConvType();

	if (t == 83 ||
	    t == 78) {
	    if (_lb > 0.0 || _sclb < 0.0) {
		if (_lb < _sclb)
		    return _sclb;
	    }
	    else
		return _sclb;
	}
	return _lb;
    }

    /**
     * Same rule as setTypeBounds, computing only the type.
     */
    byte getCpxType() throws IloException {
      byte t = getConvType();

      if (t == 83 ||
	  t == 78) {
	  if (_lb > 0.0 || _sclb < 0.0) {
	      if (t == 83)
		  t = 67;
	      else
		  t = 73;
	  }
	  else
	      return t;
      }
      return t;
   }

   public void setLB(double lb) throws IloException {
     _lb = lb;
     if (getCplexI() != null)
       setTypeBounds();
   }

    /**
     * The copy takes the semi-continuous bound, the upper bound, the type and the name; _lb is not
     * passed.
     */
    public IloCopyable makeCopy(IloCopyManager mgr)  throws IloException {
       IloMPModeler mdl = (IloMPModeler)mgr.getModeler();

       return mdl.semiContVar(getSemiContLB(),getUB(),getType(),getName());
    }

    public String toString() {
       if (getName() == null)
          return "Ilo" + _type + "SemiContVar_" + super.toString() + "["
	    + _lb + "," + _sclb + "," + _ub+"]";
       else
         return "Ilo" + _type + "SemiContVar_" + getName() + "["
	   + _lb + "," + _sclb + "," + _ub +"]";
   }
}
