/*
 * Builds and solves a constraint model that decomposes each row of the matrix I. Every nonzero
 * cell gets a variable choosing one of the partitions of its value listed by SubsetsumStore. O[v]
 * counts how often value v+1 is used, K is the sum of O, and B is the sum of (v+1)*O[v]. Per-row
 * propagators are posted on the solver after the model is read. solve runs init, buildModelK and
 * bottomUpApproach in that order, and solutionChecker recomputes the counts from the chosen
 * partitions and throws an Error on any mismatch.
 */
package cp.models;

import caching.SubsetsumStore;

import choco.Choco;
import choco.cp.model.CPModel;
import choco.cp.solver.CPSolver;
import choco.cp.solver.search.integer.branching.AssignVar;
import choco.cp.solver.search.integer.valiterator.IncreasingDomain;
import choco.cp.solver.search.integer.varselector.MinDomain;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.variables.integer.IntDomainVar;

import cp.constraints.shortpath.BLineConstraint;
import cp.constraints.shortpath.OneLineConstraint;
import cp.constraints.shortpath.OneVLineConstraint;
import cp.framework.MultiLeafSolver;
import cp.search.IBTAssignVar;
import cp.search.ShortestPathBranching;

import java.util.Arrays;
import java.util.List;

import linear.shortestpath.RelaxationModel;

import tests.ModelTest;

import utils.Utils;

/**
 * Partitions are handled as variables
 * Based on the shortest-path constraint
 *
 */

public class SPModel extends MultiLeafSolver{
	
	protected int nbNonZero = 0;

	protected int[] nbVal;
	
	protected CPModel mod;
	protected CPSolver s;

	protected IntegerVariable K;
	protected IntegerVariable[] O;
	protected IntegerVariable[][] P;

	protected IntegerVariable optB;
	
	/**
	 * Row indices in the order given by Utils.getOrdering; row i of Psvar holds the solver
	 * variables of row bestRowOrder[i].
	 */
	protected int[] bestRowOrder;
	protected IntDomainVar[][] Psvar;

	protected long startTime = 0;

	//additional parameters
	protected boolean hybridLPCP = false; 

	// a constraint for each line
	protected OneLineConstraint[] lineCts;
	

	
	public SPModel(int[][] I1, int timelimit){
		super(I1, timelimit);
		startTime = System.currentTimeMillis();

		nbVal = new int[max_elem+1];
		bestRowOrder = new int[I1.length];
		List<Integer> lr = Utils.getOrdering(I1, false);
		for(int i = 0; i < I1.length; i++){
			bestRowOrder[i] = lr.get(i);
		}
		// compute some stats
		for(int i = 0 ; i < m ; i++ ){
			for( int j = 0 ; j < n ; j ++ ){
				if (I1[i][j]!=0){
					nbNonZero++;
				}
				nbVal[I1[i][j]]++;
			}
		}
	}
	
	public int getValueOfK(){
		return s.getVar(K).getVal();
	}
	
	public int getValueOfB(){
		return s.getVar(optB).getVal();
	}
	
	public int getValueOfObj(){
		return getValueOfK();
	}
	
	public void setHybrid(){
		hybridLPCP = true;
	}
	
	@Override
	public int solve(){
		init();
		buildModelK();
		return bottomUpApproach();
	}
	
	
	/**
	 * Fixes B to the constant B; SPTModel overrides this to make B a variable bounded below by B
	 * and to add its Obj variable.
	 */
	public void createTheBVariable(){
		optB = Choco.constant("B*", B);
	}
	
	public void addConstraints() {
		// nothing to add in the base model
	}
	
	
	public boolean buildModelK(){
		mod = new CPModel();
		
		IntegerVariable cst0 = Choco.constant("Zero", 0);
		createTheBVariable();
		
		// Upper bound shared by K and by each count O[v].
		int ksup = B + 100;   										
		K = Choco.makeIntVar("K", 0, ksup);
		O = new IntegerVariable[max_elem];
		P = new IntegerVariable[m][n];

		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				// Zero cells need no partition, so they share the constant 0 instead of a search
				// variable.
				if(I[i][j] == 0 ){
					P[i][j] = cst0;
					continue;
				}
				P[i][j] = Choco.makeIntVar("P"+i+","+j, 0, SubsetsumStore.getNbPart(I[i][j])-1);		
				// pi,j is the index of a partition of I[i][j]
			}
		}
		for (int v = 0; v < max_elem; v++){
			O[v] = Choco.makeIntVar("O"+(v+1), 0, ksup);
		}

		mod.addVariables("cp:enum",O); 					
		mod.addVariable(cst0);
		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				mod.addVariables("cp:enum",P[i][j]);
			}
		}
		
		int[] coef = new int[O.length];
		for (int i = 0; i < coef.length; i++) {
			coef[i] = i+1;
		}

		
		// handle B* as a variable
		mod.addConstraint(Choco.eq(Choco.scalar(O,coef),optB));

		
		mod.addConstraint(Choco.eq(Choco.sum(O),K));


		// force a unique partition set to be set on identical elements of a line
		for (int i = 0; i < m; i++) {
			for (int j = 1; j < n; j++) {
				if (I[i][j]==I[i][j-1]){
					mod.addConstraint(Choco.eq(P[i][j],P[i][j-1]));
				}
			}
		}

		// Hook for subclasses to add model constraints before the model is read into the solver;
		// SPTModel posts Obj = B + T*K here.
		addConstraints();
		
		s = new CPSolver();
		s.read(mod);

		// Line constraints are solver constraints built on solver variables, so they can only be
		// posted after s.read(mod) has created those variables.
		addLineConstraints();


		Psvar = new IntDomainVar[m][n];
		for (int i = 0; i < m; i++) {
			int r = bestRowOrder[i];
			System.arraycopy(s.getVar(P[r]), 0, Psvar[i], 0, n);
		}

		return true;
	}
	
	
	public boolean timeLimitReached() {
		// timeLimit is in seconds and startTime in milliseconds, hence the factor 1000; with
		// timeLimit 60 the limit trips after 60000 ms.
		return (int)(System.currentTimeMillis() - startTime)>timeLimit*1000;
	}
	
	
	
	protected void addLineConstraints(){
		lineCts = new OneLineConstraint[m];
		for (int i = 0; i < m; i++) {
			// Each row gets a propagator linking its partition choices to K, another linking them
			// to B, and one per value b linking them to the count O[b-1].
			lineCts[i] = new OneLineConstraint(s.getVar(P[i]),s.getVar(K),I[i]);
			s.post(lineCts[i]);

			s.post(new BLineConstraint(s.getVar(P[i]),s.getVar(optB),I[i]));
			for (int b = 1; b <= max_elem ; b++) {
			    s.post(new OneVLineConstraint(s.getVar(P[i]), s.getVar(O[b-1]), I[i], b));
			}
		}
	}
	
	/**
	 * Tries increasing values of K, starting from its lower bound after
	 * propagation, until a solution is found or the time limit is reached.
	 * @return the first feasible value of K, or -1 if none was found
	 */
	public int bottomUpApproach() {
    	s.worldPush();	
		
		IntDomainVar Ks = s.getVar(K);  
    	try {
			// Root propagation narrows the domain of K, so its lower bound becomes the first value
			// tried; a contradiction here means the model has no solution.
			s.propagate();
		} catch (ContradictionException e) {
			throw new Error("problem inconsistent at root node !");
		}

		// order the number of time each element appears
		AssignVar weightA = new AssignVar(new MinDomain(s,s.getVar(O)),new IncreasingDomain());
		IBTAssignVar partitionA = new IBTAssignVar(s,Psvar,I,s.getVar(O));
		s.attachGoal(weightA);
		s.addGoal(partitionA);

		int elapsedTime = 0;

		int cval = Ks.getInf();
    	
    	// With the hybrid option, the start value of K is raised to the bound returned by the
    	// linear relaxation when that is higher.
    	if(hybridLPCP){
    		// grab LP value
			RelaxationModel rm = new RelaxationModel(I,timeLimit); 
			int rl = rm.solve(I,B);
			cval=Math.max(cval, rl);
    	}
		lb = cval;

		// keep base here
		int initworld = s.getWorldIndex();

		//*** LOOP ***
		boolean solfound = false;
		// Each pass fixes K to cval in a new world and searches for a first solution. On failure,
		// the world is popped back to initworld, which removes the K = cval cut, and K is raised
		// by one: a lower bound of 5 that keeps failing gives tries 5, 6, 7 and so on.
		while ( (solfound == false) && (!timeLimitReached())) {
			s.worldPush();

			if (ModelTest.debug)
				System.out.println("TRY K = " + cval + " nodes "+nbnodes);

			SConstraint cut = s.eq(Ks, cval);
			s.post(cut);
			
			s.tempGoal=weightA;

			elapsedTime = (int) (System.currentTimeMillis()-startTime); 
			s.setTimeLimit(timeLimit*1000-elapsedTime);

			s.generateSearchStrategy();
			s.setFirstSolution(true);
			s.launch();
			
			// A null from isFeasible, such as when search stops at the time limit without an
			// answer, is counted as no solution.
			solfound = (s.isFeasible()==null) ? false : s.isFeasible();

			if (!solfound){
				cval++;

				s.worldPopUntil(initworld);
				nbnodes += s.getNodeCount();
				s.resetSearchStrategy();
				continue;
			}
			// On success the world is kept, so the solver variables still hold the solution read
			// by outputSolution2 and solutionChecker.
			nbnodes += s.getNodeCount();
		}
		//*** END LOOP ***

		if (ModelTest.printOutPut) {
			outputSolution2(solfound);
		}

		if (solfound == false){
			cval    = -1;
		}
		else{
			solutionChecker();
		}
		return cval;
	}

	/**
	 * Searches without a loop over K, using one goal per row in bestRowOrder whose values are
	 * chosen through ShortestPathBranching with that row's line constraint. It needs buildModelK
	 * to have run first, and it returns the K of the first solution or -1.
	 */
	public int upperbound_with_shortestpath() {
		AssignVar[] linesa = new AssignVar[m];
		for (int i = 0; i < m; i++) {
			linesa[i] = new AssignVar(new MinDomain(s,Psvar[i]),new ShortestPathBranching(Psvar[i], lineCts[bestRowOrder[i]]));
		}

		s.setTimeLimit(timeLimit*1000);
		s.attachGoal(linesa[0]);
		for (int i = 1; i < m; i++) {
			s.addGoal(linesa[i]);
		}

		boolean solfound;
		s.setFirstSolution(true);
		s.setRestart(false);
		s.generateSearchStrategy();

		s.launch();

		solfound = (s.isFeasible()==null) ? false : s.isFeasible();
		nbnodes += s.getNodeCount();
		
		if(solfound){
			if (ModelTest.printOutPut) {
				outputSolution2(solfound);			
			}
			solutionChecker();
			return s.getVar(K).getVal();	
		}
		else{
			return -1;
		}
		
	}
 
	/**
	 * For each row and each value used at least once, prints how often that value occurs in the
	 * chosen partition of every cell, followed by the number of increases computed as in
	 * solutionChecker.
	 */
	public void outputSolution2(boolean feas) {

		if (feas == false){
			System.out.println("No solution found");
		}else{
			int Ksol = s.getVar(K).getVal();

			System.out.println("K* = "+Ksol);
			System.out.println("");
			
			System.out.println("Coefficients");
			String coefs= "";
			String ovars= "";
			for (int i = 0; i < max_elem; i++) {
				coefs+=pnum(i+1);
				ovars+=pnum(s.getVar(O[i]).getVal());
			}
			System.out.println("  "+coefs);
			System.out.println("  "+ovars);
			System.out.println("");
			System.out.println("Decomposition");
			for (int i = 0; i < m; i++) { 
				String header = "i="+pnum(i+1)+" ";
				for (int j = 0; j < max_elem; j++) {
					int occ = s.getVar(O[j]).getVal();
					int exp = 0;
					int prevocc = 0;
					if(occ != 0){
						header += "b="+pnum(j+1)+" ";
						for (int k = 0; k < n; k++) {
							int part = s.getVar(P[i][k]).getVal();
							int nbocc = I[i][k]==0 ? 0 : SubsetsumStore.getOccPart(I[i][k],part)[j+1];
							header += pnum(nbocc);
							exp += Math.max(nbocc - prevocc,0);
							prevocc = nbocc;
						}
						System.out.println(header+" | "+exp);
						header = "      ";
					}
				}
				System.out.println("");
			}
		}
	}

	
	/**
	 * K must equal the sum of O and B the weighted sum. In each row, for each value, the total
	 * rise in its occurrence count from cell to cell must not exceed O for that value; for
	 * example, occurrences 1,2,0,1 along a row give 1+1+0+1 = 3.
	 */
	public void solutionChecker(){
		int Ksol = s.getVar(K).getVal();
		int sum = 0;
		int scalar = 0;
		for (int i = 0; i < max_elem; i++) {
			sum += s.getVar(O[i]).getVal();
			scalar += (i+1)*s.getVar(O[i]).getVal() ;
		}
		if (Ksol != sum){ throw new Error("Error on K in solution"); }
		if (s.getVar(optB).getVal() != scalar){ throw new Error("Error on B in solution"); }

		for (int i = 0; i < m; i++) {			
			for (int j = 0; j < max_elem; j++) {
				int exp = 0;
				int prevocc = 0;
				for (int k = 0; k < n; k++) {
					int part = s.getVar(P[i][k]).getVal();
					if(part > 100000){
						throw new Error("partition invalid in solution");
					}
					int nbocc = I[i][k]==0 ? 0 : SubsetsumStore.getOccPart(I[i][k],part)[j+1];
					exp += Math.max(nbocc - prevocc,0);
					prevocc = nbocc;
				}
				if (exp > s.getVar(O[j]).getVal()){ throw new Error("Error on Convexity line "+i); }
			}
		}					
	}
	
	public void printPartitionDomain(){
		for(int i = 2; i < 16; i++){
			System.out.println("Indexes of models of " + i +" : ");
			for(int j = 0; j < SubsetsumStore.getNbPart(i); j++){
				int[] part = SubsetsumStore.getPart(i,j);
				System.out.println(j + " " + Arrays.toString(part));
			}
		}
	}



}
