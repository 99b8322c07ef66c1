package cp.models;

import choco.Choco;
import choco.cp.solver.search.integer.branching.AssignVar;
import choco.cp.solver.search.integer.valiterator.DecreasingDomain;
import choco.cp.solver.search.integer.valiterator.IncreasingDomain;
import choco.cp.solver.search.integer.varselector.MinDomain;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solution;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import cp.search.IBTAssignVar;

import linear.shortestpath.RelaxationModel;

import tests.ModelTest;

/**
 * Shortest-path model minimizing B + T * K
 *
 */

public class SPTModel extends SPModel{
	
	/**
	 * Weight given to K in the objective Obj = B + T·K.
	 */
	protected int T;
	// the objective variable
	protected IntegerVariable Obj;
	
	// search info
	protected int initworld;
	protected int elapsedTime;
	protected Solution bestKnownSol;
	protected int bestKnownVal;
	
	protected AssignVar weightA;
	
	public SPTModel(int[][] I1, int T, int timelimit){
		super(I1, timelimit);
		this.T = T;
	}
	
	@Override
	public int getValueOfObj(){
		return s.getVar(Obj).getVal();
	}
	
	@Override
	public int solve(){
		init();
		buildModelK();
		return bottomUpApproach();
	}
	
	
	@Override
	public void createTheBVariable(){
		// Here B is a variable bounded below by the fixed B, with max_elem·n·m as upper bound.
		optB = Choco.makeIntVar("B", B, max_elem*n*m);
		// The bound stays just under Integer.MAX_VALUE.
		Obj = Choco.makeIntVar("Obj", 0, 2147483645, "cp:bound");
	}
	
	@Override
	public void addConstraints() {
		mod.addConstraints(Choco.eq(Obj, Choco.plus(optB,Choco.mult(T,K))));
	}
	
    public boolean testFeasibility(){
        try{
            s.propagate();
        }
        catch(ContradictionException e){
            // On failure the state is rolled back here, so callers must not pop it again.
            s.worldPopUntil(initworld);
            s.resetSearchStrategy();
            return false;
        }
        return true;
    }

    // Return true iff optimality has been proven !
	public boolean testOptimality(){
        try{
            s.propagate();
        }
        catch(ContradictionException e){
            // A contradiction under Obj < best means no better objective exists for this K.
            return true;
        }
        return false;
    }

	/**
	 * Return true iff optimality has been proven !
	 * @param k the value of K to try
	 */
	public boolean solveForK(int k){
        s.worldPush();
		
		if (ModelTest.debug)
			System.out.println("TRY K = " + k + " nodes "+nbnodes);

		SConstraint cut = s.eq(s.getVar(K), k);
		s.post(cut);
		
		// check feasibility
		if(!testFeasibility()){
			return false;
		}
		
		if (bestKnownSol != null){
			// Only objectives strictly better than the incumbent are allowed from now on.
			s.post(s.lt(s.getVar(Obj), bestKnownVal));
		}
		
		// check optimality now (obj < bestKnownSol)
		if(testOptimality()){
			// The state is not rolled back on this path, and the loop stops right after.
			return true;
		}
		
        s.tempGoal=weightA;

        s.setTimeLimit(timeLimit*1000-elapsedTime);
        
        s.setMinimizationObjective(s.getVar(Obj));
        
        s.setFirstSolution(false);

        s.generateSearchStrategy();
        
        s.launch();
        
        if(s.isFeasible()==Boolean.TRUE){
            // The solution is stored so it can be restored after the world is popped.
            bestKnownSol = s.getSearchStrategy().getStoredSolutions().get(0);
            bestKnownVal = s.getVar(Obj).getVal();
            if (ModelTest.debug){
                System.out.println("Improving solution found with K = "+k + " B = " + s.getVar(optB).getVal() + " and Obj = " + s.getVar(Obj).getVal());
            }
        }
        
        // Rolls back the K cut and the incumbent bound so the next K starts from the root.
        s.worldPopUntil(initworld);
		nbnodes += s.getNodeCount();
        s.resetSearchStrategy();
        return false;		
	}
	
	/**
	 * Tries increasing values of K, keeping the best objective found,
	 * until optimality is proven or the time limit is reached.
	 * @return the best objective value, or -1 if no solution was found
	 */
	@Override
	public int bottomUpApproach() {
		
		// initial propagation at the root node
        try{
            s.propagate();
        }catch(ContradictionException e){
            throw new Error("contradiction at the root node");
        }
		
		// order the number of time each element appears
		weightA = new AssignVar(new MinDomain(s,s.getVar(O)),new IncreasingDomain());
		IBTAssignVar partitionA = new IBTAssignVar(s,Psvar,I,s.getVar(O));
		s.attachGoal(weightA);
		s.addGoal(partitionA);

		int cval = s.getVar(K).getInf();
		
    	if(hybridLPCP){
    		// grab LP value
			RelaxationModel rm = new RelaxationModel(I,timeLimit); 
			int rl = rm.solve(I,B);
			cval=Math.max(cval, rl);
    	}
		lb = cval;

		// keep base here
		initworld = s.getWorldIndex();

		boolean optimalityProven = false;

		//*** LOOP ***
		while ((optimalityProven == false) && (!timeLimitReached())) {		
			// K increases without an upper limit, so the loop ends only when optimality is proven
			// or time runs out.
			optimalityProven = solveForK(cval);			
			elapsedTime = (int) (System.currentTimeMillis()-startTime); 
			cval++;
		}
		//*** END LOOP ***
		s.worldPopUntil(initworld);
		if(bestKnownSol != null){
			// The solver state was rolled back, so the best solution has to be reapplied before
			// any values are read.
			s.restoreSolution(bestKnownSol);
		}
		if (ModelTest.printOutPut) {
			outputSolution2(bestKnownSol != null);
		}
		if (bestKnownSol == null){
			return -1;
		}
		else{
			solutionChecker();
			return s.getVar(Obj).getVal();
		}
	}
	
	
	/**
	 * bounding search
	 * @return the objective value, -1 if the limit was reached without solution, -2 otherwise
	 */
	public int boundingSearch(){
    	IntDomainVar objv = s.getVar(Obj);
    	int elapsedTime;
				
    	try {
			s.propagate();
		} catch (ContradictionException e) {
			throw new Error("problem inconsistent at root node !");
		}

		elapsedTime = (int) (System.currentTimeMillis()-startTime); 
		s.setTimeLimit(timeLimit*1000-elapsedTime);
				
		// order the number of times each element appears
		AssignVar weightA = new AssignVar(new MinDomain(s,s.getVar(O)),new DecreasingDomain());
		IBTAssignVar partitionA = new IBTAssignVar(s,Psvar,I,s.getVar(O));
		s.attachGoal(weightA);
		s.addGoal(partitionA);

		s.setFirstSolution(false);

		s.setMinimizationObjective(objv);
		s.setRestart(false);
		s.generateSearchStrategy();
		
		
		objv.getInf();
		
    	if(hybridLPCP){
    	}
		
		s.launch();
		
		nbnodes += s.getNodeCount();
		
		if (ModelTest.printOutPut) {
			outputSolution2(s.isFeasible()==Boolean.TRUE);
			System.out.println(s.getVar(optB).getVal() + " + " + T +" x " +s.getVar(K).getVal() + " = "+ s.getVar(Obj).getVal());
		}
		
		// -1 means the limit was hit without a solution; -2 means the search ended with no
		// solution and no limit.
		if((s.isFeasible()!=Boolean.TRUE) && s.isEncounteredLimit()){
			return -1;
		}
		else if(s.isFeasible()==Boolean.TRUE){
			return objv.getVal();
		}
		else{
			return -2;
		}
		
	}

}
