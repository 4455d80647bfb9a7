package de.sollelia.rmata.atomdroiduff;

import java.io.Serializable;

/*
 * This is only the AtomDroid-specific facade class for the generic UFF package.
 */
public class AtomdroidUFF implements Serializable {

  private static final long serialVersionUID = 20211228L;
  private static final boolean DEBUG = false;

  /**
   * Scratch storage shared by every energy and gradient call on this instance. It is sized once
   * for noAtoms and never reallocated, so calls overwrite each other's contents.
   */
  private final Geometry work;
  private final UFFBonds scr1;
  private final double[][] scr3;
  private final boolean[][] scr4;
  private final double[][] grad;
  private final UFFData[] data;

  public AtomdroidUFF(int noAtoms, int noFrozenAtoms, String[] names, short[][] bonds, float[] charges, double[] pos1D, int numBonds, short[] atomNos) {
    final Bonds bonding = new TrivialBondList(noAtoms, bonds);
    this.work = new Geometry(noAtoms, noFrozenAtoms, names, pos1D, bonding, numBonds, charges, atomNos);
    this.scr1 = new UFFBondMatrix(noAtoms);
    this.scr3 = new double[noAtoms][noAtoms];
    this.scr4 = new boolean[noAtoms][noAtoms];
    this.grad = new double[3][noAtoms];
    this.data = new UFFData[noAtoms];
  }

  /**
   * Copies the geometry but allocates fresh scratch buffers, so the copy shares no working storage
   * with orig.
   */
  public AtomdroidUFF(AtomdroidUFF orig) {
    this.work = new Geometry(orig.work);
    final int noAtoms = this.work.getNoOfAtoms();
    this.scr1 = new UFFBondMatrix(noAtoms);
    this.scr3 = new double[noAtoms][noAtoms];
    this.scr4 = new boolean[noAtoms][noAtoms];
    this.grad = new double[3][noAtoms];
    this.data = new UFFData[noAtoms];
  }

  public final double energy(int whichImpl, double[] positions1D, boolean isFirst) {
     // Positions are copied into the geometry's own array before evaluation. whichImpl 1 selects
     // UFFBabel; any other value falls through to UFF.
     this.work.setPositions(positions1D);
     switch (whichImpl) {
       case 1: {
         final UFFBabel uffb = new UFFBabel();
         final double energy = uffb.energy(work, scr1, scr3, data, isFirst, scr4);
         return energy;
       }
       default: {
         final UFF uff = new UFF();
         final double energy = uff.energy(work, scr1, scr3, data, isFirst, scr4);
         return energy;
       }
     }
  }

  public final Gradient gradient(int whichImpl, double[] positions1D, boolean isFirst) {
     this.work.setPositions(positions1D);
     switch (whichImpl) {
       case 1: {
         final UFFBabel uffb = new UFFBabel();
         // The same grad array is passed on every call and is not reallocated.
         final Gradient grad = uffb.gradient(work, scr1, scr3, data, isFirst, scr4, this.grad);
         return grad;
       }
       default: {
         final UFF uff = new UFF();
         final Gradient grad = uff.gradient(work, scr1, scr3, data, isFirst, scr4, this.grad);
         return grad;
       }
     }
  }
}
