package linear.shortestpath;

import caching.LoopStore;

import cp.framework.MultiLeafSolver;

import ilog.concert.IloException;
import ilog.concert.IloIntVar;
import ilog.concert.IloNumVar;
import ilog.cplex.IloCplex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utils.Decomp;

/**
 * A linear shortest-path model for the Multiple Leaf problem.
 */
public class LinearModel extends MultiLeafSolver {

	protected IloCplex cplex;

	// set to true to print more output
	protected boolean printCplexTrace = false;

	protected IloNumVar[][][] X;

	protected IloNumVar[] O;

	protected IloNumVar[] K;

	protected boolean relax = false;

	public LinearModel(int[][] I, int timelimit) {
		super(I, timelimit);
	}

	@Override
	public int solve() {
		return solve(I, new Decomp().tnmu_complexity(I));
	}

	public int solve(int[][] I, int b) {
		try {
			this.I = I;
			this.B = b;
			if (printCplexTrace) {
				System.out.println("B: " + b);
			}
			cplex = new IloCplex();
			cplex.setParam(IloCplex.IntParam.MIPDisplay, 0);
			cplex.setParam(IloCplex.IntParam.VarSel, 0);
			cplex.setParam(IloCplex.IntParam.BarDisplay, 0);
			cplex.setParam(IloCplex.IntParam.ConflictDisplay, 0);
			cplex.setParam(IloCplex.IntParam.NetDisplay, 0);
			cplex.setParam(IloCplex.IntParam.SiftDisplay, 0);
			cplex.setParam(IloCplex.IntParam.SimDisplay, 0);

			// create decision variables
			// X[i][j][] are the bin selecting variables
			// O[k] are the overflow variables for height k
			initialiseVariables(b);

			for (int i = 0; i < I.length; i++) {
				// create overflow constraints for row i
				addShortestPathStuff(I[i], i);
			}

			// set the overflow as the objective
			cplex.addMinimize(cplex.sum(O));

			// set one bin per loop selected
			for (int i = 0; i < X.length; i++) {
				for (int j = 0; j < X[i].length; j++) {
					cplex.addEq(cplex.sum(X[i][j]), 1);
				}
			}

			// Put in a constraint for weight limiting
			int[] bVals = new int[O.length];
			for (int i = 0; i < bVals.length; i++) {
				bVals[i] = i + 1;
			}
			cplex.addEq(cplex.scalProd(O, bVals), b);

			if(relax){
			for (int i = 0; i < I.length; i++) {
				// set overflow bound
					cplex.addGe(cplex.sum(O), K[i]);
				}
			}
			
			// Put in a pseudo-overflow constraint: each overflow value must be
			// at least the occurrence count of that value in the selected
			// partition of every loop
			for (int val = 0; val < O.length; val++) {
				for (int i = 0; i < I.length; i++) {
					for (int j = 0; j < I[i].length; j++) {
						int[] partOccCounts = new int[X[i][j].length];
						for (int x = 0; x < partOccCounts.length; x++) {
							if (I[i][j] != 0) {
								partOccCounts[x] = LoopStore.getOccPart(I[i][j],
										x)[val + 1];
							} else {
								partOccCounts[x] = 0;
							}
						}
						// TODO do we scalProd here or multiply by O
						// TODO find out if we need the +1
						cplex.addGe(O[val], cplex.scalProd(X[i][j],
								partOccCounts));
					}
				}
			}

			long time = System.currentTimeMillis();

			this.solveLP();

			int answer = parseAnswer(cplex.getObjValue());

			if (printCplexTrace) {
				// Traces for testing purposes
				System.out.println("Answer = " + cplex.getObjValue());
				System.out.println("O vars: "
						+ Arrays.toString(cplex.getValues(O)));
				System.out.println("Nodes: " + cplex.getNnodes());
				System.out.println("Status: " + cplex.getStatus().toString());
				System.out.println("Time: " + (System.currentTimeMillis() - time));
			}
			nbnodes += cplex.getNnodes();
			cplex.end();
			return answer;
		} catch (IloException e) {
			e.printStackTrace();
			if (cplex != null)
				cplex.end();
			return -1;
		}

	}

	protected void solveLP() throws IloException {
		cplex.solve();
	}

	/**
	 * This adds shortest path flow constraints to model which row of bins the last completed loop
	 * in the ith row was placed.
	 * 
	 * The IloNumVars (binary decision (ISVAR) variables) in
	 * edgeList represent an edge that travels to a node in the next layer, the
	 * costList contains the value of traversing that edge.
	 * 
	 * The nodes are placed in each layer- the ith layer contains the possible bins of
	 * the (i-1)th loop. The 0th layer contains the source node, and the n+1th
	 * layer contains the sink node, where n is the number of loops.
	 * 
	 * @param row
	 *            the sequence that will be used in the flow formulation
	 * @param rowIndex
	 *            the index of the row i that will be used to represent the costs
	 */
	private void addShortestPathStuff(int[] row, int rowIndex)
			throws IloException {
		// create the edge and cost lists which will be used in the LP
		List<IloNumVar> edgeList = new ArrayList<>();
		List<Integer> costList = new ArrayList<>();
		List<Integer> BcostList = new ArrayList<>();
		Object[] otherCostList = new Object[O.length];
		for (int i = 0; i < O.length; i++) {
			otherCostList[i] = new ArrayList<Integer>();
		}

		// first array index of vertices represent the ith layer,
		// the second the jth bin
		IloNumVar[][] vertices = new IloNumVar[row.length + 2][];
		vertices[0] = new IloNumVar[] { getVariable() };
		cplex.eq(vertices[0][0], 1);
		vertices[vertices.length - 1] = new IloNumVar[] { getVariable() };
		cplex.eq(vertices[vertices.length - 1][0], 1);
		// the vertices are represented by the binary selection variables in X
		for (int i = 0; i < row.length; i++) {
			vertices[i + 1] = X[rowIndex][i];
		}

		// we generate an edge structure, represented by
		// edges[layer][jth bin][0=outgoing 1=ingoing][xth edge]
		IloNumVar[][][][] edgeReferences = new IloNumVar[vertices.length][][][];
		for (int i = 1; i < vertices.length - 1; i++) {
			// the edge structure contains an outgoing edge and an ingoing edge,
			// which
			// will help us ensure the flow integrity of each vertex
			edgeReferences[i] = new IloNumVar[vertices[i].length][][];
			for (int j = 0; j < vertices[i].length; j++) {
				// we generate the ingoing and outgoing edge structures for each
				// vertex
				IloNumVar[] into = new IloNumVar[vertices[i - 1].length];
				IloNumVar[] outof = new IloNumVar[vertices[i + 1].length];
				// and add them to the edge structure
				edgeReferences[i][j] = new IloNumVar[][] { outof, into };
			}
		}
		// we create the structure connected to the source node, because this
		// node only has outgoing edges
		// and the sink node, because this node has only incoming edges
		edgeReferences[0] = new IloNumVar[1][][];
		edgeReferences[0][0] = new IloNumVar[][] {
				new IloNumVar[vertices[1].length], { getVariable() } };
		// the flow of the ingoing edge must be equal to the flow of the source
		// vertex, which is 1, since nothing is connected to a source vertex
		cplex.addEq(edgeReferences[0][0][1][0], 1);
		edgeReferences[edgeReferences.length - 1] = new IloNumVar[1][][];
		edgeReferences[edgeReferences.length - 1][0] = new IloNumVar[][] {
				{ getVariable() },
				new IloNumVar[vertices[vertices.length - 2].length] };
		// the flow of the outgoing edge must be equal to the flow of the sink
		// vertex, which is 1, since nothing is connected to a sink vertex
		cplex.addEq(edgeReferences[edgeReferences.length - 1][0][0][0], 1);

		// we can now build the edges between layers
		for (int i = 0; i < edgeReferences.length - 1; i++) {
			// all the edges go from left to right
			for (int j = 0; j < edgeReferences[i].length; j++) {
				// each edge from the jth vertex in the ith layer
				for (int x = 0; x < edgeReferences[i + 1].length; x++) {
					// can connect to any vertex in the (i+1)th layer
					edgeReferences[i][j][0][x] = getVariable();
					edgeReferences[i + 1][x][1][j] = edgeReferences[i][j][0][x];
					edgeList.add(edgeReferences[i][j][0][x]);
					// and we add each edge to the edgelist, which will help us
					// create the constraint expressions
					costList.add(getCost(i, j, i + 1, x, row));
					// and we add the values of each edge to the costList, which
					// will also help us build the constraint expressions
					BcostList.add(getBCost(i, j, i + 1, x, row));
					for (int val = 0; val < O.length; val++) {
						// now we add all the later terms for each distinct
						// height, to be used as values in the overflow
						// constraints
						((List<Integer>) otherCostList[val]).add(getOtherCost(i,
								j, i + 1, x, row, val + 1));
					}
				}
			}
		}

		// now set each vertex equal to the sum of its ingoing edges, and the sum
		// of
		// its outgoing edges
		for (int i = 0; i < vertices.length; i++) {
			for (int j = 0; j < vertices[i].length; j++) {
				cplex.addEq(cplex.sum(edgeReferences[i][j][0]),
						cplex.sum(edgeReferences[i][j][1]));
				cplex.addEq(cplex.sum(edgeReferences[i][j][0]), vertices[i][j]);
				cplex.addEq(cplex.sum(edgeReferences[i][j][1]), vertices[i][j]);
			}
		}

		// now we can create the expressions for the constraints
		IloNumVar[] edges = new IloNumVar[edgeList.size()];
		int[] costs = new int[costList.size()];
		int[] Bcosts = new int[BcostList.size()];
		int[][] otherCosts = new int[otherCostList.length][];
		for (int i = 0; i < edges.length; i++) {
			edges[i] = edgeList.get(i);
			costs[i] = costList.get(i);
			Bcosts[i] = BcostList.get(i);
		}
		for (int i = 0; i < otherCosts.length; i++) {
			List<Integer> temp = (List<Integer>) otherCostList[i];
			otherCosts[i] = new int[temp.size()];
			for (int j = 0; j < temp.size(); j++) {
				otherCosts[i][j] = temp.get(j);
			}
		}
		if(relax){
			// the leaving variables in this row should equal the weight in this row
			cplex.addEq(cplex.scalProd(edges, costs), K[rowIndex]);
		}
		cplex.addLe(cplex.scalProd(edges, Bcosts),B);
		for (int i = 0; i < O.length; i++) {
			cplex.addGe(O[i], cplex.scalProd(edges, otherCosts[i]));
		}
	}

	// calculates how many occurrences of value val an edge from vertex j of
	// layer i to vertex y of layer x adds: the occurrences in partition y of
	// the loop row[x - 1] beyond those in partition j of the loop row[i - 1]
	private int getOtherCost(int i, int j, int x, int y, int[] row, int val) {
		// if we are coming from the source node, then the cost is simply the
		// occurrence count in partition y of the loop row[x - 1]
		if (i == 0) {
			if(row[x - 1]!=0){
				return LoopStore.getOccPart(row[x - 1], y)[val];
			}
			return 0;
		} else if (x - 1 == row.length) {
			// if we are going into the sink node, then its cost is 0
			return 0;
		}
		else if(row[i - 1] == 0){
			if(row[x - 1]!=0){
				return LoopStore.getOccPart(row[x - 1], y)[val];
			}
			return 0;
		} else if (row[x - 1] == 0) {
			return 0;
		}
		// calculate the added occurrences of the partition of the loop in
		// row[x - 1] compared to the partition of the loop in row[i - 1]
		else {
			return Math.max(
					LoopStore.getOccPart(row[x - 1], y)[val]
							- LoopStore.getOccPart(row[i - 1], j)[val], 0);
		}

	}

	private int getCost(int i, int j, int x, int y, int[] row) {
		int sum = 0;
		for (int val = 0; val < O.length; val++) {
			sum += getOtherCost(i, j, x, y, row, val + 1);
		}
		return sum;
	}
	
	private int getBCost(int i, int j, int x, int y, int[] row) {
		int sum = 0;
		for (int val = 0; val < O.length; val++) {
			sum += (val + 1) * getOtherCost(i, j, x, y, row, val + 1);
		}
		return sum;
	}

	private void initialiseVariables(int maxB) throws IloException {
		initialiseXVars();

		initialiseBVars(maxB);
		
		initialiseKvars(maxB);
	}

	protected void initialiseXVars() throws IloException {
		X = new IloIntVar[I.length][][];
		// last non-empty loop value seen in the current row, -1 if none
		int last = -1;
		for (int i = 0; i < I.length; i++) {
			X[i] = new IloIntVar[I[i].length][];
			for (int j = 0; j < I[i].length; j++) {
				if (I[i][j] != 0) {
					// only create variables for non-empty loops
					X[i][j] = cplex.boolVarArray(LoopStore.getNbPart(I[i][j]));
					last = I[i][j];
				} else {
					// fill in a variable fixed to 1 for an empty loop.
					// this
					// should enforce that every
					// loop has been selected to be placed.
					X[i][j] = new IloIntVar[] { cplex.boolVar() };
					cplex.addEq(X[i][j][0], 1);
				}
			}
			last = -1;
		}
	}

	protected IloNumVar getVariable() throws IloException {
		return cplex.boolVar();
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
		O = cplex.intVarArray(max, 0, maxB);
	}
	
	protected void initialiseKvars(int maxB) throws IloException {
		K = cplex.intVarArray(I.length, 0, maxB);
	}

	public static void main(String[] args) {
		int[][] I = new int[][] { { 3, 3, 3, }, { 2, 2, 2 }, { 1, 1, 1 } };
		new LinearModel(I, 100).solve();
	}

	protected int parseAnswer(double ans) {
		return (int) Math.round(ans);
	}
}
