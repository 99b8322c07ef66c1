/*
 * Stand-in for the modeling layer of IBM CPLEX's Java API, which no registry serves;
 * written from its callers in ilog.cplex and linear.shortestpath, with the members they use only.
 */
package ilog.concert;

/**
 * Copies model objects into another modeler; makeCopy implementations ask it for the target
 * modeler and for the copies of their parts.
 */
public interface IloCopyManager {
	/**
	 * Thrown by needCopy to say that an object must be copied.
	 */
	class Check extends Exception {
		private static final long serialVersionUID = 1L;
	}

	IloModeler getModeler() throws IloException;

	IloCopyable getCopy(IloCopyable obj) throws IloException;
}
