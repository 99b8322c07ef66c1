/*
 * Stand-in for a type of IBM CPLEX's Java API, which no registry serves; written from
 * its callers in this package, with the members they use only.
 */
package ilog.cplex;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A cursor over a LinkedList: link is the current link, the sentinel before the first next.
 */
class ListIterator implements Iterator<Object> {
	private final LinkedList _list;
	LinkedList.Link link;

	ListIterator(LinkedList list) {
		_list = list;
		link = list._link;
	}

	public boolean hasNext() {
		return link._next != _list._link;
	}

	public Object next() {
		if (!hasNext())
			throw new NoSuchElementException();
		link = link._next;
		return link._obj;
	}

	/**
	 * Unlinks the current element; the next call to next gives the one after it. LinkedList keeps
	 * its count itself.
	 */
	public void remove() {
		if (link == _list._link)
			throw new IllegalStateException();
		link._prev._next = link._next;
		link._next._prev = link._prev;
		link = link._prev;
	}

	public Object getCurrent() {
		return link == _list._link ? null : link._obj;
	}

	public boolean MoveNext() {
		if (!hasNext())
			return false;
		link = link._next;
		return true;
	}

	public void Reset() {
		link = _list._link;
	}
}
