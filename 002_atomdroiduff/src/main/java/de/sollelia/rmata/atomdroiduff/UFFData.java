package de.sollelia.rmata.atomdroiduff;

public class UFFData extends AbstractData
{

  private static final long serialVersionUID = 20211228L;

  private int type;

  private double bond;

  private double angle;

  private double effCharge;

  private double chiEN;

  public UFFData()
  {
    super();
  }

  /**
   * Copies every field after the base-class state, so clone() returns a separate instance holding
   * the same values. Fields added later must be copied here too, or clones lose them.
   */
  UFFData(final UFFData orig)
  {
    super(orig);
    this.angle = orig.angle;
    this.bond = orig.bond;
    this.chiEN = orig.chiEN;
    this.effCharge = orig.effCharge;
    this.type = orig.type;
  }

  @Override
  public UFFData clone()
  {
    return new UFFData(this);
  }

  double getBond()
  {
    return bond;
  }

  double getAngle()
  {
    return angle;
  }

  double getEffectiveCharge()
  {
    return effCharge;
  }

  double getChiElectronegativity()
  {
    return chiEN;
  }

  void setType(final int type)
  {
    this.type = type;
  }

  int getType()
  {
    return type;
  }

  void setBond(final double bond)
  {
    this.bond = bond;
  }

  void setAngle(final double angle)
  {
    this.angle = angle;
  }

  void setChiElectronegativity(final double chi)
  {
    this.chiEN = chi;
  }

  void setEffectiveCharge(final double effectiveCharge)
  {
    this.effCharge = effectiveCharge;
  }
}
