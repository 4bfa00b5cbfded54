/*
 * Computes square root, sine, cosine, arccosine and arcsine of BigDecimal values to 30 significant
 * digits. sqrt runs Newton's iteration from a double seed. sin folds its argument into (-2π, 2π),
 * then by octant hands a shifted argument in [-π/4, π/4] to one of two Taylor-series helpers,
 * which share addFurtherTerms for their tail. cos is sin shifted by π/2, acos bisects on cos
 * within one half of [0, π], and asin is derived from acos. All methods are static and share only
 * the final constants and MathContexts.
 */
package fenlarel;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

// Square root and trigonometric functions (sin, cos, acos, asin) for
// BigDecimal, computed to precisionSetting (30) significant digits.

public class Math_BD {

  // Precision and constants
  // -----------------------
  public static final int precisionSetting = 30;
  public static final int compareSigDig = 8;
  /**
   * MC is the rounding applied at the end of sqrt, the two Taylor helpers and acos; the work
   * before that runs at 32, 34 or 45 digits, so intermediate rounding stays below the 30th digit.
   */
  public static final MathContext MC = 
                     new MathContext(precisionSetting, RoundingMode.HALF_UP);
  public static final MathContext MC_COMPARE = 
                     new MathContext(compareSigDig, RoundingMode.HALF_UP);
  public static final BigDecimal TWO = new BigDecimal("2");

  /**
   * These multiples of π hold 32 significant digits, two more than MC, so the octant tests in sin
   * and the bisection bounds in acos are not limited by the output precision.
   */
  public static final BigDecimal PI = 
            new BigDecimal("3.1415926535897932384626433832795");
  public static final BigDecimal TWO_PI = 
            new BigDecimal("6.283185307179586476925286766559");

  public static final BigDecimal PI_OVER_4 = 
            new BigDecimal("0.78539816339744830961566084581988");
  public static final BigDecimal PI_OVER_2 = 
            new BigDecimal("1.5707963267948966192313216916398");
  public static final BigDecimal PI3_OVER_4 = 
            new BigDecimal("2.3561944901923449288469825374596");
  public static final BigDecimal PI5_OVER_4 = 
            new BigDecimal("3.9269908169872415480783042290994");
  public static final BigDecimal PI7_OVER_4 = 
            new BigDecimal("5.4977871437821381673096259207391");
  public static final BigDecimal PI3_OVER_2 = 
            new BigDecimal("4.7123889803846898576939650749193");
  
  /**
   * Bounds for negative angles in sin; remainder keeps the sign of the dividend, so negative
   * inputs stay negative and are classified with greater-than tests against these.
   */
  public static final BigDecimal _PI_OVER_4 = 
            new BigDecimal("-0.78539816339744830961566084581988");
  public static final BigDecimal _PI_OVER_2 = 
            new BigDecimal("-1.5707963267948966192313216916398");
  public static final BigDecimal _PI3_OVER_4 = 
            new BigDecimal("-2.3561944901923449288469825374596");
  public static final BigDecimal _PI5_OVER_4 = 
            new BigDecimal("-3.9269908169872415480783042290994");
  public static final BigDecimal _PI7_OVER_4 = 
            new BigDecimal("-5.4977871437821381673096259207391");

  public static BigDecimal sqrt(BigDecimal bd) {
    // Zero is accepted: the double seed is 0, which already equals x0, so the loop is skipped and
    // 0 is returned with no division by zero.
    if(bd.signum() >= 0) {
      // Specify an initial precision of 32 decimal digits
      MathContext MC = new MathContext(32, RoundingMode.HALF_UP);
      // Initialize the iterative formula: xNew = 0.5 * (xOld + A/xOld)
      BigDecimal x0 = BigDecimal.ZERO;
      // The Math.sqrt seed already has about 16 correct digits, so Newton's method needs few
      // passes to reach 32 digits; for example, bd = 2 starts at 1.4142135623730951.
      BigDecimal x1 = new BigDecimal(Math.sqrt(bd.doubleValue()), MC);
      BigDecimal TWO = new BigDecimal(2);
      // Execute Newton's Method
      while (x0.compareTo(x1) != 0) {
        // Each pass computes (bd / x0 + x0) / 2 at 32 digits; the loop ends only when a pass
        // reproduces the previous 32-digit value exactly.
        x0 = x1;
        x1 = bd.divide(x0, MC);
        x1 = x1.add(x0, MC);
        x1 = x1.divide(TWO, MC);
      }
      // Rounds with the class-wide 30-digit MC, not with the 32-digit local context of the same
      // name that shadows it inside this method.
      return x1.round(Math_BD.MC);
    }
    else
      throw new IllegalArgumentException("Math_BD.sqrt() cannot take the square root of a negative number");
  }

  public static BigDecimal sin(BigDecimal x) {
    BigDecimal sinX;
    // remainder truncates toward zero, so the result keeps x's sign and lies in (-2π, 2π); for
    // example, x = 7 becomes about 0.7168 and x = -7 becomes about -0.7168.
    x = x.remainder(TWO_PI);
    int xSign = x.signum();
    if(xSign >= 0) {
      // Each branch moves x into [-π/4, π/4] through an exact identity: sin x = cos(x - π/2),
      // -sin(x - π), -cos(x - 3π/2) or sin(x - 2π). For x = 1.0 the second branch applies and
      // evaluates cos(-0.5708).
      if(x.compareTo(PI_OVER_4) < 0)
        sinX = sin_MinusPiOver4ToPiOver4(x);
      else if(x.compareTo(PI3_OVER_4) < 0)
        sinX = cos_MinusPiOver4ToPiOver4(x.subtract(PI_OVER_2));
      else if(x.compareTo(PI5_OVER_4) < 0) 
        sinX = sin_MinusPiOver4ToPiOver4(x.subtract(PI)).negate();
      else if(x.compareTo(PI7_OVER_4) < 0)
        sinX = cos_MinusPiOver4ToPiOver4(x.subtract(PI3_OVER_2)).negate();
      else // with sign > 0, if > 7 (PI/4) then it must be < (2PI)
        sinX = sin_MinusPiOver4ToPiOver4(x.subtract(TWO_PI));
    }
    else { // sign is < 0, so use the negative bounds
      // Mirrors the positive case using sin x = -cos(x + π/2), -sin(x + π), cos(x + 3π/2) and
      // sin(x + 2π); for example, x = -2 lies between -3π/4 and -π/4 and gives -cos(-0.4292) ≈
      // -0.9093.
      if(x.compareTo(_PI_OVER_4) > 0)
        sinX = sin_MinusPiOver4ToPiOver4(x);
      else if(x.compareTo(_PI3_OVER_4) > 0)
        sinX = cos_MinusPiOver4ToPiOver4(x.add(PI_OVER_2)).negate();
      else if(x.compareTo(_PI5_OVER_4) > 0) 
        sinX = sin_MinusPiOver4ToPiOver4(x.add(PI)).negate();
      else if(x.compareTo(_PI7_OVER_4) > 0)
        sinX = cos_MinusPiOver4ToPiOver4(x.add(PI3_OVER_2));
      else // with sign < 0, if < -7 (PI/4) then it must be > (-2PI)
        sinX = sin_MinusPiOver4ToPiOver4(x.add(TWO_PI));
    }
    return sinX;
  }
  
  // sin_MinusPiOver4ToPiOver4(x) uses a Taylor expansion up to x^17:
  // sin(x) = x -(S1*x^3) + (S2*x^5) -(S3*x^7) + (S4*x^9) -(S5*x^11) 
  // + (S6*x^13) -(S7*x^15) + (S8*x^17)
  
  static BigDecimal sin_MinusPiOver4ToPiOver4(BigDecimal x) {
    // The range test compares values rounded to 30 digits, so an argument that ends up a hair
    // outside ±π/4 after sin subtracts a 32-digit constant still passes.
    if(x.round(MC).compareTo(_PI_OVER_4.round(MC)) < 0 
                              || x.round(MC).compareTo(PI_OVER_4.round(MC)) > 0) 
      throw new IllegalArgumentException("argument must be between-PI/4 and PI/4");
    // Use a Taylor series having higher precision than the user's settings
    MathContext localMC = new MathContext(34, RoundingMode.HALF_UP);
    BigDecimal[] xTerms = new BigDecimal[9];
    // x² is kept exact here because no MathContext is given; each higher odd power then multiplies
    // by it at 34 digits.
    BigDecimal xSquared = x.multiply(x);
    xTerms[0] = x;
    // x^3 = x * x^2
    xTerms[1] = xTerms[0].multiply(xSquared, localMC); 
    // x^5
    xTerms[2] = xTerms[1].multiply(xSquared, localMC);  
    // x^7
    xTerms[3] = xTerms[2].multiply(xSquared, localMC);  
    // x^9
    xTerms[4] = xTerms[3].multiply(xSquared, localMC); 
    // x^11
    xTerms[5] = xTerms[4].multiply(xSquared, localMC); 
    // x^13
    xTerms[6] = xTerms[5].multiply(xSquared, localMC); 
    // x^15
    xTerms[7] = xTerms[6].multiply(xSquared, localMC); 
    // x^17
    xTerms[8] = xTerms[7].multiply(xSquared, localMC);
    // Taylor series coefficients S1, S2,... for each term of sin(x)
    BigDecimal S1 = new BigDecimal(".16666666666666666666666666666667");
    // S1 through S8 are 1/3!, 1/5!, … 1/17!, written to about 32 digits.
    BigDecimal S2 = new BigDecimal(".00833333333333333333333333333333");
    BigDecimal S3 = new BigDecimal("1.984126984126984126984126984127e-4");
    BigDecimal S4 = new BigDecimal("2.7557319223985890652557319223986e-6");
    BigDecimal S5 = new BigDecimal("2.5052108385441718775052108385442e-8");
    BigDecimal S6 = new BigDecimal("1.6059043836821614599392377170155e-10");
    BigDecimal S7 = new BigDecimal("7.6471637318198164759011319857881e-13");
    BigDecimal S8 = new BigDecimal("2.8114572543455207631989455830103e-15");
    BigDecimal result = 
                  xTerms[0].subtract(xTerms[1].multiply(S1,localMC),localMC)
                  .add(xTerms[2].multiply(S2,localMC),localMC)
                  .subtract(xTerms[3].multiply(S3,localMC),localMC)
                  .add(xTerms[4].multiply(S4,localMC),localMC)
                  .subtract(xTerms[5].multiply(S5,localMC),localMC)
                  .add(xTerms[6].multiply(S6,localMC),localMC)
                  .subtract(xTerms[7].multiply(S7,localMC),localMC)
                  .add(xTerms[8].multiply(S8,localMC),localMC);
    // The last term, x^17/17!, seeds addFurtherTerms, which appends six more terms, x^19/19!
    // through x^29/29!, with alternating signs before the result is rounded to 30 digits.
    return addFurtherTerms(result, xTerms[8].multiply(S8,localMC), xSquared, 18, 30, localMC).round(MC);
  }

  public static BigDecimal cos(BigDecimal x) {
    // Relies on sin(x + π/2) = cos x, so the shifted value, not x itself, is what sin reduces
    // modulo 2π.
    return sin(x.add(PI_OVER_2));
  }
  
  // cos_MinusPiOver4ToPiOver4(x) uses a Taylor expansion up to x^16.

  static BigDecimal cos_MinusPiOver4ToPiOver4(BigDecimal x) {
    // Use a Taylor series having higher precision than the user's settings
    MathContext localMC = new MathContext(34, RoundingMode.HALF_UP);
    BigDecimal[] xTerms = new BigDecimal[9];
    // Callers must keep x within [-π/4, π/4] for the truncated series to reach 30 digits; sin only
    // passes shifted arguments in that range, and x² is rounded to 34 digits here.
    BigDecimal xSquared = x.multiply(x, localMC);
    // x^0
    xTerms[0] = BigDecimal.ONE;
    // x^2
    xTerms[1] = xSquared;
    // x^4
    xTerms[2] = xTerms[1].multiply(xSquared, localMC); 
    // x^6
    xTerms[3] = xTerms[2].multiply(xSquared, localMC); 
    // x^8
    xTerms[4] = xTerms[3].multiply(xSquared, localMC); 
    // x^10
    xTerms[5] = xTerms[4].multiply(xSquared, localMC); 
    // x^12	
    xTerms[6] = xTerms[5].multiply(xSquared, localMC); 
    //x^14	
    xTerms[7] = xTerms[6].multiply(xSquared, localMC); 
    // x^16	
    xTerms[8] = xTerms[7].multiply(xSquared, localMC); 
    // Taylor series coefficients for each term of cos(x)
    BigDecimal S1 = new BigDecimal(".5");
    // S1 through S8 are 1/2!, 1/4!, … 1/16!.
    BigDecimal S2 = new BigDecimal(".041666666666666666666666666666667");
    BigDecimal S3 = new BigDecimal("0.0013888888888888888888888888888889");
    BigDecimal S4 = new BigDecimal("2.4801587301587301587301587301587e-5");
    BigDecimal S5 = new BigDecimal("2.7557319223985890652557319223986e-7");
    BigDecimal S6 = new BigDecimal("2.0876756987868098979210090321201e-9");
    BigDecimal S7 = new BigDecimal("1.1470745597729724713851697978682e-11");
    BigDecimal S8 = new BigDecimal("4.7794773323873852974382074911175e-14");
    BigDecimal result = 
                    xTerms[0].subtract(xTerms[1].multiply(S1,localMC),localMC)
                    .add(xTerms[2].multiply(S2,localMC),localMC)
                    .subtract(xTerms[3].multiply(S3,localMC),localMC)
                    .add(xTerms[4].multiply(S4,localMC),localMC)
                    .subtract(xTerms[5].multiply(S5,localMC),localMC)
                    .add(xTerms[6].multiply(S6,localMC),localMC)
                    .subtract(xTerms[7].multiply(S7,localMC),localMC)
                    .add(xTerms[8].multiply(S8,localMC),localMC);
    // Seeded with x^16/16!, with n running 17, 19, … 27, this adds six terms, x^18/18! through
    // x^28/28!.
    return addFurtherTerms(result, xTerms[8].multiply(S8,localMC), xSquared, 17, 29, localMC).round(MC);
  }

  // Adds the series' further terms, each the one before times -x^2/(n(n+1)), to reach the stated precision.
  private static BigDecimal addFurtherTerms(BigDecimal result, BigDecimal term, BigDecimal xSquared, int n, int nEnd, MathContext mc) {
    // Each step multiplies by x², divides by n(n+1), the two factors the next factorial gains, and
    // flips the sign; n then advances by 2. The int product stays small, at most 28·29 = 812.
    for (; n < nEnd; n += 2) {
      term = term.multiply(xSquared, mc).divide(new BigDecimal(n * (n + 1)), mc).negate();
      result = result.add(term, mc);
    }
    return result;
  }

  public static BigDecimal acos(BigDecimal x) {
    // Inputs at or beyond ±(1 - 10^-32) return 0 or π directly, so values outside [-1, 1] also get
    // 0 or π instead of an error, and they never reach the bisection.
    if(x.compareTo(new BigDecimal(".99999999999999999999999999999999")) >= 0 )
      return BigDecimal.ZERO;
    else
    if(x.compareTo(new BigDecimal("-.99999999999999999999999999999999")) <= 0 )
      return PI;
    else
    if(x.signum() == 0) // cos(PI/2) computes a tiny nonzero value, which bisection never matches to 0
      return PI_OVER_2.round(MC);
    else {
      // Initial guess from the first series terms: PI/2 - x - x^3/6
      BigDecimal C1 = new BigDecimal("0.16666666666666666666666666666667");
      // The guess uses the first terms of the acos series; for example, x = 0.5 gives 1.5708 - 0.5
      // - 0.0208 ≈ 1.0500, against a true acos(0.5) ≈ 1.0472.
      BigDecimal aCosGuess = 
                  PI_OVER_2.subtract(x).subtract(C1.multiply(x)
                                                        .multiply(x).multiply(x));
      BigDecimal cosOfACosGuess = cos(aCosGuess);

      // Set initial bounds
      BigDecimal upperBounds;
      BigDecimal lowerBounds;
      // cos decreases on [0, π], so a positive x has its angle in [0, π/2] and a negative x has
      // its angle in [π/2, π].
      if(x.signum() > 0) {
        upperBounds = Math_BD.PI_OVER_2;
        lowerBounds = BigDecimal.ZERO;
      }
      else {
        upperBounds = Math_BD.PI;
        lowerBounds = Math_BD.PI_OVER_2;
      }
      // Set a local precision that will account for intermediate errors in
      // calculating cosOfACosGuess
      MathContext localMC = new MathContext((int) (MC.getPrecision() * 1.5), 
                                                              RoundingMode.HALF_UP);
      // Converge upon acos(x) by bisection
      while (cosOfACosGuess.round(MC).compareTo(x.round(MC)) != 0) {
        // If cos(guess) is still above x, the angle is too small, so the guess becomes the lower
        // bound and moves halfway to the upper bound; otherwise it moves halfway to the lower
        // bound. Halving with divide(TWO) is exact, and only the sum is rounded to 45 digits. The
        // loop ends only once cos(guess) matches x at 30 digits.
        if(cosOfACosGuess.compareTo(x) > 0) {
          lowerBounds = aCosGuess;
          aCosGuess = upperBounds.subtract(aCosGuess).divide(TWO)
                                                             .add(aCosGuess, localMC);
          cosOfACosGuess = cos(aCosGuess);
        }
        else {
          upperBounds = aCosGuess;
          aCosGuess = aCosGuess.subtract(lowerBounds).divide(TWO)
                                                             .add(lowerBounds, localMC);
          cosOfACosGuess = cos(aCosGuess);
        }
      }
      return aCosGuess.round(MC);
    }
  }

  /**
   * Subtracts from the unrounded 32-digit π/2, so the result can carry more than 30 digits; acos's
   * cutoffs make the extremes give π/2 and -π/2.
   */
  public static BigDecimal asin(BigDecimal x) {
    // asin(x) = PI/2 - acos(x)
    return Math_BD.PI_OVER_2.subtract(acos(x));
  }

}
