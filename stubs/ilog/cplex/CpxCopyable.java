/*
 * Stand-in for a type of IBM CPLEX's Java API, which no registry serves; written from
 * its callers in this package, with the members they use only.
 */
package ilog.cplex;

import ilog.concert.IloCopyable;

interface CpxCopyable extends IloCopyable {
}
