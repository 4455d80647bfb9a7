/*
 * Wraps a Geometry plus scratch buffers sized once to the atom count, and evaluates energy or
 * gradient for new positions by first writing them into that Geometry and then passing it with the
 * buffers to one of two implementations: whichImpl 1 selects UFFBabel, and any other value selects
 * UFF. Every call on one instance reuses and overwrites the same scratch arrays, per-atom data and
 * gradient buffer, so the copy constructor is the way to get an independent evaluator. isFirst is
 * passed through unchanged.
 */
package de.sollelia.rmata.atomdroiduff;

import java.io.Serializable;

/**
 * This is a facade for the UFF.
 */
public class AtomdroidUFF implements Serializable {

    private static final long serialVersionUID = 20121224L;

  private static final boolean DEBUG = false;

  private final Geometry work;
  
  private final UFFBonds scr1;

  private final double[][] scr3;

  private final boolean[][] scr4;
  
  private final double[][] grad;
  
  private final UFFData[] data;

  /**
   * Positions come as noAtoms by 3 and are stored by reference in the Geometry, and the gradient
   * buffer takes the same shape.
   */
  public AtomdroidUFF(int noAtoms, String[] names, short[][] bonds, 
          float[] charges, double[][] pos, int numBonds, short[] atomNos) {
    Bonds bonding = new BondMatrix(bonds);
    work = new Geometry(noAtoms, names, pos, bonding, numBonds, charges, atomNos);
    scr1 = new UFFBondMatrix(noAtoms);
    scr3 = new double[noAtoms][noAtoms];
    scr4 = new boolean[noAtoms][noAtoms];
    grad = new double[noAtoms][3];
    data = new UFFData[noAtoms];
  } 

  /**
   * Flat-position form: pos1D holds three values per atom, noFrozenAtoms goes to the Geometry, and
   * the gradient buffer is 3 rows by noAtoms columns.
   */
  public AtomdroidUFF(int noAtoms, int noFrozenAtoms, String[] names, short[][] bonds, float[] charges, double[] pos1D, int numBonds, short[] atomNos) {
    final Bonds bonding = new BondMatrix(bonds);
    this.work = new Geometry(noAtoms, noFrozenAtoms, names, pos1D, bonding, numBonds, charges, atomNos);
    this.scr1 = new UFFBondMatrix(noAtoms);
    this.scr3 = new double[noAtoms][noAtoms];
    this.scr4 = new boolean[noAtoms][noAtoms];
    this.grad = new double[3][noAtoms];
    this.data = new UFFData[noAtoms];
  }
  
  /**
   * Deep copies the geometry and allocates fresh scratch buffers, so the copy and the original can
   * be evaluated independently. The gradient buffer takes the shape of orig's form: noAtoms by 3
   * for positions given as noAtoms by 3, and 3 by noAtoms for flat positions.
   */
  public AtomdroidUFF(AtomdroidUFF orig) {
      work = new Geometry(orig.work);
      int noAtoms = work.getNoOfAtoms();
      scr1 = new UFFBondMatrix(noAtoms);
      scr3 = new double[noAtoms][noAtoms];
      scr4 = new boolean[noAtoms][noAtoms];
      grad = work.getPositions1D() == null ? new double[noAtoms][3] : new double[3][noAtoms];
      data = new UFFData[noAtoms];
  }

  /**
   * Swaps the geometry's position array for the caller's by reference, so later edits to positions
   * reach work; a new implementation object is built on each call.
   */
  public final double energy(int whichImpl, double[][] positions, boolean isFirst) {
    work.setPositions(positions);
    switch(whichImpl) {
     case 1:
      UFFBabel uffb = new UFFBabel();
      return uffb.energy(work, scr1, scr3, data, isFirst, scr4);
    
     default:
      UFF uff = new UFF();
      return uff.energy(work, scr1, scr3, data, isFirst, scr4);
    }
  }

  /**
   * The same grad array is handed over on every call, sized noAtoms by 3 for this form.
   */
  public final Gradient gradient(int whichImpl, double[][] positions, boolean isFirst) {
    work.setPositions(positions);
    switch(whichImpl) {
     case 1:
      UFFBabel uffb = new UFFBabel();
      return uffb.gradient(work, scr1, scr3, data, isFirst,scr4,grad);
    
     default:
      UFF uff = new UFF();
      return uff.gradient(work, scr1, scr3, data, isFirst, scr4, grad);
    }
  }

  /**
   * Unlike the two-dimensional overload, this copies positions1D into the geometry's existing flat
   * array, so it needs an instance built from flat positions and an input at least as long as that
   * array.
   */
  public final double energy(int whichImpl, double[] positions1D, boolean isFirst) {
     this.work.setPositions(positions1D);
     switch (whichImpl) {
       case 1: {
         final UFFBabel uffb = new UFFBabel();
         return uffb.energy(work, scr1, scr3, data, isFirst, scr4);
       }
       default: {
         final UFF uff = new UFF();
         return uff.energy(work, scr1, scr3, data, isFirst, scr4);
       }
     }
  }

  /**
   * The same grad array, 3 by noAtoms here, is handed over on every call.
   */
  public final Gradient gradient(int whichImpl, double[] positions1D, boolean isFirst) {
     this.work.setPositions(positions1D);
     switch (whichImpl) {
       case 1: {
         final UFFBabel uffb = new UFFBabel();
         return uffb.gradient(work, scr1, scr3, data, isFirst, scr4, this.grad);
       }
       default: {
         final UFF uff = new UFF();
         return uff.gradient(work, scr1, scr3, data, isFirst, scr4, this.grad);
       }
     }
  }
}
