/*
 * Keeps a disjunction of constraints as a linked list inside an ExternalOr index. Each add or
 * remove on the or, while a CplexI is attached, uninstalls the general constraint, edits the list
 * and reinstalls it, so the solver sees the new member set; the array overloads do this once per
 * batch. makeRange sums the members, cast to CpxSubVar, into a range from 1.0 to Double.MAX_VALUE
 * that shares this constraint's _varIndex. Copying rebuilds the or through the target modeler from
 * copies of each member.
 */
package ilog.cplex;

import ilog.concert.IloAddable;
import ilog.concert.IloConstraint;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloModeler;
import ilog.concert.IloOr;

import java.util.Iterator;

public class CpxOr extends CpxGC implements IloOr {
  private static final long	serialVersionUID	= 5650024425023079358L;

  /**
   * Always holds an ExternalOr, which every use casts back to.
   */
  CplexIndex _index;

  public CpxOr(CplexI cpx,String name) throws IloException {
    super(name);
    if (cpx != null)
      setCplexI(cpx);
    _index = new ExternalOr();
  }
  class ExternalOr extends CplexIndex {
    private static final long serialVersionUID = -1542253572291138169L;
    private LinkedList _elements;
    int size() { return _elements.size(); }
    /**
     * Removing through this iterator uninstalls the current member before unlinking it; the
     * IloException is rethrown unchecked because Iterator.remove cannot throw it.
     */
    private class OrIterator implements Iterator {
      protected ListIterator _ite;
      protected Object   _object;

      public OrIterator(ListIterator ite) {
	_ite = ite;
	_object = null;
      }
      public Object next() {
	_object = _ite.next(); return _object;
      }
      public boolean hasNext() {
	return _ite.hasNext();
      }
      public Object getCurrent()  { return _ite.getCurrent(); }
      public boolean MoveNext()   { return _ite.MoveNext();   }
      public void    Reset()      { _ite.Reset();             }

      public void remove() {
	try {
	  _ite.link._obj.uninstallCon();
	} catch (IloException e) {
	  throw new IllegalStateException();
	}
	_ite.remove();
      }
    }
    ExternalOr() {
      super(-1);
      _elements = new LinkedList(); 
    }
    /**
     * Members must be CpxExtractable; anything else fails the cast.
     */
    public synchronized IloAddable add(IloAddable c) throws IloException {
      _elements.add((CpxExtractable)c);
      return c;
    }
    public synchronized IloAddable[] add(IloAddable c[]) throws IloException {
      for(int i=0;i<c.length;i++)
	add(c[i]);
      return c;
    }
    public synchronized  IloAddable remove(IloAddable c) {
      _elements.remove((CpxExtractable)c);
      return c;
    }
    public synchronized IloAddable[] remove(IloAddable c[],int start,int len) {
      for(int i=start;i<start+len;i++)
	remove(c[i]);
      return c;
    }
    public Iterator iterator() {
      return new OrIterator(_elements.listIterator());
    }
  }
  public synchronized IloConstraint add(IloConstraint c) throws IloException {
    CplexI cpx = getCplexI();	
    // The solver is captured before uninstalling so the reinstall goes to the same one.
    if (cpx != null) uninstallGC();
    ((ExternalOr)_index).add(c);
    if (cpx != null)
      installGC(cpx);
    return c;
  }
  /**
   * One uninstall and reinstall covers the whole array rather than one per element.
   */
  public synchronized IloConstraint[] add(IloConstraint c[]) throws IloException {
    CplexI cpx = getCplexI();	
    if (cpx != null) uninstallGC();
    for(int i=0;i<c.length;i++)
      ((ExternalOr)_index).add(c[i]);
    if (cpx != null)
      installGC(cpx);
    return c;
  }
  public synchronized IloConstraint[] add(IloConstraint c[],int start, int len) throws IloException {
    CplexI cpx = getCplexI();	
    if (cpx != null) uninstallGC();
    for(int i=start;i<start+len;i++)
      ((ExternalOr)_index).add(c[i]);
    if (cpx != null)
      installGC(cpx);
    return c;
  }
  /**
   * Removal follows the same uninstall, edit, reinstall order as add.
   */
  public synchronized IloConstraint remove(IloConstraint c) throws IloException {
    CplexI cpx = getCplexI();	
    if (cpx != null) uninstallGC();
    ((ExternalOr)_index).remove(c);
    if (cpx != null)
      installGC(cpx);
    return c;
  }
  public synchronized IloConstraint[] remove(IloConstraint c[]) throws IloException {
    CplexI cpx = getCplexI();	
    if (cpx != null) uninstallGC();
    for(int i=0;i<c.length;i++)
      ((ExternalOr)_index).remove(c[i]);
    if (cpx != null)
      installGC(cpx);
    return c;
  }
  public synchronized IloConstraint[] remove(IloConstraint c[],int start, int len)
    throws IloException {
    CplexI cpx = getCplexI();	
    if (cpx != null) uninstallGC();
    for(int i=start;i<start+len;i++)
      ((ExternalOr)_index).remove(c[i]);
    if (cpx != null)
      installGC(cpx);
    return c;
  }

  public Iterator iterator() { return ((ExternalOr)_index).iterator(); }
  /**
   * Members x, y and z give the range x + y + z over [1.0, Double.MAX_VALUE]; the range is
   * attached to this or's solver and row index rather than to the cplexi argument.
   */
  CpxRange makeRange(CplexI cplexi) throws IloException {
    Iterator ite = ((ExternalOr)_index).iterator();
    CpxLinkedExpr expr = null;
    if (ite.hasNext())
      expr = new CpxLinkedExpr((CpxSubVar)ite.next());
    while (ite.hasNext()) expr.add((CpxSubVar)ite.next());
    CpxRange rng = new CpxRange(null,1.0,expr,Double.MAX_VALUE,null);
    rng.setCplexI(getCplexI());
    rng._varIndex = this._varIndex;
    return rng;
  }
  int     getGCExtractedType() throws IloException { return 3; }
  public String toString() {
    StringBuffer buf = new StringBuffer();

    buf.append("IloOr ");
    if (getName() != null) buf.append(getName());
    buf.append(" {\n");
    for(Iterator ite = iterator();ite.hasNext();) {
      Object obj = ite.next();
      buf.append(obj);
      buf.append('\n');
    }
    buf.append("\n}");
    return buf.toString();
  }
  /**
   * Each member is cast to CpxRange so its own removeVars can drop the given variables.
   */
  void removeVars(CplexIndex indexes) throws IloException {
      for (Iterator ti = iterator(); ti.hasNext(); ) {
	CpxRange rng = (CpxRange)ti.next();
	rng.removeVars(indexes);
      }
  }
  public IloCopyable makeCopy(IloCopyManager manager) throws IloException {
    IloModeler modeler = manager.getModeler();
    int i=0;
    // The copies of the members go into the new or built by the target modeler.
    IloConstraint[] ctrs = new IloConstraint[((ExternalOr)_index).size()];
    for(Iterator ite = iterator();ite.hasNext();) {
      IloConstraint obj = (IloConstraint)ite.next();
      ctrs[i++] = (IloConstraint)manager.getCopy(obj);
    }
    return modeler.or(ctrs);
  }
  /**
   * Always throws the check it is given.
   */
  public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
    throw check;
  }
}
