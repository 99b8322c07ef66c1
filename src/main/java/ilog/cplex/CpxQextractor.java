/*
 * Walks an expression tree as a visitor and splits it into linear terms plus a constant in _linear
 * and quadratic terms in _quad. Each visit returns this on success, or null when a product would
 * exceed degree two. The composite visits here stop at the first null. Negations and products
 * visit their operands into fresh accumulators and restore the saved ones in a finally block
 * before merging. When built from an objective, it writes into that objective's own linear and
 * quadratic parts.
 */
package ilog.cplex;

import ilog.concert.IloException;

/**
 *  A CpxExprVisitor implementation that splits an expression
 *  into its linear and quadratic parts.
 *
 *  Instances of this class are single-threaded.
 *  Re-entrance leads to undefined results.
 */
class CpxQextractor implements CpxExprVisitor {

	CpxLinearExpr _linear;
	CpxQExpr _quad;
	// term obj stores an interim result
	CpxQTermExtractor _term;


	CpxQextractor(CpxObjective objective) {
		_linear = objective._linear;
		_quad = objective._quad;
		_term = new CpxQTermExtractor();
	}

	CpxQextractor() {
	  _term   = new CpxQTermExtractor();
	  _quad   = new CpxQExpr();
	  _linear = new CpxLinearNumExpr(null,null,0,0,0.0);
	}

	/*
	 * Implementation of the CpxExprVisitor interface
	 */
    
	public Object visitNumVar(CpxNumVar var) throws IloException {
		_linear.addCoef(var, 1.);
		return this;
	}
    
	// interior nodes
	public Object visitLinearExpr(CpxLinearExpr expr) throws IloException {
		_linear.addCoefs(expr);
		_linear._const += expr._const;
		return this;
	}
   
	public Object visitNegative(CpxNegative expr) throws IloException {
		// The operand is collected separately so it can be negated as a whole before joining the
		// outer accumulators.
		CpxLinearExpr linear = _linear;
		CpxQExpr quad     = _quad;
		_linear = new CpxLinearNumExpr(null,null,0,0,0.);
		_quad = new CpxQExpr();
		try {
			Object rc = expr.getExpr().accept(this);
			// On null the operand's partial result is discarded and the outer accumulators stay
			// untouched.
			if (rc==null) return rc;
			_linear.scaleBy(-1.);
			_quad.scaleBy(-1.);
			linear.addCoefs(_linear);
			quad.addCoefs(_quad);
			linear._const-=_linear._const;
			return this;
		} finally {
			_linear = linear;
			_quad   = quad;
		}
	}
 
	public Object visitLinkedExpr(CpxLinkedExpr expr) throws IloException {
		Object rc = null;
		// Visits every link before last, then last on its own, returning at the first null.
		for (CpxLinkedExpr.Link link=expr.first; link!=expr.last; link=link.next) {
			rc = link.expr.accept(this);
			if (rc==null) return rc;
		}
		if (expr.last!=null
		    &&
		    (rc = expr.last.expr.accept(this))==null) return rc;
		return rc;
	}
        
	public Object visitQTerm(CpxQTerm expr) throws IloException {
		_quad.addCoef(expr.getVar1(),expr.getVar2(), expr.getVal());
		return this;
	}
	
	public Object visitMult(CpxMult expr) throws IloException {
		// try first the expression as a Q term
		_term.clear();
		// Products the term extractor accepts are installed directly; all others are expanded from
		// their two factors.
		if (expr.accept(_term)!=null) {
			_term.install(_linear,_quad);
			return this;
		}
		CpxLinearExpr savedLin  = _linear;
		CpxLinearExpr leftLin   = new CpxLinearNumExpr(null,null,0,0,0.0);
		CpxLinearExpr rightLin  = new CpxLinearNumExpr(null,null,0,0,0.0);
		
		CpxQExpr savedQuad = _quad;
		CpxQExpr rightQ    = new CpxQExpr();
		CpxQExpr leftQ     = new CpxQExpr();
		try {
			// rightLin and rightQ receive the right factor, and leftLin and leftQ receive the left
			// factor.
			_linear = rightLin;
			_quad   = rightQ;
			Object rc = expr.getRight().accept(this);
			if (rc==null) return rc;
			_linear = leftLin;
			_quad   = leftQ;
			rc = expr.getLeft().accept(this);
			if (rc==null) return rc;
		} finally {
			_linear = savedLin;
			_quad   = savedQuad;
		}
		// Expanding (Ll + Ql + cl) * (Lr + Qr + cr), this adds cr times the whole left factor,
		// including cl * cr to the constant.
		if (rightLin._const != 0.0) {
			leftLin.scaleBy(rightLin._const);
			_linear.addCoefs(leftLin);
			// Scaled back because leftLin is read again in the product below.
			leftLin.scaleBy(1.0/rightLin._const);
			leftQ.scaleBy(rightLin._const);
			_quad.addCoefs(leftQ.getNumVar1(),leftQ.getNumVar2(),leftQ.getNumVal(),0,leftQ.getNum());
			leftQ.scaleBy(1.0/rightLin._const);
			_linear._const += leftLin._const * rightLin._const;
		}
		if (rightLin.getNum() > 0) {
			// Linear times quadratic would be cubic, so the product is rejected.
			if (leftQ.getNum() > 0)
				return null; // Q * L
			if (leftLin.getNum() > 0) { // L * L
				    int num1 = rightLin.getNum();
					double[] val1    = rightLin.getValues();
					CpxNumVar[] var1 = rightLin.getNumVars();
					int num2 = leftLin.getNum();
					double[] val2    = leftLin.getValues();
					CpxNumVar[] var2 = leftLin.getNumVars();
					// Forms every pairwise product: for (x + 2) * (y + 3) this adds 1*y*x, while
					// the constant steps add 3x, 2y and 6.
					int    qNum = num1*num2;
					double[] qVal  = new double[qNum];
					CpxNumVar[] qvar1 = new CpxNumVar[qNum];
					CpxNumVar[] qvar2 = new CpxNumVar[qNum];
					int pos = 0;
					for (int j = 0; j <num1; ++j)
					{
					  for (int k = 0; k <num2; ++k)
					  {
					      qVal[pos]  = val1[j] * val2[k];
					      qvar1[pos] = var1[j];
					      qvar2[pos] = var2[k];
			      		  ++pos;
					  }
					}
					_quad.addCoefs(qvar1,qvar2,qVal,0,qNum);
			}
			// Adds cl times the right linear terms.
			if (leftLin._const != 0.0)
			{
				rightLin.scaleBy(leftLin._const);
				_linear.addCoefs(rightLin);
				rightLin.scaleBy(1.0/leftLin._const);
			}
		}
		// A quadratic right part is accepted only when the left factor is a pure constant.
		if (rightQ.getNum() > 0) {
			if (leftQ.getNum() > 0)
				return null; // Q * Q
			if (leftLin.getNum() > 0)
				return null; // Q * L
			if (leftLin._const != 0.0)
			{
				rightQ.scaleBy(leftLin._const);
				_quad.addCoefs(rightQ);
				rightQ.scaleBy(1.0/leftLin._const);
			}
		}
		return this;
	}

	/*
	 * leaf node
	 */

	public Object visitConst(CpxConstExpr expr) throws IloException {
		_linear._const += expr.getValue();
		return this;
	} 
}
