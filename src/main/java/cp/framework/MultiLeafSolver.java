/*
 * Holds an intensity matrix, its dimensions and its largest entry, plus the bound B that init gets
 * from Decomp, for subclasses whose solve finds a decomposition; found weights are kept through
 * storeSolution and printed on request.
 */
package cp.framework;

import java.util.Arrays;

import tests.ModelTest;

import utils.Decomp;

public abstract  class MultiLeafSolver extends RecordsStats{

    protected int n, m;

    protected  int[][] I;
    protected int B;
    protected int max_elem;

    protected int[] w_solution;


    public MultiLeafSolver(int[][] intensities, int timelimit) {
        timeLimit = timelimit;
        I = intensities;

        m = intensities.length;
        // Reads row 0, so a matrix with no rows throws here.
        n = intensities[0].length;
        max_elem = (new Decomp()).max_element(intensities);
    }


    /**
     * Must run before B is read; until then getB returns the field's default of 0.
     */
    public void init() {
        Decomp dec = new Decomp();
        B = dec.tnmu_complexity(I);
        if (ModelTest.printOutPut) {
            outputSolution1();
        }


    }


    public abstract int solve();

    public void storeSolution(int[] weights) {
        w_solution = weights;
    }

    public int getB() {
        return B;
    }



    // pads numbers to a width of three characters
    public static String pnum(int i) {
        // For example 7 gives "7" plus two spaces, 42 gives "42" plus one space, and values of 100
        // or more get no padding.
        if (i<10) return i+"  ";
        if (i<100) return i+" ";
        return  ""+i;
    }


    public void outputSolution1() {
        System.out.println("Intensities : ");
        for (int i = 0; i < m; i ++) {
            for (int j =0; j < n; j++) {
                System.out.print(pnum(I[i][j]));
            }
            System.out.println("");
        }

        System.out.println("B* = " + B);
    }

    public void printSolution() {
        System.out.println(Arrays.toString(w_solution));
    }

    public void printI() {
        for (int i = 0; i < I.length; i++) {
            for (int j = 0; j < I[0].length; j++) {
                System.out.printf(" %d ", I[i][j]);
            }
            System.out.println("");
        }
    }


}
