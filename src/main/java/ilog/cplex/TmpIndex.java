/*
 * Temporarily swaps a variable's or range's index for this one, keeping the original in _orig
 * until uninstall restores it. Only one original is held at a time.
 */
package ilog.cplex;

class TmpIndex extends CplexIndex{
   private static final long serialVersionUID = 8707211393886892107L;
  CplexIndex _orig= null;

  TmpIndex(int ind) {
    super(ind);
  }

  void install(CpxNumVar var) {
    _orig = var._varIndex;
    var._varIndex = this;
  }

  void uninstall(CpxNumVar var) {
    var._varIndex = _orig;
    _orig = null;
  }

  void install(CpxRange rng) {
    _orig = rng.getIndex();
    rng.overwriteIndex(this);
  }

  void uninstall(CpxRange rng) {
    rng.overwriteIndex(_orig);
    _orig=null;
  }
}
