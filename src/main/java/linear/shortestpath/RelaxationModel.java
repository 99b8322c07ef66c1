package linear.shortestpath;

import caching.LoopStore;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;
import ilog.cplex.IloCplex;

public class RelaxationModel extends LinearModel {

  public RelaxationModel(int[][] I, int timelimit) {
    super(I, timelimit);
    relax = true;
  }

  protected void solveLP() throws IloException {

    cplex.setParam(IloCplex.IntParam.RootAlg, 4);
    cplex.solve();
  }

  protected IloNumVar getVariable() throws IloException {
    return cplex.numVar(0, 1);
  }

  protected int parseAnswer(double ans) {
    return (int) Math.ceil(ans - 0.001);
  }


  protected void initialiseBVars(int maxB) throws IloException {
    // The O variables are used to set up the objective function
    // one O variable for each value up to the largest value in the
    // sequence
    int max = Integer.MIN_VALUE;
    for (int i = 0; i < I.length; i++) {
      for (int j = 0; j < I[i].length; j++) {
        max = Math.max(max, I[i][j]);
      }
    }
    O = cplex.numVarArray(max,0, maxB);
  }

  protected void initialiseKvars(int maxB) throws IloException {
    K = cplex.numVarArray(I.length, 0, maxB);
  }



  protected void initialiseXVars() throws IloException {
    X = new IloNumVar[I.length][][];
    // last non-empty loop value seen in the current row, -1 if none
    int last = -1;
    for (int i = 0; i < I.length; i++) {
      X[i] = new IloNumVar[I[i].length][];
      for (int j = 0; j < I[i].length; j++) {
        if (I[i][j] != 0) {
          // only create variables for non-empty loops
          X[i][j] = cplex.numVarArray(LoopStore.getNbPart(I[i][j]),0, 1);
          last = I[i][j];
        } else {
          // fill in a variable fixed to 1 for an empty loop.
          // this
          // should enforce that every
          // loop has been selected to be placed.
          X[i][j] = new IloNumVar[] { getVariable() };
          cplex.addEq(X[i][j][0], 1);
        }
      }
      last = -1;
    }
  }
}
