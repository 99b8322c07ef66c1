/*
 * Represents a sum of child expressions as a singly linked chain of Link nodes from first to last.
 * Adding another list that has not yet been spliced links its nodes in place and flags that list
 * with isSubExpr, so any later addition of the same list takes a copy instead. Because spliced
 * nodes are shared and later appends set last.next on them, every traversal stops at last rather
 * than at null.
 */
package ilog.cplex;

import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;

import java.io.Serializable;

public class CpxLinkedExpr implements CpxNumExpr,Serializable {
	private static final long serialVersionUID = 2124904309340337970L;

	public Object accept(CpxExprVisitor visitor) throws IloException {
		return visitor.visitLinkedExpr(this);
	}
	// Add copy methods
	public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
		throw check;
	}
	public IloCopyable makeCopy(IloCopyManager  manager) throws IloException {
		return makeCopy();
	}
	static class Link implements Serializable {
		private static final long serialVersionUID = 8414804459426791856L;
		Link next;
		CpxNumExpr expr; // a base term in a Sum, a SubExpr. 

		Link() {
		}
		Link(CpxNumExpr son) {
			expr = son;
		}
	}

	Link first, last;

	/**
	 * Set once this list's nodes are spliced into another list; add then copies this list instead
	 * of linking it again.
	 */
	boolean isSubExpr = false;

	CpxLinkedExpr() {
	}
	CpxLinkedExpr(Link son) {
		last = son;
		first = son;
	}
	CpxLinkedExpr(CpxNumExpr son) {
		first = last = new Link();
		first.expr = son;
	}

	/**
	 * A child that is not a list gets one new Link at the tail. A list already used as a
	 * sub-expression is copied first, so its shared nodes are never linked twice.
	 */
	public final void add(CpxNumExpr son) {
		if (son instanceof CpxLinkedExpr) {
			CpxLinkedExpr other = (CpxLinkedExpr)son;
			if (other.isSubExpr) {
				add(other.makeCopy());
			}
			else if (other.first != null) {
				// An empty receiver takes the other list's chain as its own; an empty other adds
				// nothing.
				if (last == null) {
					first = other.first;
				}
				else {
					last.next = other.first;
				}
				last = other.last;
				other.isSubExpr = true;
			}
		}
		else {
			if (last != null) {
				last.next = new Link(son);
				last = last.next;            
			}
			else {
				first = last = new Link(son);
			}
		}
	}

	/**
	 * Rebuilds the chain through add up to and including last. It stops at last because later
	 * nodes may belong to a list this one was spliced into.
	 */
	public final CpxLinkedExpr makeCopy() {
		CpxLinkedExpr tmp = new CpxLinkedExpr();
		Link curr = first;
		while (curr != last) {
			tmp.add(curr.expr);
			curr = curr.next;
		}
		if (last != null) tmp.add(last.expr);

		return tmp;
	}

	/**
	 * Joins the children with " + " inside parentheses; an empty list prints as ().
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		Link curr = null;

		buffer.append("(");

		curr = first;
		while (curr != last) {
			buffer.append(curr.expr.toString());
			buffer.append(" + ");
			curr = curr.next;
		}
		if (last != null) {
			buffer.append(last.expr.toString());
		}

		buffer.append(")");

		return buffer.toString();
	}


} // class CpxLinkedExpr
