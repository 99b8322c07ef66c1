package cp.framework;

/**
 * global statistics for a run of the solver
 */
public abstract class RecordsStats {
    /**
     * The lowest cardinality Decomposer tries first.
     */
    protected int lb = 1;
    protected int timeLimit;
    protected int nbnodes = 0;

    public RecordsStats() {
        this.nbnodes = 0;
    }

    public  abstract  int getB();

    public int getLb() { return  lb; }

    public int getNbNode() { return nbnodes; }
}
