/*
 * Stores the quadratic terms val * var1 * var2 of an expression in three parallel arrays, of which
 * only the first _num entries are in use. Appends grow the arrays by doubling through makeSpace.
 * Removals compact the kept terms to the front in their original order. removeDuplicates merges
 * terms over the same pair of variables, in either factor order, by summing their coefficients
 * through sortQ.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloNumVar;

import java.io.Serializable;

/**
 *  Quadratic part of an expression
 */
class CpxQExpr implements Serializable {

	private static final long serialVersionUID = 4817026342390344780L;
	
	int     _num; // number of terms
	double[] _val;
	CpxNumVar[] _var1;
	CpxNumVar[] _var2;

	/**
	 * Starts with capacity 8 and no terms.
	 */
	public CpxQExpr() {
	    _num = 0;
	    _val = new double[8];
	    _var1 = new CpxNumVar[8];
	    _var2 = new CpxNumVar[8];
	}
	
	/**
	 * Copies the first num terms, so later changes to the caller's arrays do not affect this
	 * expression.
	 */
	public CpxQExpr(int num,double[] val,CpxNumVar[] var1,CpxNumVar[] var2) {
        this();
    	addCoefs(var1,var2,val,0,num);	    
	}

	/**
	 * Clears the index from nested sub-variables first, then drops every term where either
	 * variable holds that index, shifting kept terms down.
	 */
	void removeVars(CplexIndex index) throws IloException {
		int nextIn = 0;
		for (int i=0; i<_num; ++i) {
			if (_var1[i] instanceof CpxSubVar) {
				_var1[i].removeVars(index);
			} 
			if (_var2[i] instanceof CpxSubVar) {
				_var2[i].removeVars(index);
			} 
		    // Identity comparison: a term goes only if a variable holds this very index object.
		    if ((_var1[i]._varIndex == index) || (_var2[i]._varIndex == index)) {
		    	//remove 
		    } else {
		        if (nextIn < i) {
		            _var1[nextIn] = _var1[i];
	                _var2[nextIn] = _var2[i];
	                _val[nextIn]  = _val[i];
		        }
			    nextIn++;
		    }
		}
		_num = nextIn;
	}
	
	/**
	 * The copy has its own arrays of the same capacity but refers to the same variable objects.
	 */
	public CpxQExpr makeCopy() {
	    CpxQExpr qExpr = new CpxQExpr();
	    qExpr._num  = _num;
	    qExpr._val  = new double[_val.length];
	    qExpr._var1 = new CpxNumVar[_var1.length];
	    qExpr._var2 = new CpxNumVar[_var2.length];
	    System.arraycopy(_val ,0,qExpr._val ,0,_num);
	    System.arraycopy(_var1,0,qExpr._var1,0,_num);
	    System.arraycopy(_var2,0,qExpr._var2,0,_num);
	    return qExpr;
	}

	public final int getNum() {
	    return _num; 
	} 
	/**
	 * These return the internal arrays, which may be longer than the term count; only the first
	 * getNum entries are meaningful.
	 */
	public final double[] getNumVal()     { return _val; } 
	public final CpxNumVar[] getNumVar1() { return _var1; } 
	public final CpxNumVar[] getNumVar2() { return _var2; } 

	// make_space
	void makeSpace(int sp) {
	    int capacity = _val.length;
	    // Always keeps a free slot: with capacity 8, 7 terms and sp = 1, the test 8 >= 8 doubles
	    // the capacity to 16.
	    if (_num + sp >= capacity) {
	        while (_num + sp >= capacity) capacity *= 2;
	        double[] val = new double[capacity];
	        CpxNumVar[] var1 = new CpxNumVar[capacity];
	        CpxNumVar[] var2 = new CpxNumVar[capacity];
	        System.arraycopy(_val,0,val,0,_num);        
	        System.arraycopy(_var1,0,var1,0,_num);        
	        System.arraycopy(_var2,0,var2,0,_num);        
	        _val = val;
	        _var1 = var1;
	        _var2 = var2;
	    }
	}
	
	// add_coef
	void addCoef(CpxNumVar var1,CpxNumVar var2,double val) {
	    makeSpace(1);
	    _var1[_num] = var1;
	    _var2[_num] = var2;
	    _val[_num]  = val;
	    ++_num;
	}
	
	// add_coefs
	void addCoefs(CpxNumVar[] var1,CpxNumVar[] var2,double[] val, int begin,int num) {
	    makeSpace(num);
        System.arraycopy(var1,begin,_var1,_num,num);
        System.arraycopy(var2,begin,_var2,_num,num);
        System.arraycopy(val , begin,_val ,_num,num);
	    _num+=num;
	}
	
	// add_coefs
	void addCoefs(CpxQExpr qExpr) {
	    addCoefs(qExpr._var1,qExpr._var2,qExpr._val,0,qExpr._num);
	}
    
	// scale_by
	void scaleBy(double val) {
	    for (int i=0; i<_num; ++i) {
            _val[i] *= val;
	    }
	}
	final void removeMarked() {
	    int dst = 0;
	    for (int i=0; i<_num; ++i) {
	        // A term is dropped if either of its variables is marked.
	        if (! _var1[i].isMarked() && ! _var2[i].isMarked()) {
	            _var1[dst] = _var1[i];
	            _var2[dst] = _var2[i];
	            _val [dst] = _val[i];
	            ++dst;
	        }
	    }
	    // Nulls references past the new end so dropped variables are no longer held.
	    for (int i=dst; i <_num; ++i) {
	        _var1[i] = null;
	        _var2[i] = null;
	    }
	   _num = dst;
	}
	// remove var	
	public void remove(IloNumVar[] vars,int begin,int size) throws IloException {
	    // Each entry must be a CpxNumVar; the marks are cleared again after the terms are dropped.
	    int from = begin;
        int num= begin+size;
	    for (int i=from ;i <num ; ++i) {
	        ((CpxNumVar)vars[i]).mark(-1);
	    }
	    removeMarked();
	    for (int i=from ;i <num ; ++i) {
	        ((CpxNumVar)vars[i]).unmark();
	    }
	}
	// remove_var
	void remove(CpxNumVar var) throws IloException {
	    int dst = 0;
	    for (int i=0; i<_num; ++i) {
	        if (! (_var1[i] == var || _var2[i] == var)) {
	            _val[dst]  = _val [i];
	            _var1[dst] = _var1[i];
	            _var2[dst] = _var2[i];
	            ++dst;
	        }
	    }	
	    for (int i=dst; i <_num; ++i) {
	        _var1[i] = null;
	        _var2[i] = null;
	    }
	   _num = dst;
	}
	// clear
	final void clear() {
	    // Only resets the count; the arrays keep their references.
	    _num = 0; 
	}
	
	// sorts the terms by variable indices and merges duplicate terms
	static int sortQ(int size,double[] val,CpxNumVar[] var1,CpxNumVar[] var2) {
	    // Fewer than two terms need neither sorting nor merging.
	    if(size<2) return size;
	    // Shell sort with halving gaps, ordering by the var1 index, then by the var2 index.
	    for (int gap = size/2; gap > 0; gap /= 2) {
	        for (int i = 0; i < size-gap; ++i) {
	            for (int f = i, l = f + gap; f >= 0  && (var1[f].getVarIndexValue() > var1[l].getVarIndexValue() ||
	                           (var1[f].getVarIndexValue()== var1[l].getVarIndexValue() &&  var2[f].getVarIndexValue() > var2[l].getVarIndexValue()));
	                 l = f, f -= gap) {
	                double t1 = val[f];
	                val[f] = val[l];
	                val[l] = t1;
	                CpxNumVar tt1 = var1[f];
	                var1[f] = var1[l];
	                var1[l] = tt1;                
	                CpxNumVar tt2 = var2[f];
	                var2[f] = var2[l];
	                var2[l] = tt2;
	            }
	        }
	    }
	    // After sorting, equal pairs are adjacent and are summed into the entry at dst, so 2*x*y
	    // followed by 3*x*y becomes 5*x*y; dst+1 is the new count.
	    int  dst = 0;
	    for (int i=1; i< size; ++i) {
	        if (var2[i].getVarIndexValue() ==var2[dst].getVarIndexValue() && var1[i].getVarIndexValue() ==var1[dst].getVarIndexValue()) {
	            val[dst] += val[i];
	        } else {
		      ++dst;
	          val[dst] = val[i];
	          var1[dst] = var1[i];
	          var2[dst] = var2[i]; 
	       }
	    }	    
	    return dst+1;
	}
	
	void removeDuplicates() {
	    // Gives each variable without a TmpIndex one: i+1 if first met as var1, -i-1 if first met
	    // as var2; a variable seen earlier keeps its index, so equal variables compare equal.
	    for (int i=0; i<_num; ++i) {
	        if (! (_var1[i].getVarIndex() instanceof TmpIndex)) {
	            new TmpIndex(i+1).install(_var1[i]);
	        }
	        if (! (_var2[i].getVarIndex() instanceof TmpIndex)) {
	            new TmpIndex(-i-1).install(_var2[i]);
	        }
	        // Puts the larger index first so x*y and y*x match: [2*x*y, 3*y*x] gives x index 1 and
	        // y index -1, the second term becomes (x, y), and sortQ merges both into 5*x*y.
	        if (_var1[i].getVarIndexValue() < _var2[i].getVarIndexValue()) {
	            CpxNumVar v = _var1[i];
	            _var1[i] = _var2[i];
	            _var2[i] = v;
	        }
	    }
	    _num = sortQ(_num,_val,_var1,_var2);
	    // Removes the temporary indices once merging is done.
	    for (int i=0; i<_num; ++i) {
	        if (_var1[i].getVarIndex() instanceof TmpIndex) {
	            ((TmpIndex)_var1[i].getVarIndex()).uninstall(_var1[i]);
	        }
	        if (_var2[i].getVarIndex() instanceof TmpIndex) {
	            ((TmpIndex)_var2[i].getVarIndex()).uninstall(_var2[i]);
	        }
	    }
	}
}
