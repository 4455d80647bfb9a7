/*
 * Keeps bonds sparsely in a HashMap keyed by a triangular index of the ordered pair, so getBond
 * and setBond treat (i,j) and (j,i) as one bond. A missing key reads as NO_BOND.
 */
package de.sollelia.rmata.atomdroiduff;

import java.util.HashMap;
import java.util.Iterator;

class BondHashes implements Bonds {

  private static final long serialVersionUID = 20140107;
  private final HashMap<Integer, Bond> bonds;

  BondHashes(int initialCapacity) {
    this.bonds = new HashMap<Integer, Bond>(initialCapacity);
  }

  private BondHashes(BondHashes orig) {
    // Only the map is copied; both copies share the Bond objects, whose fields are final.
    this.bonds = (HashMap<Integer, Bond>) orig.bonds.clone();
  }

  @Override
  public BondHashes clone() {
    return new BondHashes(this);
  }

  @Override
  public short getBond(int i, int j) {
    int hash;
    if(i < j) {
      hash = hash(i, j);
    }else {
      hash = hash(j, i);
    }
    Bond b = bonds.get(hash);
    if(b == null) {
      return Geometry.NO_BOND;
    }
    return b.type;
  }

  @Override
  public void setBond(short bond, int i, int j) {
    Bond b;
    if(i < j) {
      b = new Bond(i, j, bond, hash(i, j));
    }else {
      b = new Bond(j, i, bond, hash(j, i));
    }
    // Type 0 removes the entry rather than storing it, so the map holds only real bonds.
    if(bond == 0) {
      bonds.remove(b.hashCode());
    }else {
      bonds.put(b.hashCode(), b);
    }
  }

  /**
   * The hash order is i,j not j,i.
   */
  private static int hash(int i, int j) {
    // For i ≤ j each pair gets a distinct key, for example i=2, j=5 gives 5*6/2 + 3 = 18.
    int diff = j - i;
    return j * (j + 1) / 2 + diff;
  }

  @Override
  public Iterator<Bond> iterator() {
    return bonds.values().iterator();
  }
}
