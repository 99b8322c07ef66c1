/*
 * Stand-in for a type of IBM CPLEX's Java API, which no registry serves; written from
 * its callers in this package, with the members they use only.
 */
package ilog.cplex;

import ilog.concert.IloException;

/**
 * One visit per kind of expression node; a null answer means the visitor cannot handle the node.
 */
interface CpxExprVisitor {
	Object visitNumVar(CpxNumVar var) throws IloException;

	Object visitLinearExpr(CpxLinearExpr expr) throws IloException;

	Object visitNegative(CpxNegative expr) throws IloException;

	Object visitLinkedExpr(CpxLinkedExpr expr) throws IloException;

	Object visitQTerm(CpxQTerm expr) throws IloException;

	Object visitMult(CpxMult expr) throws IloException;

	Object visitConst(CpxConstExpr expr) throws IloException;
}
