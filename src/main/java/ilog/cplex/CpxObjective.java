/*
 * Holds an objective as a sense, a linear part, a quadratic part and a helper variable _const
 * whose equal bounds carry the constant term, and mirrors it into a CplexI solver while installed.
 * Whole-expression edits (setExpr, addToExpr, clearExpr) capture the current solver, uninstall,
 * rebuild the local parts and reinstall if a solver was attached. Coefficient edits change the
 * local parts and, while installed, push just the changed coefficients. installCon registers
 * variables and sends the full objective, while uninstallCon and end clear it, delete the
 * constant's column and detach. Serialization writes the sense as an int, then the three parts.
 */
package ilog.cplex;

import ilog.concert.IloColumn;
import ilog.concert.IloColumnArray;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloMPModeler;
import ilog.concert.IloModeler;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarType;
import ilog.concert.IloObjective;
import ilog.concert.IloObjectiveSense;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CpxObjective extends CpxExtractable implements IloObjective {
  private static final long serialVersionUID = -8832574543044519962L;
  IloObjectiveSense _sense;
  CpxLinearExpr _linear;
  CpxQExpr      _quad;
  /**
   * Fixed at the objective's constant by giving it equal bounds, and added to _linear with
   * coefficient 1 when that constant is nonzero; for example x + 5 becomes x + 1*_const with
   * _const bounded to [5,5].
   */
  CpxNumVar     _const;     
  
  public IloCopyable makeCopy(IloCopyManager manager) throws IloException {
    IloModeler modeler = manager.getModeler();
    // MP modelers get the linear and quadratic parts copied separately; any other modeler gets a
    // copy of the whole expression rebuilt by getExpr.
    if (modeler instanceof IloMPModeler) {
      IloLinearNumExpr expr = (IloLinearNumExpr)manager.getCopy(_linear);
      // The quadratic part is copied directly, on the copies of its variables, and attached after
      // construction, because the objective is built from the linear expression only.
      CpxQExpr qexpr = _quad.makeCopy();
      for (int i=0;i<qexpr._num;i++) {
        qexpr._var1[i] = (CpxNumVar)manager.getCopy(qexpr._var1[i]);
        qexpr._var2[i] = (CpxNumVar)manager.getCopy(qexpr._var2[i]);
      }
      // The cast relies on the target modeler returning a CpxObjective.
      CpxObjective result = (CpxObjective) modeler.objective(_sense, expr, getName());
      result._quad = qexpr;
      return result;
    } else {
      IloNumExpr expr = (IloNumExpr)manager.getCopy(getExpr());
      return modeler.objective(_sense,expr,getName());
    }
  }

  /**
   * Like uninstallCon, but it releases only the constant's variable, not the variables of the
   * terms.
   */
  void end() throws IloException {
    if ( isInstalledExt()) {
      // Sending an empty objective clears the solver side before the constant's column is removed.
      getCplexI().setObjective(getSense(),0,null,null,0,null,null,null);
      if ( _const.getLB() != 0.0 )
	getCplexI().unUseVar(_const);
      // The column exists only after _const was used; nulling its index lets a later install
      // create a fresh one.
      if (_const._varIndex != null) {
	getCplexI().delColumn(_const._varIndex);
      }
      _const._varIndex = null;
      setCplexI(null);
      _const.setCplexI(null);
    }
  }
  void removeVars(CplexIndex index) throws IloException {
    _linear.removeVars(index);
    _quad.removeVars(index);
  }
  public IloObjectiveSense getSense() { return _sense; }
  /**
   * The solver is updated first, so if that call throws, _sense keeps its old value.
   */
  public void setSense(IloObjectiveSense s) throws IloException {
    if ( isInstalledExt() )
      getCplexI().setSense(s.getValue());
    _sense = s;
  }

  public IloNumExpr getExpr() throws IloException {
    // A fresh expression is built from the linear values and the quadratic terms are summed onto
    // it one by one; a constant moved out by setExpr shows up as the _const term rather than as a
    // constant.
    CpxNumExpr e = new CpxLinearNumExpr(_linear.getValues(),_linear.getNumVars(),0,_linear.getNum(),_linear._const);
    for (int i=0;i<_quad._num;i++) {
      e = IloCplexModeler.staticSum(e,new CpxQTerm(_quad._val[i],_quad._var1[i],_quad._var2[i]));
    }
    return e;
  }
  public void setExpr(IloNumExpr expr) throws IloException {
    CplexI cpx = getCplexI();

    // The solver is captured first because uninstallCon detaches it, and uninstalling before
    // clearing lets the solver release the variables of the old terms.
    uninstallCon();
    _linear.clear();
    _quad.clear();
    if ( expr != null ) {
      CpxQextractor extractor = new CpxQextractor(this);
      // The extractor fills _linear and _quad of this objective; on a null result the exception
      // leaves the objective cleared and uninstalled.
      if ( ((CpxNumExpr)expr).accept(extractor) == null)
	{
	  throw new UnsupportedOperationException("CpxObjective for general expressions");
	}
      _linear.removeDuplicates();
      // The constant moves into _const: x + 5 sets _const bounds to [5,5], zeroes _linear._const
      // and adds the term 1*_const.
      if (_linear._const != 0) {
	_const.setLB(_linear._const);
	_const.setUB(_linear._const);
	_linear._const = 0.0;
	_linear.addTerm(_const,1.0);
      }
    }
    if (cpx != null)
      installCon(cpx);
  }

  public void setLinearCoef(double coef,IloNumVar var) throws IloException {
    setLinearCoef(var,coef);
  }
  public void setLinearCoef(IloNumVar x,double coef) throws IloException {
    CpxNumVar var = (CpxNumVar)x;

    // A negative result means the variable is not yet in the linear part.
    int index = _linear.find(var);
    if (index < 0) {
      // A new variable is registered with the solver first; the coefficient sent at the end
      // reaches the solver even when it is zero.
      if ( isInstalledExt() )
	getCplexI().useVar(var,true);
      index = _linear.getNum();
      if (coef != 0.0)
	_linear.addCoef(var,coef);
    } else {
      // A zero coefficient removes the term, so the linear part keeps only nonzero entries.
      if (coef != 0.0)
	_linear.setCoef(index,coef);
      else
	_linear.remove(index);
    }
    if ( isInstalledExt() )
      getCplexI().setObjCoef(var.getVarIndex(),coef);
  }
  public void setLinearCoefs(double coefs[],IloNumVar vars[]) throws IloException {
    setLinearCoefs(vars,coefs,0,vars.length);
  }
  public void setLinearCoefs(IloNumVar vars[],double coefs[]) throws IloException {
    setLinearCoefs(vars,coefs,0,vars.length);
  }
  public void setLinearCoefs(double coefs[],IloNumVar vars[],int start,int len) throws IloException {
    setLinearCoefs(vars,coefs,start,len);
  }
  public void setLinearCoefs(IloNumVar vars2[],double coefs[],int start,int len) throws IloException {
    // Each new variable is marked with the position it takes in _linear, so a variable that
    // appears twice in vars2 takes the marked branch and its later coefficient overwrites the
    // earlier one.
    _linear.markVars();
    // Sized start+len so it is indexed by the same i as vars2 and coefs; slots before start stay
    // null.
    CplexIndex extIndexes[] = new CplexIndex[len+start];
    int end = start+len;
    for (int i=start;i<end;i++) {
      CpxNumVar var = (CpxNumVar)vars2[i];
      if (var.isMarked()) {
	_linear.setCoef(var.getVarIndexValue(),coefs[i]);
	extIndexes[i] = var.getOriginalIndex();
      } else {
	// When not installed the slot stays null, but the array is only sent to the solver while
	// installed.
	if ( isInstalledExt() ) {
	  getCplexI().useVar(var,true);
	  extIndexes[i] = var.getVarIndex();
	}
	var.mark(_linear.getNum());
	_linear.addCoef(var,coefs[i]);
      }
    }
    _linear.unmarkVars();
    if ( isInstalledExt() )
      getCplexI().setObjCoefs(extIndexes, coefs,start,len);

    // Remove zero terms if any:
    double val[] = _linear.getValues();
    CpxNumVar var[] = _linear.getNumVars();
    int n = _linear.getNum();
    int cur = 0;
    for (int i=0;i<n;i++) {
      if (val[i] != 0.0) {
	val[cur] = val[i];
	var[cur] = var[i];
	cur++;
      }
    }
    _linear._num = cur;
    // Trailing slots are nulled so removed variables are not referenced.
    for (int i=cur;i<n;i++) {
      var[i] = null;
    }
  }
  /**
   * Follows setExpr but without clearing, so the extractor appends to the existing parts; expr
   * must not be null here.
   */
  public void addToExpr(IloNumExpr expr) throws IloException {
    CplexI cpx = getCplexI();
    uninstallCon();
    CpxQextractor extractor = new CpxQextractor(this);
    if ( ((CpxNumExpr)expr).accept(extractor) == null ) 
      {
	throw new UnsupportedOperationException("CpxObjective for general expressions");
      }
    _linear.removeDuplicates();
    // A constant is added to the one that _const carries, as in setExpr.
    if (_linear._const != 0) {
      int k = _linear.find(_const);
      // If _const is already a term with bounds [5,5], adding a constant 2 gives bounds [7,7]; if
      // it is not a term, its old bounds are ignored and it is added with coefficient 1.
      double c = (k < 0 ? 0.0 : _const.getLB()) + _linear._const;
      _const.setLB(c);
      _const.setUB(c);
      _linear._const = 0.0;
      if (k < 0)
        _linear.addTerm(_const,1.0);
    }
    if (cpx != null) installCon(cpx);
  }
  public void clearExpr() throws IloException {
    CplexI cpx = getCplexI();
    uninstallCon();
    _linear.clear();
    _quad.clear();
    // Zero bounds keep installCon from registering _const separately.
    _const.setLB(0);
    _const.setUB(0);
    _linear._const = 0.0;
    if (cpx != null)
      installCon(cpx);
  }

  /**
   * Column entry that, once installed for a new variable, adds that variable with the stored
   * coefficient.
   */
  private class ObjColumn extends IloColumn {
    CpxObjective _obj;
    double       _val;
    ObjColumn(CpxObjective obj,double val) throws IloException {
      _obj = obj;
      _val = val;
    }
    public void install(IloNumVar var) throws IloException {
      _obj.addNewToExpr((CpxNumVar)var,_val);
    }
  }

  public IloColumn makeColumn(double v) throws IloException {
    return new ObjColumn(this,v);
  }
  /**
   * On install the slice start..start+num is copied to a zero-based array, so the variables are
   * read from index 0.
   */
  private class ObjColumnArray extends IloColumnArray {
    CpxObjective _obj;
    double[]     _val;
    int          _start;
    int          _num;
    ObjColumnArray(CpxObjective obj,double[] val,int start, int size) throws IloException {
      _obj   = obj;
      _val   = val;
      _start = start;
      _num   = size;
    }
    public int getSize() { return _num; }
    public void install(IloNumVar[] v)  throws IloException {
      double val[] = new double[_num];

      System.arraycopy(_val,_start,val,0,_num);
      _obj.addNewToExpr(v,val,0,_num);
    }
  }
  public IloColumnArray makeColumnArray(double v[], int start, int len)
    throws IloException
  {
    return new ObjColumnArray(this,v,start,len);
  }
  /**
   * setExpr runs before any solver is attached, so nothing is installed here; _const starts fixed
   * at [0,0] under the objective's name.
   */
  protected CpxObjective(IloObjectiveSense sense,CpxNumExpr  expr,String name) throws IloException
  {
    super(name);
    _sense  = sense;
    _quad   = new CpxQExpr();
    _const  = new CpxNumVar(0.0,0.0,IloNumVarType.Float,name);
    _linear = new CpxLinearNumExpr();
    if (expr != null)
      setExpr(expr);
  }

  void deleteColumn(CpxNumVar var) throws IloException {
    _linear.remove(var);
    _quad.remove(var);
  }
  /**
   * Marking with -1 lets removeMarked drop the given variables from both parts in one pass each;
   * the marks are cleared afterwards.
   */
  public void deleteColumns(CpxNumVar vars[],int start,int len) throws IloException {
    int end = start+len;
    for (int i=start;i<end;i++)
      vars[i].mark(-1);
    _linear.removeMarked();
    _quad.removeMarked();
    for (int i=start;i<end;i++)
      vars[i].unmark();
  }
  /**
   * Returns the linear variables, then the first and then the second variables of each quadratic
   * term, so n1=2 and n2=1 give length 4; repeats are kept and null is returned when both parts
   * are empty.
   */
  CpxNumVar[] getVars() throws IloException {
    int n1 = _linear.getNum();
    CpxNumVar expr1[] = _linear.getNumVars();
    int n2 = _quad.getNum();
    CpxNumVar expr2_1[] = _quad.getNumVar1();
    CpxNumVar expr2_2[] = _quad.getNumVar2();

    CpxNumVar vars[] = null;
    if (n1 >= 1 || n2 >= 1) {
      vars = new CpxNumVar[n1 + 2* n2];
      System.arraycopy(expr1,0,vars,0,n1);
      System.arraycopy(expr2_1,0,vars,n1,n2);
      System.arraycopy(expr2_2,0,vars,n1+n2,n2);
    }
    return vars;
  }
  /**
   * Adds the variable as a new term without looking for an existing one.
   */
  void addNewToExpr(CpxNumVar var,double val) throws IloException {
    _linear.addCoef(var,val);
    if ( isInstalledExt() ) {
      getCplexI().useVar(var,true);
      getCplexI().setObjCoef(var.getVarIndex(),val);
    }
  }
  void addNewToExpr(IloNumVar vars2[],double vals[],int start,int len) throws IloException {
    int end = start+len;
    // Sized end so indexes match vars2 and vals; only start..end-1 are filled.
    CpxNumVar vars[] = new CpxNumVar[end];
    for (int i=start;i<end;i++) vars[i] = (CpxNumVar)vars2[i];
    _linear.addCoefs(vars,vals,start,len);
    if ( isInstalledExt() ) {
      getCplexI().useVars(vars,start,len,true);
      CplexIndex extIndexes[] = new CplexIndex[end];
      for (int i=start;i<end;i++)
	extIndexes[i] = vars[i].getVarIndex();
      getCplexI().setObjCoefs(extIndexes, vals,start,len);
    }
  }

  void installCon(CplexI cpx) throws IloException {
    cpx.checkCplexI(this);
    // Installing an already installed objective does nothing.
    if ( isInstalledExt() )
      return;
    setCplexI(cpx);
    _const.setCplexI(cpx);
   
    // Variables are registered before their indexes are read, so getVarIndex returns the solver's
    // indexes.
    CpxNumVar vars[] = getVars();
    if (vars != null)
      cpx.useVars(vars,0,vars.length,true);

    if ( _const.getLB() != 0.0 ) {
      cpx.useVar(_const,true);
    } 
    int n1 = _linear.getNum();
    CplexIndex exti[] = new CplexIndex[n1];
    CpxNumVar  vars1[] = _linear.getNumVars();
    for (int i=0;i<n1;i++)
      exti[i] = vars1[i].getVarIndex();
    
    int n2 = _quad.getNum();
    if (n2 > 0) {
      CpxNumVar vars2_1[] = _quad.getNumVar1();
      CpxNumVar vars2_2[] = _quad.getNumVar2();
      CplexIndex qexti1[] = new CplexIndex[n2];
      CplexIndex qexti2[] = new CplexIndex[n2];
      for (int i=0;i<n2;i++) {
	qexti1[i] = vars2_1[i].getVarIndex();
	qexti2[i] = vars2_2[i].getVarIndex();
      }
    
      // The quadratic arrays are parallel: term i is value i times qexti1[i] times qexti2[i].
      cpx.setObjective(getSense(),n1,exti,_linear.getValues(),n2,_quad.getNumVal(),qexti1,qexti2);
    } else
      cpx.setObjective(getSense(),n1,exti,_linear.getValues(),0,null,null,null);
  }

  void uninstallCon() throws IloException {
    // Clears the solver's objective, releases every variable of the terms and the constant,
    // deletes the constant's column and detaches both this and _const.
    if ( isInstalledExt() ) {
      getCplexI().setObjective(getSense(),0,null,null,0,null,null,null);
    
      CpxNumVar vars[] = getVars();
      if (vars != null) 
	getCplexI().unUseVars(vars,0,vars.length);

      if (_const.getLB() != 0.0) {
        getCplexI().unUseVar(_const);
      }
      if (_const._varIndex != null) {
	getCplexI().delColumn(_const._varIndex);
      }
      _const._varIndex = null;
      setCplexI(null);
      _const.setCplexI(null);
    }
  }
    
  public String toString() {
    StringBuffer buf = new StringBuffer();

    // Any sense other than Minimize prints as IloMaximize.
    if (_sense == IloObjectiveSense.Minimize) 
      buf.append("IloMinimize ");
    else
      buf.append("IloMaximize ");
    if (getName() != null) buf.append(getName());
    buf.append(" : ");
    buf.append(_linear);
    for(int i=0; i<_quad._num;i++) {
      buf.append(" ");
      double val = _quad._val[i];
      // Nonnegative values get an explicit "+" so the terms read as a sum.
      if (val < 0) buf.append(val);
      else {
	buf.append("+");
	buf.append(val);
      }
      buf.append("*");
      buf.append(_quad._var1[i]);
      buf.append("*");
      buf.append(_quad._var2[i]);
    }
    return buf.toString();
  }
  private void writeObject(ObjectOutputStream stream) throws IOException {
    // The sense is written as 1 for Minimize and -1 otherwise; readObject must read the same
    // fields in the same order.
    if (_sense == IloObjectiveSense.Minimize)
      stream.writeInt(1);
    else
      stream.writeInt(-1);
    stream.writeObject(_linear);
    stream.writeObject(_quad);
    stream.writeObject(_const);
  }
  private void readObject(ObjectInputStream stream) throws IOException,ClassNotFoundException {
    int m = stream.readInt();
    // Any positive int reads back as Minimize, anything else as Maximize.
    if (m > 0)
      _sense = IloObjectiveSense.Minimize;
    else
      _sense = IloObjectiveSense.Maximize;
    _linear = (CpxLinearExpr)stream.readObject();
    _quad = (CpxQExpr)stream.readObject();
    _const = (CpxNumVar)stream.readObject();
  }
}
