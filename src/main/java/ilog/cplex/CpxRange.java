/*
 * Models a bounded constraint lb <= expr <= ub that exists in one of two forms: a row or quadratic
 * constraint held inside a CplexI, or an off-solver ExternalRow that keeps the linear and
 * quadratic expressions and both bounds. installCon and uninstallCon switch between the two forms.
 * They are reference counted through _conUseCnt, so only the first install adds to the solver and
 * only the last uninstall removes from it. Solver bounds at or beyond ±1e20 are shown to callers
 * as ±Double.MAX_VALUE and turned back into ±1e20 when the constraint is added again. The class is
 * also a Boolean variable on [0,1], which installVar ties to the constraint through an indicator,
 * a two-entry row or an and-constraint, and records in RangeData. Edits to an installed quadratic
 * constraint take a fixed path: uninstall with the count forced to 1, change the ExternalRow,
 * reinstall, then restore the count.
 */
package ilog.cplex;

import ilog.concert.IloColumn;
import ilog.concert.IloColumnArray;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarType;
import ilog.concert.IloRange;

public class CpxRange extends CpxSubVar implements IloRange
{
    private static final long serialVersionUID = 4104778488623154203L;
    
    /**
     * Number of installations of the constraint in its CplexI. installCon increments it, and
     * uninstallCon removes the solver row only when the count falls back to 0. An ExternalRow or
     * null index starts at 0, and a solver index starts at 1.
     */
    int _conUseCnt;
    /**
     * Holds either a solver index with a non-negative getIndex() or an ExternalRow whose index is
     * -10. isInstalledCon reads the state only from that sign, and most public methods branch on
     * it.
     */
    private CplexIndex _conIndex;
    /**
     * Non-null only while the Boolean variable is linked to the constraint. It records what
     * installVar created so that uninstallVar can delete exactly those items.
     */
    RangeData     _data;
    
    /**
     * Ends the constraint at once without looking at the use count: the quadratic constraint or
     * row is deleted whatever _conUseCnt holds. After this, _conIndex is null and the count is 0.
     */
    void end() throws IloException {
        if (isInstalledCon()) {
            if (isQC()) 
                getCplexI().delQC(_conIndex);
            else
            	getCplexI().delRows(_conIndex);     
            _conIndex = null;
            _conUseCnt = 0;
        }
        super.end();
    }
    
    /**
     * Batch form of end. Linear ranges are decremented, and those that reach a count of 0 are
     * collected into one delRows call over rows[0, tgt). Quadratic ranges go through end() one by
     * one. Ranges already detached from a CplexI are skipped, and every range is deleted through
     * the CplexI of rngs[0]. For example, counts 2 and 1 give one row deleted, and the first range
     * stays installed with count 1.
     */
    static void end(CpxRange[] rngs, int count) throws IloException { 
        if (count <= 0)
            return;
        CplexI cpxI = rngs[0].getCplexI();
        CplexIndex[] rows = new CplexIndex[count];
        int tgt = 0;
        for (int r = 0; r < count; r++) {
            CpxRange rng = rngs[r];
            if (rng.getCplexI() == null)
                continue;
            if (rng.isQC())
            	rng.end();
            else {
            	rng._conUseCnt--;
            	if (rng._conUseCnt == 0) {
            		// The index is read before setCplexI(null) detaches the range; the actual
            		// deletion waits for the single delRows after the loop.
            		rows[tgt++] = rng.getIndex();
            		rng.setCplexI(null);
            	}
            }
        }
        cpxI.delRows(rows, 0, tgt);
    }
    
    /**
     * ExternalRow is built with index -10, and solver indices are non-negative, so this sign test
     * tells the two forms apart.
     */
    boolean isInstalledCon() {
        return _conIndex.getIndex() >= 0;
    }
    
    /**
     * Builds the copy through the manager's modeler with the current bounds and a copied
     * expression. For an installed constraint, getCpxExpr rebuilds that expression from the solver
     * data.
     */
    public IloCopyable makeCopy(IloCopyManager manager) throws IloException 
    {
        return manager.getModeler().range(getLB(), 
        		      (IloNumExpr)manager.getCopy(getCpxExpr()), 
                      getUB(), 
                      getName());
    }
    
    /**
     * Only an ExternalRow holds editable expressions, so an attached constraint is uninstalled
     * into external form, has the variables stripped from both its parts, and is installed again
     * into the same CplexI.
     */
    void removeVars(CplexIndex x) throws IloException {
        CplexI cpxi = getCplexI();
        if (cpxi != null)
            uninstallCon();
        ExternalRow row = (ExternalRow)_conIndex;
        row._linear.removeVars(x);
        row._quad.removeVars(x);
        if (cpxi != null)
            installCon(cpxi);
    }

    /**
     * Acts only on the external form. An installed constraint is left as the solver holds it.
     */
    void removeVarsFromSubVar(CplexIndex x) throws IloException {
        if (! isInstalledCon()) {
        	ExternalRow row = (ExternalRow)_conIndex;
        	row._linear.removeVars(x);
        	row._quad.removeVars(x);      
        }
    }

    /**
     * Off-solver form of the constraint. The -10 passed to the base index makes isInstalledCon
     * false. Bounds copied back from the solver are stored as ±Double.MAX_VALUE rather than ±1e20.
     */
    class ExternalRow extends CplexIndex
    {
      private static final long serialVersionUID = -4285399239166399830L;
    	
        CpxLinearExpr _linear;
        CpxQExpr    _quad;
        double _lb;
        double _ub;

        ExternalRow() {
            super( -10 );
        }

        /**
         * Linear-only form. _quad stays null, which clear, removeMarked and isQC all test for.
         */
        ExternalRow( double lb, double ub, CpxLinearNumExpr coeffs){
        	super(-10);
        	_linear=coeffs;
        	_quad=null;
        	_lb=lb;
        	_ub=ub;
        }
        
        ExternalRow(double lb, double ub, CpxLinearNumExpr coeffs, CpxQExpr quad) {
            super( -10 );
            _linear = coeffs;
            _quad = quad;
            _lb = lb;
            _ub = ub;
        }

        final double getLB() {
            return _lb;
        }

        final double getUB() {
            return _ub;
        }

        /**
         * Builds a fresh linear expression from _linear's values and variables with a constant of
         * 0, then folds in each quadratic term with staticSum. Two quadratic terms, for example,
         * give two successive sums on top of the linear part.
         */
        CpxNumExpr getCpxExpr() throws IloException {
            CpxNumExpr ret = new CpxLinearNumExpr(
                    _linear.getValues(), _linear.getNumVars(),
                    0, _linear.getNum(), 0);
            
            if (_quad != null){
                int num = _quad.getNum();
                CpxNumVar[] numvar1 = _quad.getNumVar1(); 
                CpxNumVar[] numvar2 = _quad.getNumVar2(); 
                double[]    numval = _quad.getNumVal(); 
                for (int i = 0; i < num; i++) 
                	ret = IloCplexModeler.staticSum(ret, new CpxQTerm(numval[i], numvar1[i], numvar2[i])); 
            }
            return ret;
        }

        /**
         * The null checks matter because the linear-only constructor leaves _quad null.
         */
        final void clear() throws IloException {
            if (_linear != null)
                _linear.clear();
            if (_quad != null)
                _quad.clear();
        }

        final void setLinearCoef(CpxNumVar v, double x) throws IloException {
            _linear.setCoef(v, x);
        }

        final void setLinearCoefs(CpxNumVar[] v, double[] x, int start, int count)
            throws IloException {
            _linear.setCoefs(v, x, start, count);
        }

        final void addNewLinearCoef(CpxNumVar v, double x) throws IloException {
            _linear.addCoef(v, x);
        }

        /**
         * After the append, removeDuplicates is run on the whole linear part, as installCon also
         * does before the row is added.
         */
        final void addNewLinearCoefs(CpxNumVar[] v, double[] x, int start, int count)
            throws IloException {
            _linear.addCoefs(v, x, start, count);
            _linear.removeDuplicates();
        }

        /**
         * Delegates to each part that is present, skipping a null _linear or _quad.
         */
        final void removeMarked() {
            if (_linear != null)
                _linear.removeMarked();
            if (_quad != null)
                _quad.removeMarked();
        }
    }
   
    /**
     * Serialization writes the constraint in its external form. The range is uninstalled (with the
     * use count forced to 1 so the row really is deleted), written, and then reinstalled under the
     * index that the reinstall gives. The use count is restored afterwards. _data is left out of
     * the stream and restored in the finally block, even if writing fails.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        RangeData rd = _data;	

        _data = null;
        // _data has already been cleared, so the link to the Boolean variable is never written.
        // The finally block puts it back whether or not writing throws.
        try {
            CplexI cpxi = getCplexI();
            /* This is an attempt to solve the problem
                with serialization of objects referenced in multiple data structures.
                We uninstall the constraint, save the object and install
                the constraint again. Note that we can run into a problem if the
                model changes inbetween uninstalling and installing the constraint again.
                This can happen if we serialize a model while we are solving it. */           
            if (cpxi != null) {
                int conUseCnt = _conUseCnt;
                try {
                    // A use count of 0 means there is nothing to uninstall. Otherwise forcing the
                    // count to 1 makes the one uninstallCon call reach zero and turn _conIndex
                    // into an ExternalRow before writing.
                    if (conUseCnt > 0) {
                        _conUseCnt = 1;
                        uninstallCon();
                    }
                    out.defaultWriteObject();
                    if (conUseCnt > 0)
                        installCon(cpxi);
                }
                catch (IloException ex) {
                    throw new java.io.IOException();
                }
                // The saved count is put back only when writing and reinstalling succeed; an
                // IOException leaves the forced value.
                _conUseCnt = conUseCnt;
            }
            else
                out.defaultWriteObject();
        }
        finally {
            _data = rd;
        }
    }

    private final ExternalRow makeExternalRow(double lb, double ub, CpxLinearNumExpr coeffs, CpxQExpr quad) {
    	return new ExternalRow(lb, ub, coeffs, quad);
    }

    /**
     * Wraps the coefficient slice and constant in a new linear expression. No quadratic part is
     * made, so the row's _quad is null.
     */
    private final ExternalRow makeExternalRow(double lb, double ub,
              double[] coeffs, CpxNumVar[] vs, int start, int count, double constant) {
        CpxLinearNumExpr lin = new CpxLinearNumExpr(coeffs, vs, start, count,constant );
        return new ExternalRow(lb, ub, lin);
    }

    /**
     * Both parts are built from index 0 with their own counts, lcount for the linear terms and
     * qcount for the quadratic ones.
     */
    private final ExternalRow makeExternalRow(double lb, double ub, int lcount, 
    		double[] lcoef, CpxNumVar [] lvars, 
    		int qcount, double[] qcoef, CpxNumVar[] qvars1, CpxNumVar[] qvars2,
    		double constant) {
        CpxLinearNumExpr lin = new CpxLinearNumExpr(lcoef, lvars, 0, lcount, constant);
        CpxQExpr quad = new CpxQExpr(qcount, qcoef, qvars1, qvars2);
        return new ExternalRow(lb, ub, lin, quad);
    }

    /**
     * Returns the stored ExternalRow when the constraint is external. Otherwise it builds a
     * snapshot from the solver data without deleting or changing the installed constraint.
     */
    private final ExternalRow makeExternalRow() throws IloException {
        ExternalRow row = null;
        if (! isInstalledCon()) {
        	row = (ExternalRow)_conIndex;
        }
        else {
        	if (isQC()) {
        		CpxNumVar[][] linearVars = new CpxNumVar[1][];
        		CpxNumVar[][] var1Vars = new CpxNumVar[1][];
        		CpxNumVar[][] var2Vars = new CpxNumVar[1][];
        		double[][] linearCoef = new double[1][];
        		double[][] quadraticCoef = new double[1][]; 
        		double[] lb = new double[1];
        		double[] ub = new double[1];

        		getCplexI().getCpxQC(this, lb, ub, linearVars, linearCoef, 
        				var1Vars, var2Vars, quadraticCoef );
        		// The solver reports unbounded sides as ±1e20. They become ±Double.MAX_VALUE here
        		// so the snapshot matches what getLB and getUB report.
        		if (lb[0] <= -1e20)
        			lb[0] = -Double.MAX_VALUE;
        		if (ub[0] >= 1e20)
        			ub[0] = Double.MAX_VALUE;  
        		int lcount = 0, qcount = 0;
        		// A part the solver returns as null keeps its count at 0.
        		if (linearVars[0] != null) lcount = linearVars[0].length;
        		if (var1Vars[0] != null) qcount = var1Vars[0].length;
        		row = makeExternalRow(lb[0], ub[0],lcount,linearCoef[0],linearVars[0],
        				qcount, quadraticCoef[0], var1Vars[0], var2Vars[0], 0);
        	}
        	else{
        		double vc[][]=new double[1][];
        		double vb[] = new double[1];
        		double vu[] = new double[1];
        		CpxRange rs[] = new CpxRange[1];

        		rs[0] = this;
        		CpxNumVar[][] vars=new CpxNumVar[1][];
        		getCplexI().getCpxRows(rs, 0, 1, vb, vu, vars, vc);
        		if (vb[0] <= -1e20)
        			vb[0] = -Double.MAX_VALUE;
        		if (vu[0] >= 1e20)
        			vu[0] = Double.MAX_VALUE;   
        		row = makeExternalRow(
        			vb[0], vu[0], vc[0], vars[0], 0, vc[0].length, 0);
        	}
         }
        return row;
    }
    
    /**
     * Decrements the use count, and only when it reaches 0 turns the installed constraint back
     * into an ExternalRow. For example, a count of 2 drops to 1 and nothing else changes. The
     * solver data is read first, the row or quadratic constraint is deleted, and then the external
     * copy is built, the variables are released and the CplexI is detached.
     */
    void uninstallCon() throws IloException {
        _conUseCnt--;
        if (_conUseCnt == 0) {

            /* If there is an underlying model, we need to delete
             * the row(s), extract the linear expr and save it into
             * the ExternalRow.
             */
            if (isQC()){
            	CpxNumVar[][] linearVars = new CpxNumVar[1][];
                CpxNumVar[][] var1Vars = new CpxNumVar[1][];
                CpxNumVar[][] var2Vars = new CpxNumVar[1][];
                double[][] linearCoef = new double[1][];
                double[][] quadraticCoef = new double[1][]; 
                double[] lb = new double[1];
                double[] ub = new double[1];
                
                getCplexI().getCpxQC(this, lb, ub, linearVars, linearCoef, 
                	var1Vars, var2Vars, quadraticCoef );
                // Deletion comes after getCpxQC, so the terms and bounds have already been read
                // out.
                getCplexI().delQC(_conIndex);
                if (lb[0] <= -1e20)
                	lb[0] = -Double.MAX_VALUE;
                if (ub[0] >= 1e20)
                	ub[0] = Double.MAX_VALUE;  
                
                /* Now make up the external QC constraint */
                int lcount = 0, qcount = 0;
                // Each unUseVars balances the useVars that init made for the same array. var2Vars
                // is released on its own but does not change qcount.
                if (linearVars[0] != null) {
                	getCplexI().unUseVars(linearVars[0], 0, linearVars[0].length);
                	lcount = linearVars[0].length;
                }
                if (var1Vars[0] != null) {
                	getCplexI().unUseVars(var1Vars[0], 0, var1Vars[0].length);
                	qcount = var1Vars[0].length;
                }
                if (var2Vars[0] != null)
                	getCplexI().unUseVars(var2Vars[0], 0, var2Vars[0].length);
                
                // Replacing _conIndex with the ExternalRow is what makes isInstalledCon return
                // false from here on.
                _conIndex = makeExternalRow(lb[0], ub[0],lcount,linearCoef[0],linearVars[0],
                		qcount, quadraticCoef[0], var1Vars[0], var2Vars[0], 0);
                setCplexI(null);
            }
            else{
            	double vc[][]   = new double[1][];
            	double vb[] = new double[1];
            	double vu[] = new double[1];
                CpxRange rs[] = new CpxRange[1];
                rs[0] = this; 
                CpxNumVar[][] varArray = new CpxNumVar[1][];
                getCplexI().getCpxRows(rs, 0, 1, vb, vu, varArray, vc );
            	// As in the quadratic branch, the row is read before it is deleted.
            	getCplexI().delRows(_conIndex);
            	if (vb[0] <= -1e20)
            		vb[0] = -Double.MAX_VALUE;
            	if (vu[0] >= 1e20)
            		vu[0] = Double.MAX_VALUE;    
            	_conIndex = makeExternalRow(
            		vb[0], vu[0], vc[0], varArray[0], 0, vc[0].length, 0);
            	// The variables are released only after the ExternalRow has taken its copy of the
            	// coefficients.
            	getCplexI().unUseVars(varArray[0], 0, varArray[0].length);
                setCplexI(null);
            }
        }
    }
    
    /**
     * Batch form of uninstallCon for linear rows. All rows are read in one getCpxRows call before
     * anything is deleted, so every solver index is still valid while it is read. Ranges that
     * reach a count of 0 get an ExternalRow and are deleted together in one delRows call. The
     * bound and coefficient arrays are indexed by r, the position in rgs, while rows is packed by
     * tgt.
     */
    static void uninstallRows(CpxRange[] rgs, int count) throws IloException {
        if (count <= 0)
            return;
        CplexI cpxI = rgs[0].getCplexI();
        CpxNumVar[][] vs = new CpxNumVar[count][];
        double[][] cs = new double[count][];
        double[] lb = new double[count];
        double[] ub = new double[count];
        CplexIndex[] rows = new CplexIndex[count];
        int tgt = 0;
        cpxI.getCpxRows(rgs, 0, count, lb, ub, vs, cs);
        for (int r = 0; r < count; r++) {
            CpxRange rng = rgs[r];
            if (rng.getCplexI() == null)
                continue;
            // Quadratic ranges take the single-range path, which deletes their constraint at once,
            // outside the batched delRows.
            if (rng.isQC())
            	rng.uninstallCon();
            else{
            	rng._conUseCnt--;
            	if (rng._conUseCnt == 0) {
            		if (lb[r] <= -1e20)
            			lb[r] = -Double.MAX_VALUE;
            		if (ub[r] >= 1e20)
            			ub[r] = Double.MAX_VALUE;    
            		rows[tgt++] = rng.getIndex();
            		rng._conIndex = rng.makeExternalRow(
            			lb[r], ub[r], cs[r], vs[r], 0, cs[r].length, 0);
            		cpxI.unUseVars(vs[r], 0, vs[r].length);
            		rng.setCplexI(null);
            	}
            }
        }
        cpxI.delRows(rows, 0, tgt);
    }
    
    /**
     * checkCplexI runs before any state changes. Only the install that raises the count to 1 adds
     * anything to the solver, and that install needs _conIndex to be an ExternalRow at that point.
     * A null or empty quadratic part gives a plain row; otherwise a quadratic constraint is added.
     */
    void installCon(CplexI cpxi) throws IloException {
    	cpxi.checkCplexI(this);
        _conUseCnt++;
        if (_conUseCnt == 1) {
            setCplexI(cpxi);
            ExternalRow row=(ExternalRow)_conIndex;
            row._linear.removeDuplicates();
            if (row._quad == null || row._quad.getNum() == 0){
            	// init replaces _conIndex with the new solver index and sets the count to 1, the
            	// value it already has here.
            	init(cpxi,row._lb, row._ub, row._linear._num, row._linear._vals, row._linear._vars);
            } 
            else{
            	row._quad.removeDuplicates();
            	init(cpxi, row._lb, row._ub, row._linear._num, 
            		row._linear._vals, row._linear._vars,
            		row._quad._num, row._quad._val, row._quad._var1, row._quad._var2);
            }
        }
    }
      
        
   /**
    * Records what installVar added: _and for a range with two finite, unequal bounds, _gcindex for
    * an indicator constraint, and _rowindex for an added row or quadratic constraint.
    */
   class RangeData
    {
    	CpxAnd _and;
        CplexIndex _gcindex;
        CplexIndex _rowindex;
        
        RangeData() {
        	_and = null;
            _gcindex = null;
            _rowindex = null;
        }
    }
    
    boolean isInstalledVar() {
        return _data != null;
    }
    
    /**
     * The link constraints hold their own copy of the expression and bounds, so every edit
     * rebuilds them by uninstalling and installing again with the modeler of the current CplexI.
     */
    protected void reinstallVar() throws IloException {
        IloCplexModeler modeler = getCplexI().getModeler();
        uninstallVar(modeler);
        installVar(modeler);
    }
    
    /**
     * Gathers the expression and bounds from whichever form the constraint is in, then chooses the
     * link. Equal bounds give 'E' with rhs lb. An lb at or below -1e20 gives 'L' with rhs ub. A ub
     * at or above 1e20 gives 'G' with rhs lb. Two finite bounds give an and of two constraints.
     * Stored ±Double.MAX_VALUE bounds pass the same ±1e20 tests.
     */
    void installVar(IloCplexModeler modeler) throws IloException {
        CpxLinearExpr expr = null;
    	CpxQExpr qExpr = null;
    	double lb=0, ub=0;
    	if (_conIndex.getIndex() < 0) {
            ExternalRow row = (ExternalRow)_conIndex;
            expr = row._linear;
            qExpr = row._quad;
            lb = row._lb;
            ub = row._ub;
        }
        else if (getCplexI().isQC(this)) {
        	double[] lbs = {0};
        	double[] ubs = {0};
        	double[][] quadVal = new double[1][];
        	CpxNumVar[][] quadVar1 = new CpxNumVar[1][];
        	CpxNumVar[][] quadVar2 = new CpxNumVar[1][];
        	double[][] linearVal = new double[1][];
        	CpxNumVar[][] linearVar = new CpxNumVar[1][];
        	getCplexI().getCpxQC(this, lbs, ubs, linearVar, linearVal, 
        		quadVar1, quadVar2, quadVal);
        	if (linearVal[0] != null)
        		expr = new CpxLinearNumExpr(linearVal[0], linearVar[0], 0, linearVal[0].length, 0);
        	if (quadVal[0] != null){
        		qExpr = new CpxQExpr(quadVal[0].length, quadVal[0],
        			quadVar1[0], quadVar2[0]);
        	}
        	lb = lbs[0]; ub = ubs[0];
        }
        else{
        	double[] lbs = {0};
        	double[] ubs = {0};
        	CpxRange[] rgs = {this};
        	CpxNumVar[][] varArray = new CpxNumVar[1][];
        	double[][] coefArray = new double[1][];
        	getCplexI().getCpxRows(rgs, 0, 1, lbs, ubs, varArray, coefArray);
        	if (coefArray[0] != null)
        		expr = new CpxLinearNumExpr(coefArray[0], varArray[0], 0, coefArray[0].length, 0);
        	lb = lbs[0]; ub = ubs[0];
        }
        RangeData rd = new RangeData();
        double rhs = 0;
        // sense is held as the int code of a char and cast back when it is passed to addIndicator.
        int sense = 'E';
        if (lb == ub) {
            rhs = lb;
            sense = 'E';
        }
        else if (lb <= -1e20) {
            rhs = ub;
            sense = 'L';
        }
        else if (ub >= 1e20) {
            rhs = lb;
            sense = 'G';
        }
        else {
            String gcName = null;
            if (getName() != null)
                gcName = new StringBuffer(getName()).append("_and").toString();
            rd._and = (CpxAnd)modeler.and(modeler.ge(getExpr(), lb), modeler.le(getExpr(), ub), gcName);
            rd._and.installVar(modeler);
            // The range takes the and-constraint's variable index, so its Boolean variable is the
            // result of the and. _data is set before the early return, so uninstallVar takes its
            // _and branch.
            _varIndex = rd._and._varIndex;
            _data = rd;
            return;
        }

        int count = 0;
        int qcount = 0;
        double[] lcoeff = null;
        double[] qcoeff = null;
        CpxNumVar [] qvar1 = null;
        CpxNumVar [] qvar2 = null;
        CpxNumVar [] lvar = null;
        CpxNumVar [] tmpNumVar = null;
         
        /* Add quadratic hack for QC */
        if (qExpr != null && qExpr._num > 0){
        	CplexI cplxi = getCplexI(); 
        	qcount = qExpr._num;
        	qcoeff = qExpr._val;
        	qvar1 = qExpr._var1;
        	qvar2 = qExpr._var2;
        	cplxi.useVars(qvar1, 0, qcount, true);
        	cplxi.useVars(qvar2, 0, qcount, true);
        	
        	tmpNumVar = new CpxNumVar[1];
        	tmpNumVar[0] = (CpxNumVar)cplxi.getModeler().
        				   numVar(-Double.MAX_VALUE, Double.MAX_VALUE);
        	expr.addTerm(tmpNumVar[0], 1);
        }
        
        /* Set up the LinearNumExpr */
        if (expr != null){
        	count = expr._num;
            lvar = expr._vars;
            lcoeff = expr._vals; 
            // These variables are released again by unUseVars in uninstallVar.
            getCplexI().useVars(lvar, 0, count, true);
        } 
                           
        if (tmpNumVar != null){
        	double[] onecoef = {1};
        	int[] lv = getVarIndices(tmpNumVar, 0, 1);
        	int[] qv1 = getVarIndices(qvar1, 0, qcount);
        	int[] qv2 = getVarIndices(qvar2, 0, qcount);
        	rd._rowindex = getCplexI().addQC(this, 0, 0, 1, 
            		onecoef, lv, qcount, qcoeff, qv1, qv2, 
            		null); 
        }
        
        // Short-circuit order keeps lcoeff[0] and lvar[0] from being read unless count is 1.
        // Anything other than an equality 1·b = rhs on a variable of type 'B', or of type 'I'
        // bounded within [0,1], gets an indicator from _varIndex to the constraint.
        if (count != 1
            || sense != 'E'
            || lcoeff[0] != 1
            || !(lvar[0].getConvType() == 'B'
                 || (lvar[0].getConvType() == 'I'
                     && lvar[0].getLB() >= 0 && lvar[0].getUB() <= 1))) {
            rd._gcindex =
                getCplexI().addIndicator(this, _varIndex, count,
                                       lcoeff, lvar, (char)sense, rhs,
                                       getName());
        }
        else {
            // Binary case with z being this range's variable and b the constraint's variable. rhs
            // 1 gives the row z - b = 0, rhs 0 gives z + b = 1, and any other rhs falls back to an
            // indicator.
            int[] ind = new int[] { _varIndex.getValue(), lvar[0].getVarIndexValue()};
            if (rhs == 1) {
                double[] coeff = new double[] {1, -1};
                double rhsConst = 0;
                rd._rowindex =
                    getCplexI().addRow(this, rhsConst, rhsConst, 2, ind, coeff);
            }
            else if (rhs == 0) {
                double[] coeff = new double[] {1, 1};
                double rhsConst = 1;
                rd._rowindex =
                    getCplexI().addRow(this, rhsConst, rhsConst, 2, ind, coeff);
            }
            else {
                rd._gcindex =
                    getCplexI().addIndicator(this, _varIndex, count,
                                           lcoeff, lvar, (char)sense, rhs,
                                           getName());
            }
        }
        // _data is set last, so isInstalledVar only becomes true after the link has been added.
        _data = rd;
    }

    /**
     * An and-link is undone through the and-constraint alone. Otherwise the expression is read
     * again the same three ways as in installVar, the variables are released, _rowindex is deleted
     * as a row or a quadratic constraint depending on the branch, and any indicator is removed
     * with deleteGC code 6.
     */
    void uninstallVar(IloCplexModeler modeler) throws IloException {
        if (_data != null && _data._and != null) {
        	_data._and.uninstallVar(modeler);
            _data=null;
            return;
        }
        
        CpxLinearExpr linexpr = null; 
    	CpxQExpr      quad    = null;
    	
    	if (_conIndex.getIndex() < 0) {
            ExternalRow row = (ExternalRow)_conIndex;
            linexpr = row._linear;
            quad    = row._quad;
        }
        else if (getCplexI().isQC(this)) {
        	double[] lbs = {0};
        	double[] ubs = {0};
        	double[][] quadraticCoef = new double[1][];
        	CpxNumVar[][] quadraticVar1 = new CpxNumVar[1][];
        	CpxNumVar[][] quadraticVar2 = new CpxNumVar[1][];
        	double[][] linearCoef = new double[1][];
        	CpxNumVar[][] linearVar = new CpxNumVar[1][];
        	getCplexI().getCpxQC(this, lbs, ubs, linearVar, linearCoef, 
        		quadraticVar1, quadraticVar2, quadraticCoef);
        	/* Make a linearNumExpr for this row */
        	if (linearCoef[0] != null)
        		linexpr = new CpxLinearNumExpr(linearCoef[0], linearVar[0], 0, linearCoef[0].length, 0);
        	/* Make a quadNumExpr for this row */
        	if (quadraticCoef[0] != null)
        		quad = new CpxQExpr(quadraticCoef[0].length,
        			quadraticCoef[0], quadraticVar1[0], quadraticVar2[0]);
        }
        else{
        	double[] lbs = {0};
        	double[] ubs = {0};
        	CpxRange[] rgs = {this};
        	CpxNumVar[][] varArray = new CpxNumVar[1][];
        	double[][] coefArray = new double[1][];
        	getCplexI().getCpxRows(rgs, 0, 1, lbs, ubs, varArray, coefArray);
        	if (coefArray[0] != null)
        		linexpr = new CpxLinearNumExpr(coefArray[0], varArray[0], 0, coefArray[0].length, 0);
        }
    	
    	int count = 0, qcount = 0;
        CpxNumVar[] lvar = null;
        CpxNumVar[] qvar1 = null;
        CpxNumVar[] qvar2 = null;
        double[]     qcoeff = null;
        double[]     lcoeff = null;
        
        if (linexpr != null){
        	count = linexpr._num;
            lvar = linexpr._vars; 
            lcoeff = linexpr._vals; 
            getCplexI().unUseVars( lvar, 0, count );
            if (_data != null && _data._rowindex != null)
        		getCplexI().delRows(_data._rowindex);
        }
        
        if (quad != null && quad._num > 0){
        	qcount = quad._num;
        	qcoeff = quad._val;
        	qvar1 = quad._var1;
        	qvar2 = quad._var2;
        	/* Release the quadratic variables */
        	getCplexI().unUseVars(qvar1, 0, qcount);
        	getCplexI().unUseVars(qvar2, 0, qcount);
        	if (_data._rowindex != null)
        		getCplexI().delQC(_data._rowindex);
        }
            
        if (_data != null && _data._gcindex != null)
            getCplexI().deleteGC(_data._gcindex, 6);
        
        _data = null;
    }
    
    /**
     * An external constraint counts as quadratic only when it has at least one quadratic term, so
     * an empty _quad still counts as linear.
     */
    final boolean isQC(){
    	if (! isInstalledCon()){
    		ExternalRow row = (ExternalRow)_conIndex;
    		return (row._quad == null || row._quad.getNum() <= 0 ) ? false : true;
    	}
    	return getCplexI().isQC(this);
    }

    /**
     * Only the bounds are requested from the solver; the other output arrays are passed as null. A
     * stored -1e20 is reported as -Double.MAX_VALUE.
     */
    public double getLB() throws IloException {
        if (!isInstalledCon())
            return ((ExternalRow)_conIndex).getLB();
        double[] lb = new double[1];
        double[] ub = new double[1];
        if (getCplexI().isQC(this))
        	getCplexI().getCpxQC(this, lb, ub, null, null, null, null, null);
        else{
        	CpxRange[] rs=new CpxRange[1];
        	rs[0] = this;
        	getCplexI().getRows(rs, 0, 1, lb, ub, null, null);
        }
        return (lb[0] <= -1e20) ? -Double.MAX_VALUE : lb[0];
    }

    /**
     * Mirror of getLB: a solver bound at or above 1e20 is reported as Double.MAX_VALUE.
     */
    public double getUB() throws IloException {
        if (!isInstalledCon())
            return ((ExternalRow)_conIndex).getUB();
        double[] lb = new double[1];
        double[] ub = new double[1];
        if (getCplexI().isQC(this)){
        	getCplexI().getCpxQC(this, lb, ub, null, null, null, null, null);
        }
        else{
        	CpxRange[] rs = new CpxRange[1];
        	rs[0] = this;
        	getCplexI().getRows(rs, 0, 1, lb, ub, null, null);
        }   
        return (ub[0] >= 1e20) ? Double.MAX_VALUE : ub[0];
    }

    /**
     * The new bound is checked against the current upper bound first. Installed linear rows are
     * changed in place with setLHS. Installed quadratic constraints are rebuilt: the count is
     * forced to 1 so uninstallCon really converts, the ExternalRow is edited, the constraint is
     * reinstalled, and the saved count is restored.
     */
    public void setLB(double newLB) throws IloException {
        if (getUB() < newLB)
            throw new CpxException(-1, "IloRange has incompatible bounds");
        if (isInstalledCon()) {
            if (getCplexI().isQC(this)){
            	CplexI cpxI = getCplexI();
            	int savedConUseCnt = _conUseCnt;
            	_conUseCnt = 1;
            	uninstallCon();
                ((ExternalRow)_conIndex)._lb = newLB;
            	installCon(cpxI);
            	_conUseCnt = savedConUseCnt;
            }
            else
                getCplexI().setLHS(_conIndex, newLB);
        }
        else
            ((ExternalRow)_conIndex)._lb = newLB;
        // Any link built by installVar copied the old bound, so it is rebuilt.
        if (isInstalledVar())
            reinstallVar();
    }

    /**
     * Same scheme as setLB, with setRHS for linear rows and the lower bound as the limit checked.
     */
    public void setUB(double newUB) throws IloException {
        if (newUB < getLB())
            throw new CpxException(-1, "IloRange has incompatible bounds");
        if (isInstalledCon()) {
            if (getCplexI().isQC(this)){
            	CplexI cpxI = getCplexI();
            	int savedConUseCnt = _conUseCnt;
            	_conUseCnt = 1;
            	uninstallCon();
                ((ExternalRow)_conIndex)._ub = newUB;
            	installCon(cpxI);
            	_conUseCnt = savedConUseCnt;
            }
            else
                getCplexI().setRHS(_conIndex, newUB);
        }
        else 
            ((ExternalRow)_conIndex)._ub = newUB;
        
        if (isInstalledVar())
            reinstallVar();
    }

    /**
     * Only the two new values are compared with each other. Moving [0,1] to [5,10] is accepted
     * here, whereas calling setLB(5) first would throw because 1 < 5.
     */
    public void setBounds(double newLB, double newUB) throws IloException {
        if (newUB < newLB)
            throw new CpxException(-1, "IloRange has incompatible bounds");
        if (isInstalledCon()) {
            if (getCplexI().isQC(this)){
            	CplexI cpxI = getCplexI();
            	int savedConUseCnt = _conUseCnt;
            	_conUseCnt = 1;
            	uninstallCon();
                ((ExternalRow)_conIndex)._ub = newUB;
                ((ExternalRow)_conIndex)._lb = newLB;
            	installCon(cpxI);
            	_conUseCnt = savedConUseCnt;
            }
            else
                getCplexI().setLRHS(_conIndex, newLB, newUB);
        }
        else {
            ((ExternalRow)_conIndex)._lb = newLB;
            ((ExternalRow)_conIndex)._ub = newUB;
        }
        
        if (isInstalledVar())
            reinstallVar();
    }

    /**
     * Three paths. External rows build the expression from their stored parts. Quadratic
     * constraints are read back without bounds, and a null linear part gives 0 linear terms.
     * Linear rows are read through getCpxRows. The constant is always 0, because constructors and
     * setExpr fold constants into the bounds.
     */
    CpxNumExpr getCpxExpr() throws IloException {
        if (!isInstalledCon()) 
            return ((ExternalRow)_conIndex).getCpxExpr();
        else if (getCplexI().isQC(this)) {
        	double[][] quadraticCoef = new double[1][];
        	CpxNumVar[][] quadraticVar1 = new CpxNumVar[1][];
        	CpxNumVar[][] quadraticVar2 = new CpxNumVar[1][];
        	double[][] linearCoef = new double[1][];
        	CpxNumVar[][] linearVar = new CpxNumVar[1][];
        	getCplexI().getCpxQC(this, null, null, linearVar, linearCoef, 
        		quadraticVar1, quadraticVar2, quadraticCoef);
        	CpxNumExpr ret = new CpxLinearNumExpr(linearCoef[0], 
        		linearVar[0], 0, 
        		(linearCoef[0] == null)? 0: linearCoef[0].length, 
        		0
        		);
        	int numq = quadraticCoef[0].length;
        	for (int i = 0; i < numq; i++)
        		ret = IloCplexModeler.staticSum(ret, 
        				  new CpxQTerm(quadraticCoef[0][i], quadraticVar1[0][i], quadraticVar2[0][i]));
        	return ret;
        }
       else{
    	   CpxRange[] rs = new CpxRange[1];
    	   rs[0] = this;
    	   CpxNumVar[][] varArray = new CpxNumVar[1][];
    	   double[][] coefArray = new double[1][];
    	   getCplexI().getCpxRows(rs, 0, 1, null, null, varArray, coefArray);
    	   return new CpxLinearNumExpr(coefArray[0], varArray[0], 0, coefArray[0].length, 0);
       }
    }

    public IloNumExpr getExpr() throws IloException {
        return getCpxExpr();
    }

    /**
     * Installed linear rows are cleared by writing a 0 coefficient for each existing (row,
     * variable) pair in one setNZs call. The zeros overwrite the value array of the freshly read
     * expression. Quadratic constraints go through the uninstall, clear and reinstall sequence.
     */
    public void clearExpr() throws IloException {
        if (!isInstalledCon())
            ((ExternalRow)_conIndex).clear();
        else if (!getCplexI().isQC(this)){
            CpxLinearExpr oldExpr = (CpxLinearExpr)getCpxExpr();
            int count = oldExpr.getNum();
            CplexIndex[] rows = new CplexIndex[count];
            CplexIndex[] vars = new CplexIndex[count];
            double[] vals = oldExpr._vals;
        
            for (int i = 0; i < count; i++) {
                vals[i] = 0;
                rows[i] = _conIndex;
                vars[i] = oldExpr._vars[i].getVarIndex();
            }
            getCplexI().setNZs(rows, vars, vals, 0, count);
        }
        else{
        	CplexI cpxI = getCplexI();
        	int savedConUseCnt = _conUseCnt;
        	_conUseCnt = 1;
        	uninstallCon();
        	((ExternalRow)_conIndex).clear();
        	installCon(cpxI);
        	_conUseCnt = savedConUseCnt;
        }
        
        if (isInstalledVar())
            reinstallVar();
    }

    /**
     * CpxQextractor splits the expression into linear and quadratic parts; a null result means the
     * expression is neither and is rejected. With quadratic terms the ExternalRow is rebuilt
     * directly. Otherwise setCpxExpr replaces the linear terms and setBounds shifts the finite
     * bounds by the constant. For x*x + y + 3 with bounds (-infinity, 10], the upper bound becomes
     * 7.
     */
    public void setExpr(IloNumExpr expr) throws IloException {
        CpxNumExpr cexpr = (CpxNumExpr)expr; 
        
        CpxQextractor xtractor = new CpxQextractor();
        if (cexpr.accept(xtractor) == null)
        	throw new UnsupportedOperationException(
        			"CpxRange for general expressions" );
        
        xtractor._linear.removeDuplicates();
        if (xtractor._quad.getNum() > 0){
        	CplexI cpxI = getCplexI();
        	int savedConUseCnt = _conUseCnt;
        	// The reinstall below happens only when the constraint was installed to begin with.
        	if (savedConUseCnt > 0) {
        		_conUseCnt = 1;
        		uninstallCon();
        	}
        	ExternalRow row = (ExternalRow)_conIndex;
        	row.clear();
        	row._linear = xtractor._linear;
        	row._quad = xtractor._quad;
        	// The constant moves into the finite bounds, as for a linear expression.
        	if (row._lb > -1e20)
        		row._lb -= row._linear._const;
        	if (row._ub < 1e20)
        		row._ub -= row._linear._const;
        	row._linear._const = 0;
        	if (savedConUseCnt > 0) {
        		installCon(cpxI);
        		_conUseCnt = savedConUseCnt;
        	}
        }
        else{
        	setCpxExpr(xtractor._linear._vars, xtractor._linear._vals, 0, xtractor._linear._num);
        	if (xtractor._linear._const != 0) {
        		double lb = getLB();
                double ub = getUB();
                // Both bounds move at once, so a shift past the old other bound is accepted.
                setBounds(lb > -1e20 ? lb - xtractor._linear._const : lb,
                		ub < 1e20 ? ub - xtractor._linear._const : ub);
            }
        }
        if (isInstalledVar())
            reinstallVar();
    }

    /**
     * Reads the current expression, adds the new one with staticSum, and rebuilds everything
     * through setExpr, including constant handling and any quadratic terms.
     */
    public void addToExpr(IloNumExpr expr) throws IloException {
        setExpr(IloCplexModeler.staticSum(getCpxExpr(), (CpxNumExpr)expr));
    }

    public void setLinearCoef(IloNumVar var, double coef) throws IloException {
        setLinearCoef(coef, var);
    }

    /**
     * Installed rows look the variable up first. A new variable is registered with useVar before
     * its nonzero is written. An existing one is overwritten even with 0. A new variable with
     * coefficient 0 writes nothing.
     */
    public void setLinearCoef(double coef, IloNumVar var) throws IloException {
    	if (isQC())
    		throw new UnsupportedOperationException(
    				"setLinearCoef called for non-linear constraint" );
    	
        CpxNumVar cvar = (CpxNumVar)var;
        if (!isInstalledCon())
            ((ExternalRow)_conIndex).setLinearCoef(cvar, coef);
        else {
            CpxLinearExpr linExpr = (CpxLinearExpr)getCpxExpr();
            int idx = linExpr.find(cvar);
            if (idx < 0 && coef != 0) {
                getCplexI().useVar(cvar, true);
                getCplexI().setNZ(_conIndex, cvar.getVarIndex(), coef);
            }
            else if (idx >= 0)
                getCplexI().setNZ(_conIndex, cvar.getVarIndex(), coef);
        }
        if (isInstalledVar())
            reinstallVar();
    }

    public void setLinearCoefs(double[] coefs, IloNumVar[] vars)
        throws IloException {
        setLinearCoefs(vars, coefs, 0, vars.length);
    }

    public void setLinearCoefs(IloNumVar[] vars, double[] coefs)
        throws IloException {
        setLinearCoefs(vars, coefs, 0, vars.length);
    }

    public void setLinearCoefs(double[] coefs, IloNumVar[] vars, int start,
                               int count) throws IloException {
        setLinearCoefs(vars, coefs, start, count);
    }

    /**
     * The index arrays are sized start + count, so position i matches vars[i] and coefs[i] over
     * [start, start+count). For an installed row, markVars flags variables already in the row:
     * those keep getOriginalIndex, and new ones are registered with useVar. The finally block
     * clears the marks even if a call throws.
     */
    public void setLinearCoefs(IloNumVar[] vars, double[] coefs, int start,
                               int count) throws IloException {
    	
    	if (isQC())
    		throw new UnsupportedOperationException(
			"setLinearCoef called for non-linear constraint" );
    	
        if (!isInstalledCon()) {
        	int end = start + count;
        	CpxNumVar[] cpxvars = new CpxNumVar[end];
        	for (int i = start; i < end; i++)
        		cpxvars[i] = (CpxNumVar)vars[i];
            ((ExternalRow)_conIndex).setLinearCoefs(cpxvars, coefs, start, count);
        }
        else {
        	int end = start + count;
            CplexIndex[] rowIndex = new CplexIndex[count + start];
            CplexIndex[] colIndex = new CplexIndex[count + start];
            CpxLinearExpr linExpr = (CpxLinearExpr)getCpxExpr();
            linExpr.markVars();
            try {
                for (int i = start; i < end; i++) {
                	CpxNumVar cvar = (CpxNumVar)vars[i];
                    if (cvar.isMarked())
                    	colIndex[i] = cvar.getOriginalIndex();
                    else {
                    	getCplexI().useVar(cvar, true);
                    	colIndex[i] = cvar.getVarIndex();
                    }
                    rowIndex[i] = _conIndex;
                }
            }
            finally {
                linExpr.unmarkVars();
            }
            // One setNZs call writes every coefficient of the slice into this row.
            getCplexI().setNZs(rowIndex, colIndex, coefs, start, count);
        }
        if (isInstalledVar())
            reinstallVar();
    }

    /**
     * Column object that adds a single variable to this range with a fixed coefficient once
     * install is called.
     */
    private class RngColumn extends IloColumn
    {
    	CpxRange _rng;
        double _val;

        RngColumn(CpxRange rng, double val) {
            _rng = rng;
            _val = val;
        }

        public void install(IloNumVar var) throws IloException {
            _rng.addNewToExpr((CpxNumVar)var, _val);
        }
    }

    public IloColumn makeColumn(double coef) throws IloException {
        return new RngColumn(this, coef);
    }

    /**
     * Array form: install adds every variable with the matching entry of _val, starting from 0,
     * and getSize reports how many coefficients it holds.
     */
    private class RngColumnArray extends IloColumnArray
    {
    	CpxRange _rng;
        double[] _val;

        RngColumnArray(CpxRange rng, double[] val) {
            _rng = rng;
            _val = val;
        }

        public void install(IloNumVar[] var) throws IloException {
            _rng.addNewToExpr(var, _val, 0, _val.length);
        }

        public int getSize() {
            return _val.length;
        }
    }

    /**
     * The slice is copied into a new array, so later writes to the caller's array do not reach the
     * column. For example, start 2 and count 3 keep coef[2], coef[3] and coef[4].
     */
    public IloColumnArray makeColumnArray(double[] coef, int start, int count)
        throws IloException {
        double[] val = new double[count];
        System.arraycopy(coef, start, val, 0, count);
        return new RngColumnArray(this, val);
    }
    
    final int getIndexValue() {
        return _conIndex._index;
    }

    final CplexIndex getIndex() {
        return _conIndex;
    }

    /**
     * Swaps the index without touching _conUseCnt, unlike setIndex.
     */
    final void overwriteIndex(CplexIndex index) {
        _conIndex = index;
    }
    
    /**
     * Refuses to replace one non-null index with another. The use count is 0 for null or an
     * ExternalRow and 1 for a solver index.
     */
    final void setIndex(CplexIndex index) {
    	
        if (index != null && _conIndex != null)
            throw new UnsupportedOperationException(
                "CpxRange for with two indices");
        _conIndex = index;
        if (index == null || (_conIndex instanceof ExternalRow))
            _conUseCnt = 0;
        else
            _conUseCnt = 1;

    }

    /**
     * An installed row needs the variable registered with useVar before addNZ writes its
     * coefficient.
     */
    void addNewToExpr(CpxNumVar var, double v) throws IloException {
        if (!isInstalledCon())
            ((ExternalRow)_conIndex).addNewLinearCoef(var, v);
        else {
            getCplexI().useVar(var, true);
            getCplexI().addNZ(_conIndex, var.getVarIndex(), v);
        }
        if (isInstalledVar())
            reinstallVar();
    }

    /**
     * vars is read from 0 while v is read from start. With start 2 and count 3, var[0..2] land in
     * cpxvars[2..4] and pair with v[2..4]. addNZs takes arrays that begin at 0, so a nonzero start
     * makes a copy of the v slice.
     */
    void addNewToExpr(IloNumVar[] var, double[] v, int start, int count)
        throws IloException {
    	int end = start + count;
    	CpxNumVar[] cpxvars = new CpxNumVar[end];
    	for (int i = start; i < end; i++) 
    		cpxvars[i] = (CpxNumVar)var[i - start];
        if (isInstalledCon()) {
            getCplexI().useVars(cpxvars, start, count, true);
            int[] ind = new int[count];
            int[] row = new int[count];
            for (int i = 0; i < count; i++) {
            	ind[i] = cpxvars[i + start].getVarIndexValue();
                row[i] = _conIndex.getValue();
            }
            if (start == 0)
                getCplexI().addNZs(row, ind, v, count);
            else {
                double[] vv = new double[count];
                System.arraycopy(v, start, vv, 0, count);
                getCplexI().addNZs(row, ind, vv, count);
            }
        }
        else
        	((ExternalRow)_conIndex).addNewLinearCoefs(cpxvars, v, start, count);
    }

    /**
     * External rows are cleared and refilled. Installed linear rows are zeroed by clearExpr and
     * then get the new coefficients as added nonzeros. Quadratic constraints go through uninstall,
     * refill and reinstall with the use count saved and restored.
     */
    void setCpxExpr(CpxNumVar[] vars, double[] v, int start, int count)
            throws IloException {
        if (!isInstalledCon()){
            ExternalRow row = (ExternalRow) _conIndex;
            row.clear();
            row.addNewLinearCoefs(vars, v, start, count);
        }
        else {
            if (!getCplexI().isQC(this)){
            	clearExpr();
            	getCplexI().useVars(vars, start, count, true);
            	
            	int[] ind = new int[start + count];
            	int[] row = new int[start + count];
            	int end = start + count;
            	for (int i = start; i < end; i++) {
            		row[i] = _conIndex.getValue();
            		ind[i] = vars[i].getVarIndexValue();
            	}
            	if (start == 0)
            		getCplexI().addNZs(row, ind, v, count);
            	else {
            		double[] vv = new double[count];
            		System.arraycopy(v, start, vv, 0, count);
            		getCplexI().addNZs(row, ind, vv, count);
            	}
            }
            else{
            	CplexI cpxI = getCplexI();
            	int savedConUseCnt = _conUseCnt;
            	_conUseCnt = 1;
            	uninstallCon();
            	ExternalRow row = (ExternalRow)_conIndex;
            	row.clear();
            	row.addNewLinearCoefs(vars, v, start, count);
            	installCon(cpxI);
            	_conUseCnt = savedConUseCnt;
            }
        }
    }

    /**
     * Removing marked terms works only on the external form; an installed constraint of either
     * kind throws.
     */
    void removeMarked() {
        if (!isInstalledCon())
            ((ExternalRow)_conIndex).removeMarked();
        else if (getCplexI().isQC(this))
            throw new UnsupportedOperationException("CpxRange.removeMarked()");
        else
        	throw new UnsupportedOperationException("CpxRange.removeMarked()");
    }

    /** 
     * Construct an empty CpxRange.
     */
    CpxRange() throws IloException {
        super();
    }

    /**
     * Construct a CpxRange with the given name. The constraint
     * object for the CpxRange is set to the given CplexIndex.
     */
    protected CpxRange(CplexIndex index, String name) throws IloException {
        // The super call makes the range a Boolean variable on [0,1]. A supplied index counts as
        // one installation.
        super(0.0, 1.0, IloNumVarType.Bool, name);
        _conIndex = index;
        if (index == null)
            _conUseCnt = 0;
        else
            _conUseCnt = 1;
    }

    /** 
     * Collect the variable indices of vars[start .. start + length).
     */
    static int[] getVarIndices(CpxNumVar[] vars, int start, int length) {
        // The result is indexed from 0. With start 1 and length 2, ret holds the indices of
        // vars[1] and vars[2].
        int[] ret = new int[length];
        for (int i = 0; i < length; i++)
            ret[i] = vars[i + start].getVarIndexValue();
        return ret;
    }
    
    /**
     * Turns ±Double.MAX_VALUE back into the solver's ±1e20 before checking the order, registers
     * all three variable arrays, and adds the quadratic constraint under _name. setCplexI comes
     * before addQC, which is passed this range.
     */
    private void init(CplexI cpxI, double lb, double ub,  
        int lcount, double[] lcoeff, CpxNumVar[] lvars,
        int qcount, double[] qcoeff, CpxNumVar[] qvar1, CpxNumVar[] qvar2) throws IloException {
    	if (lb <= -Double.MAX_VALUE)
    		lb = -1e20;
    	if (ub >= Double.MAX_VALUE)
    		ub = 1e20;
        if (ub < lb)
            throw new CpxException(-1, "IloRange has incompatible bounds");
        setCplexI(cpxI);
        cpxI.useVars(lvars, 0, lcount, true);
        cpxI.useVars( qvar1, 0, qcount, true );
        cpxI.useVars( qvar2, 0, qcount, true );
        _conIndex = cpxI.addQC(this, lb, ub, lcount, 
        		lcoeff, getVarIndices(lvars, 0, lcount), 
        		qcount, qcoeff, getVarIndices(qvar1, 0, qcount), getVarIndices( qvar2, 0, qcount ), 
        		_name);
        _conUseCnt = 1;
    }

    /**
     * Linear counterpart of the quadratic init: same bound conversion and check, then one addRow
     * whose index becomes _conIndex with a use count of 1.
     */
    private void init(CplexI cpxI, double lb, double ub, 
            int sz, double[] coeff, CpxNumVar[] vars) throws IloException {
    	if (lb <= -Double.MAX_VALUE)
    		lb = -1e20;
    	if (ub >= Double.MAX_VALUE)
    		ub = 1e20;
        if (ub < lb)
            throw new CpxException(-1, "IloRange has incompatible bounds");
        setCplexI(cpxI);
        cpxI.useVars(vars, 0, sz, true);
        _conIndex = cpxI.addRow(this, lb, ub, sz, getVarIndices(vars, 0, sz), coeff);
        _conUseCnt = 1;
    }
    
    /**
     * With a CplexI, an empty row with these bounds is added at once. Without one, the range
     * starts as an ExternalRow with an empty linear part and no quadratic part.
     */
    protected CpxRange(CplexI cpxI, double lb, double ub, String name)
        throws IloException {
        super(0.0, 1.0, IloNumVarType.Bool, name);
        
    	if (cpxI != null)
    		init(cpxI, lb, ub, 0, null, null);
        else {
            ExternalRow row = makeExternalRow(lb, ub, null, null, 0, 0, 0);
            setIndex(row);
        }
    
    }
    
    protected CpxRange(CplexI cpxI, double lb,
    		                        CpxNumExpr expr,
    		                        double ub, String name)
    		      throws IloException
    	  {
    		super(0.0, 1.0, IloNumVarType.Bool, name);
    		
    		// The extractor's null result means the expression is neither linear nor quadratic.
    		CpxQextractor xtractor = new CpxQextractor();
    		if (expr.accept(xtractor ) == null)
    			throw new UnsupportedOperationException(
    					"CpxRange for general expressions" );
 
    		// The constant moves into each finite bound. For 3 <= x + 2 <= infinity, lb becomes 1
    		// and ub is left alone.
    		if ( lb > -1e20 )
    			lb -= xtractor._linear._const;
    		if ( ub < 1e20 )
    			ub -= xtractor._linear._const;
    		
    		xtractor._linear.removeDuplicates();
    		// Quadratic duplicates are removed only on the install path. The external path keeps
    		// _quad even when it is empty, and isQC treats that as linear.
    		if (cpxI != null){
    			xtractor._quad.removeDuplicates();
    			if ( xtractor._quad.getNum() > 0 )
    				init(cpxI, lb, ub, xtractor._linear._num,
    					xtractor._linear._vals, xtractor._linear._vars, 
    					xtractor._quad._num, xtractor._quad._val,
						xtractor._quad._var1, xtractor._quad._var2);
    			else
    				init(cpxI, lb, ub, xtractor._linear._num,
    					xtractor._linear._vals, xtractor._linear._vars);
    		}
    		else{
    			ExternalRow row = makeExternalRow(lb, ub,
    				(CpxLinearNumExpr)xtractor._linear, xtractor._quad);
    			setIndex(row);
    		}		     
    	  }
    
    /**
     * The text takes the form "IloRange name : lb <= expr <= ub", with -infinity or infinity for
     * bounds beyond ±1e20. If reading the bounds throws, the ±1e20 defaults print as infinities.
     * If reading the expression throws, only one " <= " is printed between them.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("IloRange ");
        if (getName() != null)
            buf.append(getName());
        buf.append(" : ");
        double lb = -1e20;
        double ub = 1e20;
        try {
            lb = getLB();
            ub = getUB();
        }
        catch (Throwable th) {
        };
        if (lb > -1e20)
            buf.append(lb);
        else
            buf.append("-infinity");
        try {
            CpxNumExpr expr = getCpxExpr();
            buf.append(" <= ");
            buf.append(expr);
            buf.append(" <= ");
        }
        catch (Throwable th) {
            buf.append(" <= ");
        }
        if (ub < 1e20)
            buf.append(ub);
        else
            buf.append("infinity");
        return buf.toString();
    }

}
