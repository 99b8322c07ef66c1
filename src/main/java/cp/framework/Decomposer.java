/*
 * Finds the smallest cardinality, counting up from lb, for which the subclass's getDecomposition
 * succeeds, after init has computed B; printSol prints each term's weight and cell grid.
 */
package cp.framework;

import choco.kernel.model.variables.integer.IntegerVariable;
import choco.kernel.solver.Solver;

public abstract class Decomposer extends MultiLeafSolver {

    /**
     * Indexed as [term][row][column], as printSol reads it.
     */
    protected IntegerVariable[][][] cells;

    public Decomposer(int[][] I, int time) {
      super(I, time);
    }

    public abstract boolean getDecomposition(int card);

    public int solve() {
        return decompose(I);
    }

    public int decompose(int[][] I) {
        init();
        int i;
        // The first card accepted is the result, e.g. with lb 1, failing at 1 and 2 and succeeding
        // at 3 returns 3.
        for (i = lb; !getDecomposition(i); i++) continue;
        return i;
    }

    protected void printSol(int[] assign, Solver solver) {
        System.out.println("Feasible at" + assign.length);
        for (int j = 0; j < cells.length; j++ ){
            System.out.println("Weight: " + assign[j]);
            for (int x = 0; x < cells[0].length; x++) {
                for ( int y = 0; y < cells[0][0].length; y++)
                    System.out.printf("%s ", solver.getVar(cells[j][x][y]).getVal());
                System.out.println("");
            }
            System.out.println("");
        }
    }
}
