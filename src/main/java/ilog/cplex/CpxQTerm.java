package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumVar;

import java.io.Serializable;

/** 
 * Implementation of the term of a quadratic expression.  
 */
public class CpxQTerm implements CpxNumExpr, Serializable
{
	private static final long serialVersionUID = 3750966776673061325L;
	
	/**
	 * The term's value is val * var1 * var2.
	 */
	double val;
	CpxNumVar var1;
	CpxNumVar var2;

	public final double getVal() { return val; }
	public final CpxNumVar getVar1() { return var1; }
	public final CpxNumVar getVar2() { return var2; }

	public Object accept(CpxExprVisitor visitor) throws IloException {
		return visitor.visitQTerm(this);
	}

	CpxQTerm(double v,CpxNumVar v1,CpxNumVar v2) { val = v; var1 = v1; var2 = v2; }

	/*
	 * Implements CpxNumExpr
	 */
    
	public IloCopyable makeCopy(IloCopyManager manager) throws IloException {
		// Rebuilt on the target modeler from the copies of the variables.
		IloMPModeler cpx = (IloMPModeler)manager.getModeler();
		return cpx.prod(val, (IloNumVar)manager.getCopy(var1), (IloNumVar)manager.getCopy(var2));
	}

	public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
		throw check;
	} 

   
	/** 
	 *	Get a string representation of the term.
	 * 
	 *
	 *@return String.
	 */
	public String toString() { return new StringBuffer().append(val).append(" * ").append(var1).append(" * ").append(var2).toString(); }
}
