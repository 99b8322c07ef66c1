/*
 * Checks whether a given list of weights can decompose the matrix I. For each weight and each row
 * it creates one 0/1 variable per column, and a regular constraint limits each such row to at most
 * one contiguous block of ones. For each cell it posts the knapsack constraint that ties the cell
 * value to that cell's binary variables and the weights. Each row gets its own model and solver,
 * and the rows are solved in turn with impact-based branching under a shared time budget held in
 * timeLimit. The variables go into the inherited cells array, indexed by weight, row and column,
 * which printSol reads.
 */
package cp.models;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.cp.solver.search.integer.branching.ImpactBasedBranching;
import choco.kernel.model.Model;
import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.Solver;

import cp.constraints.BinaryKnapsack;
import cp.framework.SearchOnWeights;

import tests.ModelTest;

public class ModelFive extends SearchOnWeights {
	

	public ModelFive(int[][] I, int time) {
		super(I, time);	
	}

	public ModelFive(int[][] I) {
		super(I, Integer.MAX_VALUE);		
	}
	
	@Override
	public boolean solveForWeights(int[] weights, int[][] I) {
		BinaryKnapsack ks = new BinaryKnapsack();
		if(ModelTest.debug){
			System.out.println("Testing a weighting");
		}
		Model[] m = new Model[I.length];
		Solver[] solvers = new CPSolver[I.length];
		for(int i = 0; i < m.length; i++){
			m[i] = new CPModel();
		}
		if(ModelTest.debug){
			System.out.println("creating regular model");
			System.out.println("Sizes of matrix: " + I.length + " : " + I[0].length);
			System.out.println("Size of setWeights: " + weights.length);
		}
		cells = new IntegerVariable[weights.length][I.length][I[0].length];
		// Accepts a 0/1 row of the form zeros, ones, zeros, so for one weight the ones in a row
		// form a single contiguous run or are absent.
		String regex = "0*1*0*";
		for(int i = 0; i < weights.length; i++){
			for(int j =0 ; j < I.length; j++){
				cells[i][j] = Choco.makeIntVarArray("M" +i+j,I[0].length, 0, 1);
				m[j].addConstraint(Choco.regular(regex, cells[i][j]));
			}
		}
		if(ModelTest.debug)
			System.out.println("Creating regular cons from knapsack");
		for(int i = 0 ; i< cells[0].length; i++){
			for(int j = 0; j < cells[0][0].length; j++){
				IntegerVariable[] regVars = new IntegerVariable[weights.length];
				for(int x = 0; x < cells.length; x++){
					regVars[x] = cells[x][i][j];
				}
				Constraint con = ks.knapsack(regVars, I[i][j], weights);
				// A null constraint from the knapsack builder means this cell cannot be built for
				// these weights, so the whole weighting is rejected before any solving.
				if(con == null){
					return false;
				}
				m[i].addConstraint(con);
			}
		}
		for(int i = 0; i < m.length; i++){
			solvers[i] = new CPSolver();
			solvers[i].read(m[i]);
			if(ModelTest.debug){
				System.out.println("Solving");
			}
			ImpactBasedBranching ibb = new ImpactBasedBranching(solvers[i]);
			if(!ibb.getImpactStrategy().initImpacts(100000)){
				return false;
			}
			solvers[i].attachGoal(ibb);
			solvers[i].setFirstSolution(true);
			solvers[i].generateSearchStrategy();
			solvers[i].setTimeLimit(timeLimit);
			long time = System.currentTimeMillis();
			solvers[i].launch();
			// Time spent on each row is subtracted from the shared budget; once the budget goes
			// negative, the method prints TIMEOUT and returns true without solving the remaining
			// rows.
			timeLimit -= (System.currentTimeMillis()-time);
			if(timeLimit < 0){
				if(ModelTest.debug)
					System.out.println("RAN OUT OF TIME RETURNING");
				System.out.println("TIMEOUT");
				return true;
			}
			if(ModelTest.debug)
				solvers[i].printRuntimeSatistics();
			if(!solvers[i].isFeasible()){
				if(ModelTest.debug){
					System.out.println("Infeasable row");
				}
				return false;
			}
		}
		if(ModelTest.debug)
			printSol(weights, solvers);
		return true;
	}

	protected void printSol(int[] assign, Solver[] solvers) {
		System.out.println("Feasible at"+ assign.length);
		for(int j = 0; j < cells.length; j++){
			System.out.println("Weight: " + assign[j]);
		for(int x = 0; x < cells[0].length; x++){
			for(int y = 0; y < cells[0][0].length; y++){
				System.out.printf("%s ", solvers[x].getVar(cells[j][x][y]).getVal());
			}
			System.out.println("");
		}
		System.out.println("");
		}
	}
	
}
