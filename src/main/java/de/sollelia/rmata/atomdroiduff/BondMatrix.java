/*
 * Bonds live in a square matrix held by reference, and setBond writes both [i][j] and [j][i] so it
 * stays symmetric.
 */
package de.sollelia.rmata.atomdroiduff;

import java.util.Iterator;

class BondMatrix implements Bonds {

  private static final long serialVersionUID = 20140107;
  private final short[][] bonds;

  BondMatrix(short[][] bonds) {
    this.bonds = bonds;
  }

  @Override
  public BondMatrix clone() {
    // Each row is cloned, because cloning only the outer array would leave rows shared.
    short[][] copy = bonds.clone();
    for (int i = 0; i < copy.length; i++) {
      copy[i] = bonds[i].clone();
    }
    return new BondMatrix(copy);
  }

  @Override
  public short getBond(int i, int j) {
    return bonds[i][j];
  }

  @Override
  public void setBond(short bond, int i, int j) {
    bonds[i][j] = bond;
    bonds[j][i] = bond;
  }

  @Override
  public Iterator<Bond> iterator() {
    return null;
  }
}
