/*
 * Stand-in for Choco 2's ContradictionException, which no registry serves: thrown when a domain
 * becomes empty. The stand-in hands the solving on to Choco 4 (org.choco-solver:choco-solver).
 */
package choco.kernel.solver;

public class ContradictionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContradictionException() {
		super();
	}

	public ContradictionException(String message) {
		super(message);
	}
}
