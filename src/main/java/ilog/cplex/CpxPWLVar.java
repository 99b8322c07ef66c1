/*
 * Represents a variable whose value is a piecewise linear function of an expression. The function
 * is given by sorted breakpoints, one slope per segment including the two unbounded end segments,
 * and one point (a, fa) that it passes through. useGC chooses one of two install paths. The
 * default path hands breakpoints and slopes to the solver through addPWL, with a sub-variable
 * wrapping the base expression. The other path builds an SOS2 model in Data, with one weight per
 * breakpoint plus two ray weights.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloMPModeler;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVarType;

import java.util.Arrays;

/** 
 * Implementation of piecewise linear constraints using cplex
 * 
 *@see IloMPModeler#piecewiseLinear(IloNumExpr, double[], double[], double, double)
 */
public class CpxPWLVar extends CpxSubVar 
{
   private static final long serialVersionUID = -2783057111222528747L;

   /**
    * Holds the SOS based model of the piecewise linear function,
    * used when the GC API is not used
    */		
   class Data
   {
      // cplex modeler this data is installed in
      IloCplexModeler _cplex = null;
      // lambda variables for SOS
      CpxNumVar[] _lambdas = null;
      // sos
      CpxSOS2 _sos2 = null;
      /**
       * One SOS1 per pair of equal neighboring breakpoints, so at a jump at most one of the two
       * weights is nonzero.
       */
      CpxSOS1[] _sos1s = null;
      CpxRange _range = null;
      CpxRange _eqOne = null;
      CpxRange _varAssign = null;
         
      /**
       * Reads the outer breakpoints, slopes, a and fa, so the outer constructor must have filled
       * them; it only creates the modeling objects, which installVar adds later.
       */
      public Data (IloCplexModeler cplex,CpxPWLVar newVar) throws IloException {
         int nbNull = 0;
         // Counts equal neighbors among the real breakpoints; the SOS1 loop below visits the same
         // pairs.
         for (int i=1;i<_point.length -2 ; ++i) {
            if (_point[i-1] == _point[i]) {
               nbNull ++;
            }
         }
         _sos1s= new CpxSOS1[nbNull];
         _lambdas = new CpxNumVar[_point.length];
         for (int i=0;i<_point.length; ++i ) {
            // The last two weights multiply the ray directions -1 and 1, stretching the function
            // past the first and last breakpoint.
            _lambdas[i] = (CpxNumVar) cplex.numVar(0.,Double.MAX_VALUE);
         }
         // Sets the SOS2 order: left ray first (weight 1), then breakpoints (weights 2 to size+1),
         // then right ray (size+2).
         double[] weight = new double[_point.length];
         for (int i=0; i<_point.length -2; ++i) {
            weight[i] = i+2;
         }
         weight[_point.length-2] =1;
         weight[_point.length-1] =  _point.length;
         // coef[i] is the function value at breakpoint i, first relative to breakpoint 0 and then
         // shifted by constant so that f(a) = fa; at a repeated breakpoint the slope entry is used
         // as the jump height.
         double[] coef = new double[_point.length ];
         double constant = 0.;
         coef[0] = 0.;
         if (_a <= _point[0]) {
            constant = _fa + _slope[0]*(_point[0]-_a) - coef[0];
         }
         // Example: breakpoints {0, 2}, slopes {1, 3, 0}, a = 0, fa = 5 give coef[1] = 3*(2-0) = 6
         // and constant = 5 + 1*(0-0) - 0 = 5, so the values are {5, 11} and the ray coefficients
         // are -1 and 0.
         for (int i=1; i<_point.length -2; ++i) {
            if (_point[i] == _point[i-1]) {
               coef[i] = coef[i-1]+_slope[i];
            } else {
               coef[i] = coef[i-1]+ _slope[i]*(_point[i] - _point[i-1]);
            }
            // a lies in the segment ending at breakpoint i, so the value there is fa plus slope[i]
            // times the distance from a.
            if (_a>_point[i-1] && _a <= _point[i] ) {
               constant = _fa + _slope[i]*(_point[i]-_a) - coef[i];
            }
         }
         // a lies right of the last breakpoint, so the last slope is extended back from a to it.
         if (_a >_point[_point.length-3]) {
            int i = _point.length -3;
            constant = _fa + _slope[i+1]*(_point[i]-_a) - coef[i];
         }
         for (int i=0; i<coef.length - 2 ; ++i) {
            coef[i] += constant;
         }
	 // One unit of the left ray moves the argument by -1, so the value changes by -slope[0]; the
	 // right ray adds the last slope per unit.
	 coef[coef.length - 2] = -_slope[0]  ;
         coef[coef.length - 1] = _slope[_slope.length -1];
         int index = 0;
         for (int i=0; i< _point.length-3; ++i) {
            if (_point[i] == _point[i+1]) {
               _sos1s[index++]   = (CpxSOS1) cplex.SOS1(_lambdas,weight,i,2);
            }
         }
         // Only the breakpoint weights sum to 1; the ray weights stay unbounded.
         _eqOne = (CpxRange) cplex.eq(cplex.sum(_lambdas,0,_point.length-2),1);
         _sos2 = (CpxSOS2) cplex.SOS2(_lambdas,weight,0,_lambdas.length,null);
         // The base equals the weighted breakpoints plus -1 and +1 times the two ray weights.
         _range = (CpxRange) cplex.eq(_base,cplex.scalProd(_point,_lambdas));
         _varAssign  = (CpxRange) cplex.eq(newVar,cplex.scalProd(coef,_lambdas));
      }
      /**
       * installVar sets _cplex and uninstallVar clears it, so a removed model can be added again.
       */
      boolean isInstalled() {
         return _cplex!=null;
      }
      void uninstallVar(IloCplexModeler cpx) throws IloException {
         cpx.remove(_sos2);
         for (int i=0; i<_sos1s.length; ++i) {
            cpx.remove(_sos1s[i]);	
         }
         cpx.remove(_range);
         cpx.remove(_eqOne);
         cpx.remove(_varAssign);
         _cplex = null;
      }
      void installVar(IloCplexModeler cpx) throws IloException{
         for (int i=0; i<_sos1s.length; ++i) {
            cpx.add(_sos1s[i]);
         }
         cpx.add(_eqOne);
         cpx.add(_sos2);
         cpx.add(_range);
         cpx.add(_varAssign);
         _cplex = cpx;
      }
           
   }   

   /**
    * Created on the first non-GC install and reused afterwards.
    */
   Data _data = null;

   private CpxNumExpr _base;
   // points must be sorted in non-decreasing order
   private double[] _point;
   /**
    * Holds size+1 slopes: entry 0 applies left of the first breakpoint and entry size applies
    * right of the last.
    */
   private double[] _slope;
   /**
    * The function takes the value _fa at the argument _a.
    */
   private double _a;
   private double _fa;

   
   CplexIndex _gcIndex;
   CpxSubExpr _subExpr;
   
   public CpxPWLVar (CpxNumExpr  expr,double[] points,int first,int size, 
                     double[] ySlope,int firstSlope,double a,double fa,String name) throws IloException {
      // The variable itself is unbounded and continuous; its value is tied to the function only
      // once installed.
      super (-Double.MAX_VALUE,Double.MAX_VALUE,IloNumVarType.Float,name);
      // A breakpoint array of size entries needs size+1 slopes, starting at firstSlope.
      if (first+size > points.length) { throw new ArrayIndexOutOfBoundsException(first+size); }
      if (firstSlope+size +1 > ySlope.length) {throw new ArrayIndexOutOfBoundsException(firstSlope+size+1); }
      // Two extra entries after the size breakpoints hold the ray directions -1.0 and 1.0.
      _point = new double[size+2];
      _slope = new double[size+1];
      for (int i=0; i<_point.length-2; ++i) {
         _point[i]  = points [i+first];
         _slope[i] = ySlope[i+firstSlope];
         // Equal neighbors are allowed and mark a jump; only a decrease is rejected.
         if (i >=1) {
            if (_point[i-1] > _point[i]) {
               throw new IloException("Points in piecewiseLinear must be ordered");
            }
         }
      }
      // The loop copies only size slopes, so the slope right of the last breakpoint is copied
      // here.
      _slope[size] = ySlope[firstSlope+size];
      _point[size] = -1.0;
      _point[size+1]= 1.0;
      _base = expr;
      _a = a;
      _fa = fa;
   }
   public IloCopyable makeCopy(IloCopyManager  manager) throws IloException {
      IloMPModeler cpx = (IloMPModeler)manager.getModeler();
      // The two ray entries at the end of _point are not breakpoints.
      return cpx.piecewiseLinear((IloNumExpr)manager.getCopy(_base),Arrays.copyOf(_point,_point.length-2),_slope,_a,_fa);
   }
   public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
      throw check;
   }
   void removeVarsFromSubVar(CplexIndex index) throws IloException {
      // A one-element array lets removeVarsFromSubExpr replace the base expression, which is read
      // back afterwards.
      CpxNumExpr[] arr = new CpxNumExpr[1];
      arr[0] = _base;
      removeVarsFromSubExpr(arr,index);
      _base = arr[0];
   }

   /**
    * uninstallVar decides what to undo from this flag, so it must keep the value it had at
    * install.
    */
   boolean useGC = true;
   
   void installVar(IloCplexModeler cpx) throws IloException {
      
      if (!useGC) {
         if (_data==null) {
            _data = new Data(cpx,this);
         }
         if (!_data.isInstalled()) {
            _data.installVar(cpx);
         }
      } else {
         // The solver receives only the real breakpoints, without the two ray entries.
         double[] pt = new double[_point.length-2];
         System.arraycopy(_point,0,pt,0,pt.length);
         // The base is wrapped as a sub-variable and registered through useVars so addPWL can
         // refer to it by variable index.
         _subExpr = new CpxSubExpr(_base,null);
         CpxNumVar[] arr = new CpxNumVar[1];
         arr[0] = _subExpr;
         getCplexI().useVars(arr,0,1,true);
         _gcIndex = getCplexI().addPWL(this,_varIndex,pt,_slope,_a,_fa,_subExpr.getVarIndex(),getName());
      }
   }
   void uninstallVar(IloCplexModeler cpx) throws IloException {
      if (!useGC) {
         if (_data.isInstalled()) {
            _data.uninstallVar(cpx);
         }
      } else {
         // Releases what installVar created and clears both references it set.
         getCplexI().unUseVar(_subExpr);
         _subExpr = null;
         getCplexI().deleteGC(_gcIndex,9);
         _gcIndex = null;
      }
   }
   public Object accept(CpxExprVisitor visitor) throws IloException {
      return visitor.visitNumVar(this);
   }
}
