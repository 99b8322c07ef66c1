package caching;

/**
 * The partition store under the name the linear models use; it hands everything on to
 * SubsetsumStore.
 */
public class LoopStore extends SubsetsumStore {

	public LoopStore(int n) {
		super(n);
	}
}
