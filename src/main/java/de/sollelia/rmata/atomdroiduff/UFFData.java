/*
 * Holds one record of numbers, an int type code plus distance, bond, angle, energy, effective
 * charge and electronegativity, set and read through package-level accessors; clone builds an
 * independent copy through the copy constructor.
 */
package de.sollelia.rmata.atomdroiduff;

public class UFFData extends AbstractData {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 20120627L;
	
	private int type;
	
	private double distance;
	private double bond;
	private double angle;
	private double energy;
	private double effCharge;
	private double chiEN;
	
	/**
	 * All fields start at Java defaults: zero for each number and the type.
	 */
	public UFFData(){
		
	}
	
	/**
	 * Any field added to this class must also be copied here, or clones will silently hold zero
	 * for it.
	 */
	UFFData(UFFData orig) {
		super(orig);
		this.angle = orig.angle;
		this.bond = orig.bond;
		this.chiEN = orig.chiEN;
		this.distance = orig.distance;
		this.effCharge = orig.effCharge;
		this.energy = orig.energy;
		this.type = orig.type;
	}

	@Override
	public UFFData clone(){
		return new UFFData(this);
	}
	
	double getDistance() {
		return distance;
	}
	
	double getBond() {
		return bond;
	}
	
	double getAngle() {
		return angle;
	}
	
	double getEnergy() {
		return energy;
	}
	
	double getEffectiveCharge() {
		return effCharge;
	}
	
	double getChiElectronegativity() {
		return chiEN;
	}
	
	void setType(int type) {
		this.type = type;
	}
	
	int getType() {
		return type;
	}
	
	void setBond(double bond) {
		this.bond = bond;
	}
	
	void setAngle(double angle) {
		this.angle = angle;
	}
	
	void setEnergy(double energy) {
		this.energy = energy;
	}
	
	void setChiElectronegativity(double chi) {
		this.chiEN = chi;
	}
	
	void setEffectiveCharge(double effectiveCharge) {
		this.effCharge = effectiveCharge;
	}
	
	void setDistance(double distance) {
		this.distance = distance;
	}


}
