package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;

/**
 * Exception thrown when an attempt is made to add a column to the
 * LPMatrix but where one of the numeric variables is already present in
 * the LPMatrix.
 */
public class NumVarAlreadyInLPMatrixException extends IloException{
    private static final long serialVersionUID = 2446901515319576762L;
	private IloNumVar _var;
  /**
   * The private no-argument constructor forces callers to name the offending variable.
   */
  private NumVarAlreadyInLPMatrixException() {}

  NumVarAlreadyInLPMatrixException(IloNumVar v) {
    _var = v;
  }

  public IloNumVar getNumVar(){
    return _var;
  }

}
