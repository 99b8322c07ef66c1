/*
 * A circular doubly linked list of extractables built around a sentinel link with a null object,
 * which points to itself when the list is empty. add inserts just before the sentinel, that is at
 * the tail. The links and count are transient. Serialization writes the count and then each
 * element, and reading rebuilds the sentinel and re-adds the elements in the same order.
 */
package ilog.cplex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

class LinkedList implements Serializable {
   private static final long serialVersionUID = -290469032995719797L;
  static class Link implements Serializable{
     private static final long serialVersionUID = -1424896604997302900L;
    Link _next;
      Link _prev;
      CpxExtractable _obj;

      Link(CpxExtractable obj) {
	  _obj  = obj;
	  _prev = _next = this;
      }

      Link(CpxExtractable obj,Link next,Link prev) {
	  _obj  = obj; _next = next; _prev = prev;
      }
  }

  transient Link _link = new Link(null);
  transient int  _num = 0;

  final boolean add(CpxExtractable obj) {
      // Links the new node between the old tail and the sentinel; in an empty list both neighbours
      // are the sentinel.
      Link l = new Link(obj,_link,_link._prev);

      l._next._prev = l;
      l._prev._next = l;
      _num++;
      return true;
  }

  /**
   * Matches by identity and removes only the first occurrence.
   */
  final boolean remove(CpxExtractable obj) {
    ListIterator i = new ListIterator(this);

    while(i.hasNext()) {
      if (i.next() == obj) {
        i.remove();
	_num--;
        return true;
      }
    }
    return false;

  }

  final int size() {
    return _num;
  }

  final ListIterator listIterator() {
    return new ListIterator(this);
  }

  final Iterator iterator() {
    return new ListIterator(this);
  }


  private void writeObject(ObjectOutputStream stream) throws IOException {
    stream.writeInt(size());
    for (ListIterator i = listIterator(); i.hasNext(); ) {
	stream.writeObject(i.next());
    }
  }

  private void readObject(ObjectInputStream stream)
    throws IOException, ClassNotFoundException {
    // Deserialization does not run the field initializers, so the sentinel must be recreated here;
    // _num starts at 0 and add counts each element back.
    int n = stream.readInt();
    _link = new Link(null);
    for (int i=0; i<n; ++i)
      add((CpxExtractable) stream.readObject());
  }
}
