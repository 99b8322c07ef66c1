/*
 * Stand-in for Choco 2's CPSolver, which no registry serves. It hands the solving on to Choco 4:
 * read makes one Choco 4 model of the CPModel, post wraps an SConstraint into a Choco 4
 * propagator, the goals become a chain of Choco 4 strategies, and the worlds are the Choco 4
 * environment's.
 */
package choco.cp.solver;

import choco.cp.model.CPModel;
import choco.kernel.model.constraints.Constraint;
import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.ContradictionException;
import choco.kernel.solver.Solution;
import choco.kernel.solver.Solver;
import choco.kernel.solver.constraints.SConstraint;
import choco.kernel.solver.search.Goal;
import choco.kernel.solver.variables.integer.IntDomainVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.chocosolver.solver.ICause;
import org.chocosolver.solver.Model;
import org.chocosolver.solver.constraints.Propagator;
import org.chocosolver.solver.constraints.PropagatorPriority;
import org.chocosolver.solver.search.strategy.Search;
import org.chocosolver.solver.search.strategy.strategy.AbstractStrategy;
import org.chocosolver.solver.variables.IntVar;
import org.chocosolver.util.ESat;

public class CPSolver implements Solver {

	protected final Model model = new Model();

	protected final Map<IntegerVariable, IntDomainVar> vars = new LinkedHashMap<>();

	/** The first goal of the chain (attachGoal sets it); the added goals follow it. */
	public Goal tempGoal;
	protected final List<Goal> goals = new ArrayList<>();
	protected AbstractStrategy<IntVar> strategy;

	protected boolean firstSolution = true;
	protected IntDomainVar objective;
	protected Integer timeLimit;

	// the outcome of the last launch
	protected Boolean feasible;
	protected boolean limit;
	protected long nodes;
	protected final SearchStrategy search = new SearchStrategy();

	// a launch ran and Choco 4 has not been reset since
	protected boolean launched;

	// the constraints posted, with the world each was posted in
	private record Posted(Prop p, int world) {
	}

	protected final List<Posted> posted = new ArrayList<>();

	/** What the last launch found: the best solution is at index 0. */
	public static class SearchStrategy {

		protected final List<Solution> stored = new ArrayList<>();

		public List<Solution> getStoredSolutions() {
			return stored;
		}
	}

	/** Makes one Choco 4 model of the variables and constraints of m. */
	public void read(choco.kernel.model.Model m) {
		CPModel cm = (CPModel) m;
		for (IntegerVariable v : cm.getVariables()) {
			intVar(v);
		}
		for (Constraint c : cm.getConstraints()) {
			for (IntegerVariable v : c.getVariables()) {
				intVar(v);
			}
			model.post(c.make(model, this::intVar));
		}
	}

	// the Choco 4 variable of v, made on first use
	private IntVar intVar(IntegerVariable v) {
		IntDomainVar x = vars.get(v);
		if (x == null) {
			x = new IntDomainVar(model.intVar(v.getName(), v.getLowB(), v.getUppB(), v.isBound()));
			vars.put(v, x);
		}
		return x.getIntVar();
	}

	public IntDomainVar getVar(IntegerVariable v) {
		return vars.get(v);
	}

	public IntDomainVar[] getVar(IntegerVariable[] vs) {
		IntDomainVar[] res = new IntDomainVar[vs.length];
		for (int i = 0; i < vs.length; i++) {
			res[i] = vars.get(vs[i]);
		}
		return res;
	}

	/** The variables of the model, in the order they were read. */
	public Collection<IntDomainVar> getIntVars() {
		return vars.values();
	}

	/**
	 * Posts c in the current world as a Choco 4 propagator that calls c.propagate() when posted and
	 * whenever one of its variables changes; worldPopUntil below this world removes it.
	 */
	public void post(SConstraint c) {
		Prop p = new Prop(c);
		model.post(new org.chocosolver.solver.constraints.Constraint(c.getClass().getSimpleName(), p));
		posted.add(new Posted(p, getWorldIndex()));
	}

	// calls the SConstraint, with its domain changes made under this propagator
	private static class Prop extends Propagator<IntVar> {

		private final SConstraint c;

		// Choco 4 may still run a propagator it re-propagates on backtrack after it was unposted
		private boolean removed;

		Prop(SConstraint c) {
			super(intVars(c.getVars()), PropagatorPriority.VERY_SLOW, false);
			this.c = c;
		}

		@Override
		public void propagate(int evtmask) throws org.chocosolver.solver.exception.ContradictionException {
			if (removed) {
				return;
			}
			ICause old = IntDomainVar.setCause(this);
			try {
				c.propagate();
			} catch (ContradictionException e) {
				fails();
			} finally {
				IntDomainVar.setCause(old);
			}
		}

		@Override
		public ESat isEntailed() {
			if (removed) {
				return ESat.TRUE;
			}
			for (IntDomainVar x : c.getVars()) {
				if (!x.isInstantiated()) {
					return ESat.UNDEFINED;
				}
			}
			try {
				c.propagate();
				return ESat.TRUE;
			} catch (ContradictionException e) {
				return ESat.FALSE;
			}
		}

		private static IntVar[] intVars(IntDomainVar[] xs) {
			IntVar[] res = new IntVar[xs.length];
			for (int i = 0; i < xs.length; i++) {
				res[i] = xs[i].getIntVar();
			}
			return res;
		}
	}

	/** x = v, to post. */
	public SConstraint eq(IntDomainVar x, int v) {
		return new SConstraint(x) {
			@Override
			public void propagate() throws ContradictionException {
				vars[0].instantiate(v);
			}
		};
	}

	/** x < v, to post. */
	public SConstraint lt(IntDomainVar x, int v) {
		return new SConstraint(x) {
			@Override
			public void propagate() throws ContradictionException {
				vars[0].updateSup(v - 1);
			}
		};
	}

	/** Propagates the constraints to their fix point in the current world. */
	public void propagate() throws ContradictionException {
		try {
			model.getSolver().propagate();
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			model.getSolver().getEngine().flush();
			throw new ContradictionException(e.toString());
		}
	}

	public void worldPush() {
		model.getEnvironment().worldPush();
	}

	/**
	 * Goes back to world w: Choco 4 is reset after a launch (which pops back to the world the
	 * launch began in), the environment is popped, and the constraints posted above w are removed.
	 */
	public void worldPopUntil(int w) {
		if (launched) {
			model.getSolver().reset();
			launched = false;
		}
		if (getWorldIndex() > w) {
			model.getEnvironment().worldPopUntil(w);
		}
		for (int i = posted.size() - 1; i >= 0 && posted.get(i).world() > w; i--) {
			Prop p = posted.remove(i).p();
			p.removed = true;
			model.unpost(p.getConstraint());
		}
	}

	public int getWorldIndex() {
		return model.getEnvironment().getWorldIndex();
	}

	public void attachGoal(Goal g) {
		tempGoal = g;
		goals.clear();
	}

	public void addGoal(Goal g) {
		goals.add(g);
	}

	/** Chains tempGoal and the added goals, in that order, into one Choco 4 strategy. */
	@SuppressWarnings("unchecked")
	public void generateSearchStrategy() {
		List<AbstractStrategy<IntVar>> chain = new ArrayList<>();
		if (tempGoal != null) {
			chain.add(tempGoal.getStrategy());
		}
		for (Goal g : goals) {
			chain.add(g.getStrategy());
		}
		strategy = chain.isEmpty() ? null : Search.sequencer(chain.toArray(new AbstractStrategy[0]));
	}

	public void resetSearchStrategy() {
		strategy = null;
	}

	public void setFirstSolution(boolean first) {
		firstSolution = first;
	}

	public void setMinimizationObjective(IntDomainVar obj) {
		objective = obj;
	}

	/** Choco 4 searches without restarts unless told otherwise, which is what false asks. */
	public void setRestart(boolean restart) {
	}

	/** The time limit of the next launches in milliseconds, in place of any earlier one. */
	public void setTimeLimit(int ms) {
		timeLimit = ms;
	}

	/**
	 * Searches with the generated strategy: the first solution, or with setFirstSolution(false)
	 * and an objective the proven minimum, whose values stay readable through getVal().
	 */
	public void launch() {
		org.chocosolver.solver.Solver sv = model.getSolver();
		if (strategy != null) {
			sv.setSearch(strategy);
		}
		sv.removeAllStopCriteria();
		if (timeLimit != null) {
			long end = System.currentTimeMillis() + timeLimit;
			sv.addStopCriterion(() -> System.currentTimeMillis() > end);
		}
		search.stored.clear();
		launched = true;
		if (firstSolution || objective == null) {
			model.clearObjective();
			if (sv.solve()) {
				search.stored.add(new Solution(new org.chocosolver.solver.Solution(model).record()));
			}
		} else {
			model.setObjective(Model.MINIMIZE, objective.getIntVar());
			org.chocosolver.solver.Solution best = null;
			while (sv.solve()) {
				best = new org.chocosolver.solver.Solution(model).record();
			}
			if (best != null) {
				search.stored.add(new Solution(best));
			}
		}
		limit = sv.isStopCriterionMet();
		feasible = !search.stored.isEmpty() ? Boolean.TRUE : limit ? null : Boolean.FALSE;
		nodes = sv.getNodeCount();
		if (!firstSolution && objective != null) {
			// the search ended past the best solution: back to where it began, best one in a new world
			sv.reset();
			launched = false;
			worldPush();
			if (feasible == Boolean.TRUE) {
				restoreSolution(search.stored.get(0));
			}
		}
	}

	/** TRUE when the last launch found a solution, FALSE when it ended without, null on a limit. */
	public Boolean isFeasible() {
		return feasible;
	}

	public boolean isEncounteredLimit() {
		return limit;
	}

	public long getNodeCount() {
		return nodes;
	}

	public SearchStrategy getSearchStrategy() {
		return search;
	}

	/** Puts the values of sol back on the variables. */
	public void restoreSolution(Solution sol) {
		try {
			sol.getSolution().restore();
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new IllegalStateException("the solution does not fit the current state", e);
		}
		model.getSolver().getEngine().flush();
	}

	public void printRuntimeSatistics() {
		model.getSolver().printStatistics();
	}
}
