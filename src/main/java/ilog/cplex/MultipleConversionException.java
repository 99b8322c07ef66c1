/*
 * Error code -3 exception that carries the variables with conflicting type conversions; the
 * single-variable constructor wraps its variable in a one-element array.
 */
package ilog.cplex;

import ilog.concert.IloNumVar;

public class MultipleConversionException extends CpxException {
    private static final long serialVersionUID = -4771263189345364766L;
   IloNumVar[] _vars;

   public MultipleConversionException(IloNumVar [] vars) {
      super(-3,"CPLEX Error: multiple type"
	    + " conversions on a variable");
      _vars = vars;
   }

   public MultipleConversionException(IloNumVar var) {
      super(-3,"CPLEX Error: multiple type"
	    + " conversions on a variable");
      _vars = new IloNumVar[1];
      _vars[0] = var;
   }

   public IloNumVar [] getNumVars() {
     return _vars;
   }
}
