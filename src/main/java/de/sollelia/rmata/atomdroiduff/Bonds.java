package de.sollelia.rmata.atomdroiduff;

import java.io.Serializable;

/**
 * Abstraction over the data structure holding the bonds in Geometry, either
 * a bond matrix or a collection of bonds.
 */
interface Bonds extends Iterable<Bond>, Serializable {

  Bonds clone();

  /**
   * Bond types are the Geometry constants. 0 (NO_BOND) means no bond, and setBond with 0 clears
   * the pair.
   */
  short getBond(int i, int j);

  void setBond(short bond, int i, int j);
}
