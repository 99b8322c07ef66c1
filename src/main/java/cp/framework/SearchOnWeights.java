/*
 * Implements getDecomposition by listing partitions of B into exactly card parts with no part
 * above the largest intensity, then passing each one as weights to the subclass's solveForWeights
 * until one succeeds.
 */
package cp.framework;

import java.util.Iterator;

import tests.ModelTest;

import utils.PartitionEliminator;

public abstract class SearchOnWeights extends Decomposer {
    protected PartitionEliminator partElim = new PartitionEliminator();

    public SearchOnWeights(int[][] I, int time) {
        super(I, time);
    }

    public abstract boolean solveForWeights(int[] weights, int[][] intensities);


    public boolean getDecomposition(int card) {
        if (ModelTest.debug) System.out.println("Iterating through setWeights");
        if (ModelTest.debug) System.out.printf("card: %d \t b: %d\n",card,B);
        // A fresh iterator over B is used, and its partitions are sorted by part count, most
        // first, before filtering, so B must already be set by init.
        Iterator<int[]> itr = (new PartitionsIterator(B)).getPartitions(card,max_elem).iterator();
        while (itr.hasNext()) {
            if (ModelTest.debug) System.out.println("Trying a new weighting");
            int[] weights = itr.next();
            if (solveForWeights(weights, I)){
                return true;
            }
        }
        return false;
    }
}
