package de.sollelia.rmata.atomdroiduff;

public class Gradient {
    
    private double[][] gradient;
    private double energy;
    
    /**
     * The gradient array is stored by reference; it holds one row of three values per atom for
     * n×3 positions, and one row per axis, indexed by atom, for flat positions.
     */
    Gradient(double[][] gradient, double energy) {
        this.energy = energy;
        this.gradient = gradient;
    }
    
    public double[][] getGradient() {
        return gradient;
    }
    
    public double getEnergy() {
        return energy;
    }
}
