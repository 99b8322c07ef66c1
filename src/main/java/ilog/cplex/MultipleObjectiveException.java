/*
 * An IloException subtype with no added state or behaviour.
 */
package ilog.cplex;

import ilog.concert.IloException;

public class MultipleObjectiveException extends IloException{
	private static final long serialVersionUID = -7697689136015579127L;

	
}
