package de.sollelia.rmata.atomdroiduff;

import org.apache.commons.math3.util.FastMath;

/**
 * Implementation of the universal force field as in Open Babel.
 */
class UFFBabel extends UFF {
    
    /**
	 * This class' name
	 */
	private static final String NAME = "UFF (Open Babel)";
	
	/*
	 *  Documented constants.
	 */
	protected static final double ANGLE_BEND_BETA = 644.12;

	/**
	 * Angle-bend energy summed over the angles j2–j1–j3 centred on j1. pointA, pointB and pointC
	 * are scratch arrays, overwritten for each term. Every case must give the same energy as in
	 * gradientAngleBend.
	 */
	@Override
	protected double angleBend(final double bonds[][], final UFFBonds connectMatrix,
			final UFFData atomData[], final double atomsPos[],
			final int[][] connectMatrixCompressed, int freeAtoms, double[]pointA,double[]pointB,
			double[]pointC) {
		final int cols = connectMatrix.noOfAtoms();
		// number of atoms that are not frozen
		int var = cols - freeAtoms; 

		double curBondL1, curBondL2;
		double val, val2;
		double angle, angleNat, acosVal;
		double cosNat;

		double x;
		double r1, r1Sq, r2;

		double s;
		double c0, c1, c2;
		double eAngle = 0.0;

		for (int j1 = 0; j1 < cols; j1++) { // all atoms
			final int[] firstConnect =  connectMatrixCompressed[j1];
			for (int j2 : firstConnect) {
				if (j1 != j2) {
					for (int j3 : firstConnect) {
						// j3 < j2 counts each unordered pair of neighbours of j1 once.
						if (j3 < j2) {
							// A term is evaluated only if at least one of its atoms has an index
							// below var. Triples made only of atoms at index var or higher are
							// skipped.
							if ((j3 < var) || (j2 < var) || (j1 < var)) {
								pointA[0] = atomsPos[xCoord(j1,cols)];
								pointA[1] = atomsPos[yCoord(j1,cols)];
								pointA[2] = atomsPos[zCoord(j1,cols)];
								pointB[0] = atomsPos[xCoord(j2,cols)];
								pointB[1] = atomsPos[yCoord(j2,cols)];
								pointB[2] = atomsPos[zCoord(j2,cols)];
								pointC[0] = atomsPos[xCoord(j3,cols)];
								pointC[1] = atomsPos[yCoord(j3,cols)];
								pointC[2] = atomsPos[zCoord(j3,cols)];

								angle = MyMath.angle(pointB, pointA, pointC);

								// Angles within half a degree (π/360) of linear add neither energy
								// nor gradient. gradientAngleBend uses the same cut so the energy
								// and gradient describe the same terms.
								if (Math.abs(angle - Math.PI) < Math.PI / 360)
									continue;

								if (Double.isNaN(angle))
									continue;

								curBondL1 = getNaturalBondLength(j1,j2,bonds,connectMatrix,atomData);
								curBondL2 = getNaturalBondLength(j1,j3,bonds,connectMatrix,atomData);

								angleNat = atomData[j1].getAngle();

								cosNat = FastMath.cos(angleNat);
								s = FastMath.sin(angleNat);
								acosVal = FastMath.cos(angle);

								val = curBondL1 * curBondL2;
								r2 = curBondL1 * curBondL1 + curBondL2
										* curBondL2;
								// Natural 1–3 distance by the law of cosines. For example, bonds
								// of 1.0 and a 90 degree natural angle give r1 = sqrt(2) ≈ 1.414.
								r1 = Math.sqrt(r2 - 2.0 * val * cosNat);

								val2 = cosNat * cosNat;
								r1Sq = r1 * r1;

								// Force constant: ANGLE_BEND_BETA times the effective charges of
								// the two outer atoms, divided by r1 to the fifth power, times (3
								// r_ij r_jk (1 - cos²θ0) - r1² cosθ0).
								x = ANGLE_BEND_BETA * atomData[j2].getEffectiveCharge()  * atomData[j3].getEffectiveCharge() / (r1Sq * r1Sq * r1) * (3.0 * val * (1.0 - val2) - r1Sq * cosNat);

								// Near a natural angle of 0 or 180 degrees, sin tends to 0 and
								// 1/(4 sin²) would blow up or divide by zero. c2 is capped at 1e6
								// instead.
								if (s < 0.001)
									c2 = 1e6;
								else
									c2 = 1.0 / (4.0 * s * s);

								// Example: a natural angle of 109.47 degrees gives cos = -1/3 and
								// sin² = 8/9. So c2 = 9/32 = 0.28125, c1 = 0.375 and c0 = 0.34375.
								c1 = -4.0 * c2 * cosNat;
								c0 = c2 * (2.0 * val2 + 1.0);

								switch (atomData[j1].getType()) {
								case 1:
									// 1 + 4cosθ(1 + cosθ) equals (1 + 2cosθ)², which is zero at
									// cosθ = -1/2, that is at 120 degrees.
									eAngle += x
											/ 4.5
											* (1.0 + (1.0 + acosVal) * 4.0 * acosVal);
									break;

								case 2:
								case 21:
								case 24:
									// This form is zero only at 180 degrees, where cosθ = -1.
									eAngle += x * (1.0 + acosVal);
									break;

								case 5:
								case 15:
								case 16:
								case 17:
								case 18:
								case 19:
								case 20:
								case 23:
									// This form is zero at 90 degrees and at 180 degrees.
									eAngle += x * (1.0 + acosVal)
											* acosVal * acosVal;
									break;

								default:
									// Three-term form K(c0 + c1 cosθ + c2 cos2θ).
									// gradientAngleBend writes cos2θ as 2cos²θ - 1, which has the
									// same value.
									eAngle += x * (c0 + c1 * acosVal + c2 * FastMath.cos(2.0d * angle));
								}
							}
						}
					}
				}
			}
		}
		return eAngle;
	}

	/**
	 * Same terms as angleBend. Returns the energy and adds dE/dx into gradient[axis][atom].
	 * gradient is only added to here, never cleared.
	 */
	@Override
	protected double gradientAngleBend(final double bonds[][], final UFFBonds connectMatrix,
			final UFFData atomData[], final double atomsPos[],
			final double gradient[][], final int[][] connectMatrixCompressed, int freeAtoms) {
		final int cols = connectMatrix.noOfAtoms();
		final int var = cols - freeAtoms; 
		
		double curBondL1, curBondL2;
		double c0, c1, c2;
		double val, val2;
		double acosVal, angle, angleNat;
		double cosNat, cosAngle;
		double s;

		double x, y, z;
		double x2, y2, z2;
		double r1, r2;
		double bondProd, natDist, natDistSq;
		double kijk, pre, kC;
		double gradJ, gradK;

		double eAngle = 0.0;

		for (int j1 = 0; j1 < cols; j1++) 
		{
			final int[] firstConnect =  connectMatrixCompressed[j1];
			for (int j2 : firstConnect) {
				if (j1 != j2) {
					for (int j3 : firstConnect) {
						if (j3 < j2) {

							if ((j3 < var) || (j2 < var) || (j1 < var)) {

								// Bond vectors from the central atom j1 to j2 and to j3.
								x = atomsPos[xCoord(j2,cols)] - atomsPos[xCoord(j1,cols)];
								y = atomsPos[yCoord(j2,cols)] - atomsPos[yCoord(j1,cols)];
								z = atomsPos[zCoord(j2,cols)] - atomsPos[zCoord(j1,cols)];
								x2 = atomsPos[xCoord(j3,cols)] - atomsPos[xCoord(j1,cols)];
								y2 = atomsPos[yCoord(j3,cols)] - atomsPos[yCoord(j1,cols)];
								z2 = atomsPos[zCoord(j3,cols)] - atomsPos[zCoord(j1,cols)];

								r1 = x * x + y * y + z * z;
								r2 = x2 * x2 + y2 * y2 + z2 * z2;

								r1 = Math.sqrt(r1);
								r2 = Math.sqrt(r2);

								val = x * x2 + y * y2 + z * z2;

								acosVal = val / (r1 * r2);

								angle = FastMath.acos(acosVal);

								if (Math.abs(angle - Math.PI) < Math.PI / 360)
									continue;

								// FastMath.acos gives NaN when its argument leaves [-1, 1], as
								// rounding or a zero-length bond can cause. Such terms are dropped
								// rather than turning the whole sum into NaN.
								if (Double.isNaN(angle))
									continue;

								curBondL1 = getNaturalBondLength(j1,j2,bonds,connectMatrix,atomData);
								curBondL2 = getNaturalBondLength(j1,j3,bonds,connectMatrix,atomData);

								angleNat = atomData[j1].getAngle();

								cosNat = FastMath.cos(angleNat);
								s = FastMath.sin(angleNat);
								cosAngle = FastMath.cos(angle);

								bondProd = curBondL1 * curBondL2;
								natDist = Math.sqrt(curBondL1 * curBondL1 + curBondL2
										* curBondL2 - 2.0 * bondProd * cosNat);

								val2 = cosNat * cosNat;
								natDistSq = natDist * natDist;

								kijk = ANGLE_BEND_BETA
										* atomData[j2].getEffectiveCharge()
										* atomData[j3].getEffectiveCharge()
										/ (natDistSq * natDistSq * natDist)
										* (3.0 * bondProd * (1.0 - val2) - natDistSq
												* cosNat);

								if (s < 0.001) {
									c2 = 1e6;
								}
								else {
									c2 = 1.0 / (4.0 * s * s);
								}

								c1 = -4.0 * c2 * cosNat;
								c0 = c2 * (2.0 * val2 + 1.0);

								switch (atomData[j1].getType()) {
								case 1:
									eAngle += kijk / 4.5
											* (1.0 + (1.0 + cosAngle) * 4.0
													* cosAngle);
									// The case 1 energy equals kijk/4.5 * (1 + 2cosθ)², whose
									// derivative is -(4 kijk/4.5)(sinθ + sin 2θ). Each pre below
									// must stay the exact derivative of the energy line beside it.
									pre = -((kijk * 4.0 / 4.5) * (FastMath.sin(angle) + FastMath.sin(2.0 * angle)));

									break;

								case 2:
								case 21:
								case 24:
									eAngle += kijk * (1.0 + cosAngle);
									pre = -kijk * FastMath.sin(angle);

									break;

								case 5:
								case 15:
								case 16:
								case 17:
								case 18:
								case 19:
								case 20:
								case 23:
									eAngle += kijk * (1.0 + cosAngle)
											* cosAngle * cosAngle;
									pre = -kijk
											* cosAngle
											* (2.0 + 3.0 * cosAngle)
											* FastMath.sin(angle);
									break;

								default:
									eAngle += kijk
											* (c0 + c1 * cosAngle + c2
													* (2.0 * cosAngle * cosAngle - 1.0));
									pre = -kijk * (c1 * FastMath.sin(angle) + 2.0 * c2 * FastMath.sin(2.0 * angle));
								}

								// pre holds dE/dθ. Since θ = acos(acosVal), dθ/dcos = -1/sinθ, and
								// sqrt(1 - acosVal²) is that sinθ. Dividing by r1*r2 as well
								// leaves kC so that the bracketed terms below give the derivative
								// of the cosine with respect to each end atom. sinθ is zero at π,
								// which the half-degree cut above already excludes.
								kC = -pre / (Math.sqrt(1.0 - acosVal * acosVal) * r2 * r1);

								gradJ = kC * (x2 - x * val / (r1 * r1));
								gradient[0][j2] += gradJ;

								gradK = kC * (x - x2 * val / (r2 * r2));
								gradient[0][j3] += gradK;

								// j1 receives minus the sum of the two end-atom terms, so the
								// three contributions to each axis add up to zero.
								gradient[0][j1] += -gradJ - gradK;

								gradJ = kC * (y2 - y * val / (r1 * r1));
								gradient[1][j2] += gradJ;

								gradK = kC * (y - y2 * val / (r2 * r2));
								gradient[1][j3] += gradK;

								gradient[1][j1] += -gradJ - gradK;

								gradJ = kC * (z2 - z * val / (r1 * r1));
								gradient[2][j2] += gradJ;

								gradK = kC * (z - z2 * val / (r2 * r2));
								gradient[2][j3] += gradK;

								gradient[2][j1] += -gradJ - gradK;
							}
						}
					}
				}
			}
		}
		return eAngle;
	}

	/**
	 * Torsion energy over paths j3–j1–j2–j4 with j1–j2 as the central bond. The condition j2 < j1
	 * visits each central bond once. j3 is any neighbour of j1 except j2, and j4 any neighbour of
	 * j2 except j1.
	 */
	@Override
	protected double torsion(final UFFData atomData[], final UFFBonds connectMatrix,
			final double atomsPos[], final short[] atomicNos, final int[][] connectMatrixCompressed, int freeAtoms, double[] pointA, double[] pointB, double[]pointC, double[]pointD) {

		double barrier;
		double angle; // dihedral angle
		double energy = 0.0;
		double angleStd;
		double val, val2;

		int degr;

		final int cols = connectMatrix.noOfAtoms();
		int var = cols - freeAtoms;
		double bondOrder;

		for (int j1 = 0; j1 < cols; j1++) {
			final int[] firstConnect =  connectMatrixCompressed[j1];
			for (int j2 : firstConnect) {
				if (j2 == j1) {
					continue;
				}
				if (j2 < j1) {
					for (int j3 : firstConnect) {
						if (j3 == j2) {
							continue;
						} 
						int[] secondConnect = connectMatrixCompressed[j2];
						for (int j4 : secondConnect) {
							if (j4 == j1) {
								continue;
							}
							if ((j4 < var) || (j3 < var) || (j2 < var) || (j1 < var)) {

								pointA[0] = atomsPos[xCoord(j1,cols)];
								pointA[1] = atomsPos[yCoord(j1,cols)];
								pointA[2] = atomsPos[zCoord(j1,cols)];

								pointB[0] = atomsPos[xCoord(j2,cols)];
								pointB[1] = atomsPos[yCoord(j2,cols)];
								pointB[2] = atomsPos[zCoord(j2,cols)];

								pointC[0] = atomsPos[xCoord(j3,cols)];
								pointC[1] = atomsPos[yCoord(j3,cols)];
								pointC[2] = atomsPos[zCoord(j3,cols)];

								pointD[0] = atomsPos[xCoord(j4,cols)];
								pointD[1] = atomsPos[yCoord(j4,cols)];
								pointD[2] = atomsPos[zCoord(j4,cols)];

								angle = MyMath.dihedralAngle(pointC, pointA, pointB, pointD);

								barrier = 0.0;
								degr = 0;
								angleStd = 0.0;

								int i1 = atomData[j1].getType();
								int i2 = atomData[j2].getType();

								// Both central types 0 give a threefold term with barrier sqrt(V1
								// V2). Atomic number 8 replaces its V by 2.0, and 16, 34, 52, 84
								// or 116 replace it by 6.8. Either case switches the term to
								// twofold with a 90 degree reference. The j2 checks run last but
								// set the same degr and angleStd.
								if ((i1 == 0) && (i2 == 0)) {
									degr = 3;
									angleStd = Math.PI;

									val = UFFAtomicProperties.getTorsionalBarrier(atomicNos[j1]);
									val2 = UFFAtomicProperties.getTorsionalBarrier(atomicNos[j2]);

									if (atomicNos[j1] == 8) {
										val = 2.0;
										degr = 2;
										angleStd = Math.PI / 2;
									}
									else if (atomicNos[j1] == 16
											|| atomicNos[j1] == 34
											|| atomicNos[j1] == 52
											|| atomicNos[j1] == 84
											|| atomicNos[j1] == 116) {
										val = 6.8;
										degr = 2;
										angleStd = Math.PI / 2;
									}

									if (atomicNos[j2] == 8) {
										val2 = 2.0;
										degr = 2;
										angleStd = Math.PI / 2;
									}
									else if (atomicNos[j2] == 16
											|| atomicNos[j2] == 34
											|| atomicNos[j2] == 52
											|| atomicNos[j2] == 84
											|| atomicNos[j2] == 116) {
										val2 = 6.8;
										degr = 2;
										angleStd = Math.PI / 2;
									}

									barrier = Math.sqrt(val * val2);
								}
								else if (((i1 == 0) && ((i2 == 1) || (i2 == 3)))
										|| (((i1 == 1) || (i1 == 3)) && (i2 == 0))) {

									// The special atomic numbers count here only when that atom's
									// own type is 0.
									if (((atomicNos[j1] == 8)
											|| (atomicNos[j1] == 16)
											|| (atomicNos[j1] == 34)
											|| (atomicNos[j1] == 52)
											|| (atomicNos[j1] == 84) || (atomicNos[j1] == 116))
											&& (i1 == 0)) {
										angleStd = Math.PI / 2;
										degr = 2;

										val = UFFAtomicProperties.getTorsionalConstant(atomicNos[j1]);
										val2 = UFFAtomicProperties.getTorsionalConstant(atomicNos[j2]);

										bondOrder = connectMatrix.getBond(j1, j2);

										// Barrier 5 sqrt(U1 U2)(1 + 4.18 ln BO). BO = 1 gives just
										// 5 sqrt(U1 U2), and BO = 1.5 gives about 2.7 times that.
										// The bond order must be positive: FastMath.log gives
										// -infinity at 0 and NaN below it.
										barrier =  5.0 * Math.sqrt(val * val2) * (1.0 + 4.18 * FastMath.log(bondOrder));
									}
									else if (((atomicNos[j2] == 8)
											|| (atomicNos[j2] == 16)
											|| (atomicNos[j2] == 34)
											|| (atomicNos[j2] == 52)
											|| (atomicNos[j2] == 84) || (atomicNos[j2] == 116))
											&& (i2 == 0)) {
										angleStd = Math.PI / 2;
										degr = 2;

										val = UFFAtomicProperties.getTorsionalConstant(atomicNos[j1]);
										val2 = UFFAtomicProperties.getTorsionalConstant(atomicNos[j2]);

										bondOrder = connectMatrix.getBond(j1, j2);

										barrier =  5.0  * Math.sqrt(val * val2) * (1.0  + 4.18  * FastMath.log(bondOrder));
									}

									else {
										// When neither central atom qualifies, the term is sixfold
										// with barrier 1.0 and reference 0.
										angleStd = 0.0;
										degr = 6;

										barrier = 1.0;
									}
								}
								else if (((i1 == 1) || (i1 == 3))
										&& ((i2 == 1) || (i2 == 3))) {
									angleStd = Math.PI;
									degr = 2;

									val = UFFAtomicProperties.getTorsionalConstant(atomicNos[j1]);
									val2 = UFFAtomicProperties.getTorsionalConstant(atomicNos[j2]);

									bondOrder = connectMatrix.getBond(j1, j2);

									barrier =  5.0 * Math.sqrt(val * val2) * (1.0 + 4.18 * FastMath.log(bondOrder));
								}

								// E = V/2 (1 - cos(nφ0) cos(nφ)). With n = 3 and φ0 = π, cos(3π) =
								// -1, so E = V/2 (1 + cos 3φ): zero at 60 and 180 degrees, V at 0.
								// Type pairs matched by no branch keep barrier 0 and degr 0 and
								// add exactly 0.
								barrier = 0.5 * barrier
										* (1.0 - FastMath.cos(degr * angleStd) * FastMath.cos(degr * angle));

								energy += barrier;
							}
						}
					}
				}
			}
		}
		return energy;
	}

	/**
	 * Same torsion terms as torsion(), with the dihedral worked out inline from the plane normals.
	 * Returns the energy and adds the derivatives for all four atoms into gradient[axis][atom]
	 * without clearing it.
	 */
	@Override
	protected double gradientTorsion(final UFFData atomData[], final UFFBonds connectMatrix,
			final double atomsPos[], final short[] atomicNos,
			final double gradient[][], final int[][] connectMatrixCompressed, int freeAtoms) {

		double kiX, kiY, kiZ;
		double jiX, jiY, jiZ;
		double ljX, ljY, ljZ;
		double jkX, jkY, jkZ;
		double ilX, ilY, ilZ;
		double n1X, n1Y, n1Z;
		double n2X, n2Y, n2Z;
		double t0, t1, t2;
		double r21, r22;
		double val21, kB, lB;

		double a, b;
		double scal;
		double angle, theta;
		double angleStd;
		double val, val2, val3;
		double lengthSq;

		double energy = 0.0;
		double barrier;
		double kijkl, gradientA, gradientB;
		double c0;

		int degr;


		final int cols = connectMatrix.noOfAtoms();
		int var = cols -  freeAtoms;
		double bondOrder;

		for (int j1 = 0; j1 < cols; j1++) {
			final int[] firstConnect =  connectMatrixCompressed[j1];
			for (int j2 : firstConnect) {
				if (j2 == j1) {
					continue;
				}
				if (j2 < j1) {
					for (int j3 : firstConnect) {
						if (j3 == j2) {
							continue;
						} 

						for (int j4 : connectMatrixCompressed[j2]) {
							if (j4 == j1) {
								continue;
							}
							if ((j4 < var) || (j3 < var) || (j2 < var) || (j1 < var)) {
								kiX = atomsPos[xCoord(j3,cols)] - atomsPos[xCoord(j1,cols)];
								jiX = atomsPos[xCoord(j2,cols)] - atomsPos[xCoord(j1,cols)];
								ljX = atomsPos[xCoord(j4,cols)] - atomsPos[xCoord(j2,cols)];
								jkX = atomsPos[xCoord(j2,cols)] - atomsPos[xCoord(j3,cols)];
								ilX = atomsPos[xCoord(j1,cols)] - atomsPos[xCoord(j4,cols)];

								kiY = atomsPos[yCoord(j3,cols)] - atomsPos[yCoord(j1,cols)];
								jiY = atomsPos[yCoord(j2,cols)] - atomsPos[yCoord(j1,cols)];
								ljY = atomsPos[yCoord(j4,cols)] - atomsPos[yCoord(j2,cols)];
								jkY = atomsPos[yCoord(j2,cols)] - atomsPos[yCoord(j3,cols)];
								ilY = atomsPos[yCoord(j1,cols)] - atomsPos[yCoord(j4,cols)];

								kiZ = atomsPos[zCoord(j3,cols)] - atomsPos[zCoord(j1,cols)];
								jiZ = atomsPos[zCoord(j2,cols)] - atomsPos[zCoord(j1,cols)];
								ljZ = atomsPos[zCoord(j4,cols)] - atomsPos[zCoord(j2,cols)];
								jkZ = atomsPos[zCoord(j2,cols)] - atomsPos[zCoord(j3,cols)];
								ilZ = atomsPos[zCoord(j1,cols)] - atomsPos[zCoord(j4,cols)];

								// normal vectors of the two planes
								n1X = kiY * jiZ - kiZ * jiY;
								n1Y = kiZ * jiX - kiX * jiZ;
								n1Z = kiX * jiY - kiY * jiX;

								// n1 = (j3 - j1) × (j2 - j1). With the sign flips, n2 = (j2 - j1)
								// × (j4 - j2).
								n2X = -ljY * jiZ + ljZ * jiY;
								n2Y = -ljZ * jiX + ljX * jiZ;
								n2Z = -ljX * jiY + ljY * jiX;

								r21 = MyMath.value(n1X, n1Y, n1Z);
								r22 = MyMath.value(n2X, n2Y, n2Z);

								val3 = r21 * r22;

								t0 = n1Y * n2Z - n1Z * n2Y;
								t1 = n1Z * n2X - n1X * n2Z;
								t2 = n1X * n2Y - n1Y * n2X;

								// t is n1 × n2. A squared length below 1e-6 means the two planes
								// are nearly parallel. Then a is forced to 0, so neither acos nor
								// 1/sqrt(1 - a²) is evaluated at ±1.
								lengthSq = Math.abs(t0 * t0 + t1 * t1 + t2 * t2);

								if (lengthSq < 1e-6) {
									angle = 0.0;
									scal = 0.0;
									a = 0.0;
								}
								else {
									scal = MyMath.scalarProduct(n1X, n1Y, n1Z, n2X, n2Y, n2Z);
									a = scal / val3;
									// This code takes the dihedral as π minus the angle between
									// the two normals.
									angle = Math.PI - FastMath.acos(a);
								}

								degr = 0;
								barrier = 0.0;
								angleStd = 0.0;

								int i1 = atomData[j1].getType();
								int i2 = atomData[j2].getType();

								if ((i1 == 0) && (i2 == 0)) {
									degr = 3;
									angleStd = Math.PI;

									val = UFFAtomicProperties.getTorsionalBarrier(atomicNos[j1]);
									val2 = UFFAtomicProperties.getTorsionalBarrier(atomicNos[j2]);

									if (atomicNos[j1] == 8) {
										val = 2.0;
										degr = 2;
										angleStd = Math.PI / 2;
									}
									else if (atomicNos[j1] == 16
											|| atomicNos[j1] == 34
											|| atomicNos[j1] == 52
											|| atomicNos[j1] == 84
											|| atomicNos[j1] == 116) {
										val = 6.8;
										degr = 2;
										angleStd = Math.PI / 2;
									}

									if (atomicNos[j2] == 8) {
										val2 = 2.0;
										degr = 2;
										angleStd = Math.PI / 2;
									}
									else if (atomicNos[j2] == 16
											|| atomicNos[j2] == 34
											|| atomicNos[j2] == 52
											|| atomicNos[j2] == 84
											|| atomicNos[j2] == 116) {
										val2 = 6.8;
										degr = 2;
										angleStd = Math.PI / 2;
									}

									barrier = Math.sqrt(val * val2);
								}
								else if (((i1 == 0) && ((i2 == 1) || (i2 == 3)))
										|| (((i1 == 1) || (i1 == 3)) && (i2 == 0))) {

									if (((atomicNos[j1] == 8)
											|| (atomicNos[j1] == 16)
											|| (atomicNos[j1] == 34)
											|| (atomicNos[j1] == 52)
											|| (atomicNos[j1] == 84) || (atomicNos[j1] == 116))
											&& (i1 == 0))  {
										angleStd = Math.PI / 2;
										degr = 2;

										val = UFFAtomicProperties.getTorsionalConstant(atomicNos[j1]);
										val2 = UFFAtomicProperties.getTorsionalConstant(atomicNos[j2]);

										bondOrder = connectMatrix.getBond(j1, j2);

										barrier =   5.0 * Math.sqrt(val * val2) * (1.0 + 4.18 * FastMath.log(bondOrder));
									}
									else if (((atomicNos[j2] == 8)
											|| (atomicNos[j2] == 16)
											|| (atomicNos[j2] == 34)
											|| (atomicNos[j2] == 52)
											|| (atomicNos[j2] == 84) || (atomicNos[j2] == 116))
											&& (i2 == 0))  {
										angleStd = Math.PI / 2;
										degr = 2;

										val = UFFAtomicProperties.getTorsionalConstant(atomicNos[j1]);
										val2 = UFFAtomicProperties.getTorsionalConstant(atomicNos[j2]);

										bondOrder = connectMatrix.getBond(j1, j2);

										barrier = 5.0 * Math.sqrt(val * val2) * (1.0 + 4.18 * FastMath.log(bondOrder));
									}
									else {

										angleStd = 0.0;
										degr = 6;

										barrier = 1.0;
									}
								}
								else if (((i1 == 1) || (i1 == 3))
										&& ((i2 == 1) || (i2 == 3))) {

									angleStd = Math.PI;

									degr = 2;

									val = UFFAtomicProperties.getTorsionalConstant(atomicNos[j1]);
									val2 = UFFAtomicProperties.getTorsionalConstant(atomicNos[j2]);

									bondOrder = connectMatrix.getBond(j1, j2);

									barrier =  5.0 * Math.sqrt(val * val2) * (1.0 + 4.18 * FastMath.log(bondOrder));
								}

								kijkl = barrier / 2.0; 
								c0 = FastMath.cos(degr * angleStd);
								theta = degr * angle;

								// The same energy formula as in torsion(); the two must be kept in
								// step.
								energy += kijkl * (1.0 - c0 * FastMath.cos(theta));

								// When the product of the normal lengths is below 0.001, both
								// prefactors are fixed at 1e6 and val21 at 1, so nothing is
								// divided by val3 or by r21.
								if (val3 < 0.001) {
									gradientA = gradientB = 1e6;
									val21 = 1.0;
								}
								else {
									// dE/dφ = kijkl c0 n sin(nφ). For φ = π - acos(a), dφ/da =
									// 1/sqrt(1 - a²). Dividing by val3 = |n1||n2| carries this
									// onto the unnormalised normals.
									gradientA = kijkl * c0 * degr * FastMath.sin(theta)
											/ Math.sqrt(1.0 - a * a) / val3;

									// gradientB equals a times gradientA. kB and lB below weight
									// it by the ratio of the two normal lengths, val21 and its
									// inverse.
									gradientB = scal * gradientA / val3;

									val21 = r22 / r21;
								}

								kB = gradientB * val21;
								lB = gradientB / val21;

								gradient[0][j1] += gradientA
										* (ljZ * n1Y - ljY * n1Z + jkZ * n2Y - jkY * n2Z)
										- gradientB * (val21 * (jkZ * n1Y - jkY * n1Z)
										+ (ljZ * n2Y - ljY * n2Z) / val21);
								gradient[1][j1] += gradientA
										* (ljX * n1Z - ljZ * n1X + jkX * n2Z - jkZ * n2X)
										- gradientB * (val21 * (jkX * n1Z - jkZ * n1X)
										+ (ljX * n2Z - ljZ * n2X) / val21);
								gradient[2][j1] += gradientA
										* (ljY * n1X - ljX * n1Y + jkY * n2X - jkX * n2Y)
										- gradientB * (val21 * (jkY * n1X - jkX * n1Y)
										+ (ljY * n2X - ljX * n2Y) / val21);

								gradient[0][j2] += gradientA
										* (ilZ * n1Y - ilY * n1Z + kiZ * n2Y - kiY * n2Z)
										- gradientB * (val21 * (kiZ * n1Y - kiY * n1Z)
										+ (ilZ * n2Y - ilY * n2Z) / val21);
								gradient[1][j2] += gradientA
										* (ilX * n1Z - ilZ * n1X + kiX * n2Z - kiZ * n2X)
										- gradientB * (val21 * (kiX * n1Z - kiZ * n1X)
										+ (ilX * n2Z - ilZ * n2X) / val21);
								gradient[2][j2] += gradientA
										* (ilY * n1X - ilX * n1Y + kiY * n2X - kiX * n2Y)
										- gradientB * (val21 * (kiY * n1X - kiX * n1Y)
										+ (ilY * n2X - ilX * n2Y) / val21);

								a = jiY * n2Z - jiZ * n2Y;
								b = -jiY * n1Z + jiZ * n1Y;
								gradient[0][j3] += gradientA * a + kB * b;
								gradient[0][j4] += gradientA * b + lB * a;

								a = jiZ * n2X - jiX * n2Z;
								b = -jiZ * n1X + jiX * n1Z;
								gradient[1][j3] += gradientA * a + kB * b;
								gradient[1][j4] += gradientA * b + lB * a;

								a = jiX * n2Y - jiY * n2X;
								b = -jiX * n1Y + jiY * n1X;
								gradient[2][j3] += gradientA * a + kB * b;
								gradient[2][j4] += gradientA * b + lB * a;
							}
						}
					}
				}
			}
		}
		return energy;
	}

	@Override
	protected boolean isClassicUFF() {
		return false;
	}
	
	@Override
	public String getName() {
		return NAME;
	}

}
