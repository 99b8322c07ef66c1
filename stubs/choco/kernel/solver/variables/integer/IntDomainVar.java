/*
 * Stand-in for Choco 2's integer domain variable, which no registry serves: it wraps a Choco 4
 * IntVar and turns Choco 4's contradictions into choco.kernel.solver.ContradictionException.
 */
package choco.kernel.solver.variables.integer;

import choco.kernel.solver.ContradictionException;

import org.chocosolver.solver.Cause;
import org.chocosolver.solver.ICause;
import org.chocosolver.solver.variables.IntVar;

public class IntDomainVar {

	/** The cause that domain changes are reported under (the propagator running, if any). */
	private static ICause cause = Cause.Null;

	protected final IntVar var;

	public IntDomainVar(IntVar var) {
		this.var = var;
	}

	public static ICause setCause(ICause c) {
		ICause old = cause;
		cause = c;
		return old;
	}

	public IntVar getIntVar() {
		return var;
	}

	public String getName() {
		return var.getName();
	}

	public int getVal() {
		return var.getValue();
	}

	public int getInf() {
		return var.getLB();
	}

	public int getSup() {
		return var.getUB();
	}

	public boolean isInstantiated() {
		return var.isInstantiated();
	}

	public boolean isInstantiatedTo(int v) {
		return var.isInstantiatedTo(v);
	}

	public boolean canBeInstantiatedTo(int v) {
		return var.contains(v);
	}

	public int getDomainSize() {
		return var.getDomainSize();
	}

	/** The smallest value of the domain above v, or Integer.MAX_VALUE when there is none. */
	public int getNextDomainValue(int v) {
		return var.nextValue(v);
	}

	/** The largest value of the domain below v, or Integer.MIN_VALUE when there is none. */
	public int getPrevDomainValue(int v) {
		return var.previousValue(v);
	}

	public boolean removeVal(int v) throws ContradictionException {
		try {
			return var.removeValue(v, cause);
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new ContradictionException(e.toString());
		}
	}

	public boolean updateInf(int v) throws ContradictionException {
		try {
			return var.updateLowerBound(v, cause);
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new ContradictionException(e.toString());
		}
	}

	public boolean updateSup(int v) throws ContradictionException {
		try {
			return var.updateUpperBound(v, cause);
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new ContradictionException(e.toString());
		}
	}

	public boolean instantiate(int v) throws ContradictionException {
		try {
			return var.instantiateTo(v, cause);
		} catch (org.chocosolver.solver.exception.ContradictionException e) {
			throw new ContradictionException(e.toString());
		}
	}

	@Override
	public String toString() {
		return var.toString();
	}
}
