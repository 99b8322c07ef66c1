/*
 * Stand-in for Choco 2's model interface, which no registry serves. The model (CPModel) keeps
 * variables and constraints; CPSolver.read hands them on to Choco 4.
 */
package choco.kernel.model;

import choco.kernel.model.constraints.Constraint;

public interface Model {

	void addConstraint(Constraint c);
}
