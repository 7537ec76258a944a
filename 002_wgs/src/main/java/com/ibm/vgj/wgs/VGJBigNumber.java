/*
 * Implements a signed fixed-point decimal number that keeps up to 18 significant digits as a long
 * unscaled value (_low) and a count of fractional digits (_shift). It can be built from strings,
 * doubles, longs and BigDecimal, and supports arithmetic, comparison, rounding to integers and
 * formatting. No public method changes an instance: operations work on copies and return new
 * objects. Add, subtract, compareTo and equals split each unscaled value at 10**18 and align the
 * two scales before working on them. Add, subtract, multiply and divide collect digits beyond
 * 10**18 in a separate high part, which the private truncate folds back by dropping fractional
 * digits, and truncate throws VGJBigNumberException when integer digits would be lost. The
 * package-private unsafe helpers wrap the throwing calls and return null instead.
 */
package com.ibm.vgj.wgs;

import java.math.BigDecimal;

public class VGJBigNumber {

    /**
     * The long constructors accept any long, so _low can hold 19 digits. This is why every
     * arithmetic method first splits off the part at or above 10**18.
     */
    private long _low; // low-order part of unscaled value
    private int _shift; // unscaled value * 10**(-shift)

    /**
     * These are the largest magnitudes with 18 digits. Truncate rejects any arithmetic result
     * outside them.
     */
    public static final long MAX_VALUE = 999999999999999999L;
    public static final long MIN_VALUE = -999999999999999999L;
    public static final int MAX_DIGITS = 18;

    /**
     * Entry i holds 10**i for i = 0..18. 10**18 is the largest power of ten that fits in a long,
     * so every legal _shift can index this table.
     */
    private final static long PowersOfTen[] = { 1L,
                                                10L,
                                                100L,
                                                1000L,
                                                10000L,
                                                100000L,
                                                1000000L,
                                                10000000L,
                                                100000000L,
                                                1000000000L,
                                                10000000000L,
                                                100000000000L,
                                                1000000000000L,
                                                10000000000000L,
                                                100000000000000L,
                                                1000000000000000L,
                                                10000000000000000L,
                                                100000000000000000L,
                                                1000000000000000000L };

    public final static String COPYRIGHT = "(C) Copyright Example Vendor 1999, 2000";
    public final static String VERSION = "4.5";

    /**
    *  VGJBigNumber - Default constructor, initializes to zero
    */
    public VGJBigNumber()
    {
        super();
        _low = 0L;
        _shift = 0;

    }

    /**
     * The integer digits are placed at the top of 18 digits and the remaining positions take the
     * fraction. For 123.45 there are 3 integer digits, so _shift becomes 15 and _low becomes about
     * 123450000000000000. A value below 1, such as 0.5, gets _shift 18 and _low 5E17. The result
     * therefore carries 18-digit precision rather than the minimal scale.
     */
    public VGJBigNumber(double number) throws VGJBigNumberException {
        super();

        long temp_low;
        int digits = 0;
        double frac_part;

        // Values of 1.0E18 or more in magnitude, NaN and infinities are rejected before the long
        // cast, which would otherwise saturate or yield zero.
        if ( (Math.abs(number) >= 1.0E18) ||
                Double.isNaN(number) ||
                Double.isInfinite(number) )
        {
            throw new VGJBigNumberException();
        }

        // The magnitude is built here; the sign of number is applied at the end.
        temp_low = Math.abs((long) number);
        // This is the fractional magnitude, in the range 0 inclusive to 1 exclusive, taken from
        // the absolute value so that it adds correctly to the positive temp_low.
        frac_part = Math.abs(number) - temp_low;

        // Count the integer digits
        for ( digits = 0; digits <= MAX_DIGITS; digits++ )
        {
            // The loop stops at the first power of ten above temp_low, so digits is the digit
            // count of temp_low: 123 gives 3, and 0 gives 0. Because temp_low is below 10**18, the
            // loop stops by index 18.
            if ( temp_low < PowersOfTen[digits] )
            {
                break;
            }
        }

        if ( digits <= MAX_DIGITS )
        {
            // Initially try to keep the decimal part of the value in the
            // long to mimic the internal representation of the long as used
            // in this class.
            _shift = MAX_DIGITS - digits;
            // Scales the integer digits up to the top of the 18-digit field. With 7 integer
            // digits, _shift is 11 and the integer is multiplied by 10**11.
            _low = temp_low * PowersOfTen[_shift];

            // This sum is evaluated in double arithmetic and then cast, which truncates toward
            // zero. With 16 or 17 integer digits the fraction is not added, so 1234567890123456.7
            // becomes _low 123456789012345600 with _shift 2.
            if ( digits < (MAX_DIGITS - 2) )
            {
                // Effectively, 15 or fewer integer digits. Keep all fractional digits.
                _low = (long) (_low + (frac_part * PowersOfTen[_shift]));
            }
        }

        if ( number < 0 )
        {
            // The sign is applied last, so every branch above could work on magnitudes only.
            _low = -_low;
        }
    }

    /**
     * Any long is stored unchanged with scale 0, including values beyond MAX_VALUE. The arithmetic
     * methods handle such values by splitting them at 10**18.
     */
    public VGJBigNumber(long number) {
        super();
        _low = number;
        _shift = 0;
    }

    /**
     * The value is low * 10**(-shift), so (12345, 2) means 123.45. Only the scale is
     * range-checked, and low may be any long.
     */
    public VGJBigNumber(long low, int shift) throws NumberFormatException {
        super();
        if ( shift < 0 || shift > MAX_DIGITS )
        {
            throw new NumberFormatException(	new StringBuffer(
                                                        "Illegal shift! ").append(shift).toString());
        }

        _low = low;
        _shift = shift;
    }

    /**
     * Copies both fields, so the new instance can be changed by the arithmetic methods without
     * touching the source.
     */
    public VGJBigNumber(VGJBigNumber vgjbignum) {
        super();
        this._low = vgjbignum._low;
        this._shift = vgjbignum._shift;
    }

    /**
     * Accepts an optional single '+' or '-', digits, and at most one '.'. A bare sign is rejected,
     * as is a sign followed by anything other than a digit or '.'. Too many digits raise
     * VGJBigNumberException, and malformed text raises NumberFormatException, mostly from
     * Long.parseLong. The number of fraction characters becomes _shift, so "1.50" gives _low 150
     * with _shift 2.
     */
    public VGJBigNumber(String decstr) throws VGJBigNumberException, NumberFormatException {

        super();

        if ( decstr == null )
        {
            throw new NullPointerException();
        }

        boolean isNegative = false;
        int dpPos = -1;
        int len = decstr.length();

        if ( len == 0 )
        {
            throw new VGJBigNumberException("Empty string in constructor");
        }

        // A '+' alone, or "+x" where x is neither a digit nor '.', is rejected. "+.5" passes on to
        // parsing as ".5".
        if ( (decstr.charAt(0) == '+'))
        {
            char sign_followup = len > 1 ? decstr.charAt(1) : '.';
            if ( (len > 1 && sign_followup != '.') && (!Character.
                    isDigit(sign_followup)) )
            {
                throw new NumberFormatException(decstr);
            }

            if ( len > 1 )
            {
                decstr = decstr.substring(1);
                len--;

            }
            else
            {
                throw new NumberFormatException(decstr);
            }
        }

        // Runs after any '+' was stripped. In "+-5" the '+' check already fails, so two signs
        // never both get through.
        if ( (decstr.charAt(0) == '-'))
        {
            isNegative = true;
            char sign_followup = len > 1 ? decstr.charAt(1) : '.';
            if ( (len > 1 && sign_followup != '.') && (!Character.
                    isDigit(sign_followup)) )
            {
                throw new NumberFormatException(decstr);
            }

            if ( len > 1 )
            {
                decstr = decstr.substring(1);
                len--;
            }
            else
            {
                throw new NumberFormatException(decstr);
            }
        }

        dpPos = decstr.indexOf('.');
        _shift = 0;

        if ( dpPos == -1 )
        {
            // With no decimal point, every remaining character counts toward the 18-digit limit.
            // Non-digit characters make Long.parseLong throw NumberFormatException.
            if ( len > VGJBigNumber.MAX_DIGITS )
            {
                throw new VGJBigNumberException(decstr);
            }

            _low = Long.parseLong(decstr);
        }
        else
        {
            // A trailing point, as in "123.", is parsed as an integer with scale 0.
            if ( dpPos == (len - 1) )
            {
                if ( (len - 1) > VGJBigNumber.MAX_DIGITS )
                {
                    throw new VGJBigNumberException(decstr);
                }

                _low = Long.parseLong(decstr.substring(0,(len - 1)));
            }
            else
            {
                // Trailing zeros are kept as scale: "2.500" gives fracPart 500 and _shift 3.
                long fracPart = Long.parseLong(decstr.substring(dpPos + 1));
                _shift = len - dpPos - 1;

                // A negative fracPart means the fraction text carried its own minus sign, as in
                // "1.-5".
                if ( fracPart < 0 )
                {
                    throw new NumberFormatException(decstr);
                }

                // A leading point, as in ".25", gives _low 25 and _shift 2. The point itself is
                // the only character excluded from the digit count.
                if ( (dpPos == 0))
                {
                    if ( ((len - 1) > VGJBigNumber.MAX_DIGITS) )
                    {
                        throw new VGJBigNumberException(decstr);
                    }

                    _low = fracPart;
                }
                else
                {
                    // For "0.25" the leading zero adds nothing to the value, so it is left out of
                    // the 18-digit limit along with the point.
                    if ( (dpPos == 1) && (decstr.charAt(0) == '0') )
                    {
                        if ( ((len - 2) > VGJBigNumber.MAX_DIGITS) )
                        {
                            throw new VGJBigNumberException(decstr);
                        }

                        _low = fracPart;
                    }
                    else
                    {
                        // Both sides of the point count toward the limit. "12.5" becomes 12 *
                        // 10**1 + 5 = 125 with _shift 1.
                        if ( ((len - 1) > VGJBigNumber.MAX_DIGITS) )
                        {
                            throw new VGJBigNumberException(decstr);
                        }

                        String intPart = decstr.substring(0,dpPos);
                        _low = (Long.parseLong(intPart)
                                * PowersOfTen[_shift]) + fracPart;

                    }
                }

            }
        }
        // Negating the magnitude last keeps the integer and fraction parts from having opposite
        // signs, which they would have if "-1.5" were parsed piecewise.
        if ( isNegative )
        {
            _low = -_low;
        }
    }

    /**
     * Rejects magnitudes beyond 2**63. The scale is then chosen so that the integer digits sit at
     * the top of 18 digits, as in the double constructor: 12.345 has integer part 12, which has 2
     * digits, so _shift is 16 and _low is 123450000000000000. movePointRight followed by longValue
     * drops digits past the 18th.
     */
    public VGJBigNumber(BigDecimal bigDecimal) throws VGJBigNumberException {
        if ( bigDecimal.abs().negate().compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) < 0 )
        {
            throw new VGJBigNumberException();
        }

        _low = bigDecimal.longValue();

        // The loop finds the digit count i of the integer part. If the integer part has 19 digits,
        // no entry exceeds it, the loop never breaks, _shift stays 0, and _low keeps the truncated
        // integer part.
        for ( int i = 0; i <= MAX_DIGITS; i++ )
        {
            if ( Math.abs(_low) < PowersOfTen[i] )
            {
                _shift = MAX_DIGITS - i;
                _low = bigDecimal.movePointRight(MAX_DIGITS - i).longValue();
                break;
            }
        }
    }

    /**
     * Keeps the scale, so abs of -1.50 is 1.50 with the same _shift 2.
     */
    public VGJBigNumber abs() {
        return new VGJBigNumber(Math.abs(_low),_shift);
    }

    /**
     * Splits each operand at 10**18 into a high part and a low part, rescales the one with fewer
     * fractional digits, and adds high and low parts separately. A borrow or carry is moved
     * between the parts, and truncate folds the high part back into 18 digits. This can drop
     * fractional digits, and it throws when integer digits would not fit.
     */
    public VGJBigNumber add(VGJBigNumber arg) throws VGJBigNumberException{

        int i;
        VGJBigNumber val1 = new VGJBigNumber(this);
        VGJBigNumber val2 = new VGJBigNumber(arg);
        VGJBigNumber tmp = new VGJBigNumber();
        long val1_high = 0;
        long val2_high = 0;
        long sum_high = 0;
        boolean overflow = false;

        // Only a 19-digit _low, or Long.MIN_VALUE, has anything at or above 10**18. Division and
        // remainder both keep the sign of _low, so high and low share one sign and high ranges
        // over -9..9.
        if ( Math.abs(val1._low) >= PowersOfTen[MAX_DIGITS]
                || val1._low == Long.MIN_VALUE )
        {
            val1_high = val1._low / PowersOfTen[MAX_DIGITS];
            val1._low = val1._low % PowersOfTen[MAX_DIGITS];
        }

        if ( Math.abs(val2._low) >= PowersOfTen[MAX_DIGITS]
                || val2._low == Long.MIN_VALUE )
        {
            val2_high = val2._low / PowersOfTen[MAX_DIGITS];
            val2._low = val2._low % PowersOfTen[MAX_DIGITS];
        }

        /* Align decimals */

        if ( val1._shift < val2._shift )
        {
            // Shift val1 to the left, recompute val1_high
            i = (val2._shift - val1._shift);
            // Multiplies the pair by 10**i while keeping low below 10**18. The top i digits of low
            // move into high. For example, 5*10**17 shifted by i = 2 gives high 50 and low 0,
            // meaning 50 * 10**18.
            val1_high = (val1_high * PowersOfTen[i]) + (val1._low
                    / PowersOfTen[MAX_DIGITS - i]);
            val1._low = (val1._low % PowersOfTen[MAX_DIGITS - i])
                        * PowersOfTen[i];
            val1._shift += i;
        }
        else if ( val2._shift < val1._shift )
        {
            // Shift val2 to the left, recompute val2_high
            i = (val1._shift - val2._shift);
            val2_high = (val2_high * PowersOfTen[i]) + (val2._low
                    / PowersOfTen[MAX_DIGITS - i]);
            val2._low = (val2._low % PowersOfTen[MAX_DIGITS - i])
                        * PowersOfTen[i];
            val2._shift += i;
        }

        // A borrow can only be needed when the operands have opposite signs. The operand with the
        // larger high part has the smaller low part, so the low sum takes the sign opposite to the
        // high sum.
        if ( ( (val1._low >= 0 && val1_high >= 0) ? false : true)
                ^ ( (val2._low >= 0 && val2_high >= 0) ? false : true) )
        {
            if ( Math.abs(val1_high) != Math.abs(val2_high) )
            {
                if ( (Math.abs(val1_high) > Math.abs(val2_high))
                        && Math.abs(val1._low) < Math.abs(val2._low) )
                {
                    overflow = true;
                }
                else if ( (Math.abs(val2_high) > Math.abs(val1_high))
                        && Math.abs(val2._low) < Math.abs(val1._low) )
                {
                    overflow = true;
                }
            }
        }

        /* Compute sum */

        tmp._low = val1._low + val2._low;
        sum_high = val1_high + val2_high;
        tmp._shift = val1._shift;

        // Lends 10**18 from high to low so both carry the same sign. For high 2, low 1 plus high
        // 0, low -5: the sum is low -4, high 2, which becomes low 999999999999999996, high 1, that
        // is 1999999999999999996.
        if ( overflow )
        {
            if ( sum_high < 0 )
            {
                tmp._low -= PowersOfTen[MAX_DIGITS];
                sum_high++;
            }
            else
            {
                tmp._low += PowersOfTen[MAX_DIGITS];
                sum_high--;
            }
        }
        else if ( Math.abs(tmp._low) > VGJBigNumber.MAX_VALUE )
        {
            if ( tmp._low < 0 )
            {
                // Two low parts below 10**18 can sum to under 2*10**18, which still fits a long.
                // The excess is carried into the high part: 9E17 + 2E17 gives low 1E17 and carries
                // 1.
                sum_high += tmp._low / PowersOfTen[MAX_DIGITS];
                tmp._low = -(Math.abs(tmp._low) % PowersOfTen[MAX_DIGITS]);
            }
            else
            {
                sum_high += tmp._low / PowersOfTen[MAX_DIGITS];
                tmp._low = tmp._low % PowersOfTen[MAX_DIGITS];
            }
        }

        // Must come after the carry handling, because truncate assumes the low part is already
        // below 10**18.
        tmp.truncate(sum_high);
        // also tmp._shift calculated by truncate
        return tmp;
    }

    /**
     * The result always has scale 0, and a value that already has scale 0 is copied. Java division
     * truncates toward zero, which is already the ceiling for negatives, so -12.3 gives -12. A
     * positive value with any fractional digits is bumped: 12.3 gives 13.
     */
    public VGJBigNumber ceiling() {
        if ( _shift == 0 )
        {
            return new VGJBigNumber(this);
        }
        else
        {
            long integerPart = _low / PowersOfTen[_shift];
            long fractionalPart = _low % PowersOfTen[_shift];
            if ( _low < 0 )
            {
                return new VGJBigNumber(integerPart);
            }
            else
            // >= 0
            {
                if ( fractionalPart == 0 )
                {
                    return new VGJBigNumber(integerPart);
                }
                else
                {
                    return new VGJBigNumber(integerPart + 1);
                }
            }
        }
    }

    /**
     * The row, col and retValType arguments are ignored; only the value of arg is compared.
     */
    public int compareTo(int row, VGJBigNumber arg, int col,
                         int retValType) throws VGJInvalidIndexException,
                                                VGJDataFormatException, VGJResourceAccessException {
        return this.compareTo(arg);
    }

    /**
     * Converts the item with toVGJBigNumber(col) and compares by value. The row and namedType
     * arguments are not used here.
     */
    public int compareTo(int row, VGJNumericItem vgjnumericitem, int col,
                         int namedType) throws VGJInvalidIndexException,
                                               VGJDataFormatException, VGJResourceAccessException {
        return this.compareTo(vgjnumericitem.toVGJBigNumber(col));
    }

    /**
     * Returns -1, 0 or 1 by numeric value, independent of scale, so 1.5 and 1.50 compare equal. It
     * uses the same split and alignment as add, so operands of different scales are compared at
     * the larger scale.
     */
    public int compareTo(VGJBigNumber arg) {

        VGJBigNumber val1 = new VGJBigNumber(this);
        VGJBigNumber val2 = new VGJBigNumber(arg);

        long val1_high = 0;
        long val2_high = 0;

        int i;

        // Splitting lets a 19-digit _low be rescaled without overflowing a long.
        if ( Math.abs(val1._low) >= PowersOfTen[MAX_DIGITS]
                || val1._low == Long.MIN_VALUE )
        {
            // for integer part
            val1_high = val1._low / PowersOfTen[MAX_DIGITS];
            val1._low = val1._low % PowersOfTen[MAX_DIGITS];
        }

        if ( Math.abs(val2._low) >= PowersOfTen[MAX_DIGITS]
                || val2._low == Long.MIN_VALUE )
        {
            // for integer part
            val2_high = val2._low / PowersOfTen[MAX_DIGITS];
            val2._low = val2._low % PowersOfTen[MAX_DIGITS];
        }

        /* Align decimals */

        if ( val1._shift < val2._shift )
        {
            // Shift val1 to the left, recompute val1_high
            // reduce number of integer digits, more decimal digits
            i = (val2._shift - val1._shift);
            // For 1.5 against 1.25, val1 (15, scale 1) becomes (150, scale 2), and 150 > 125 gives
            // 1.
            val1_high = (val1_high * PowersOfTen[i]) + (val1._low
                    / PowersOfTen[MAX_DIGITS - i]);
            val1._low = (val1._low % PowersOfTen[MAX_DIGITS - i])
                        * PowersOfTen[i];
            val1._shift += i;
        }
        else if ( val2._shift < val1._shift )
        {
            // Shift val2 to the left, recompute val2_high
            i = (val1._shift - val2._shift);
            val2_high = (val2_high * PowersOfTen[i]) + (val2._low
                    / PowersOfTen[MAX_DIGITS - i]);
            val2._low = (val2._low % PowersOfTen[MAX_DIGITS - i])
                        * PowersOfTen[i];
            val2._shift += i;
        }

        /* Compare high order parts first, then low order parts. */

        if ( val1_high < val2_high )
        {
            // After alignment both pairs share one scale, each low part is below 10**18, and each
            // part carries the sign of its value. The high parts therefore decide first, and the
            // low parts break ties.
            return -1;
        }
        if ( val1_high > val2_high )
        {
            return 1;
        }
        if ( val1._low < val2._low )
        {
            return -1;
        }
        if ( val1._low > val2._low )
        {
            return 1;
        }

        return 0;
    }

    /**
     * The integer quotient of the two unscaled values goes into quotientIP. The remainder is then
     * expanded by long division into up to 18 fractional digits in quotientFB, scaled by 10**18.
     * Truncate folds quotientIP in as the high part at scale 18 + this scale - arg scale. Digits
     * past the 18th fractional position are dropped, not rounded. Only a zero unscaled value in
     * arg counts as a zero divisor.
     */
    public VGJBigNumber divide(VGJBigNumber arg) throws
            VGJBigNumberException {

        if ( arg._low == 0 )
        {
            throw new VGJBigNumberException("Divide by zero");
        }

        VGJBigNumber result = new VGJBigNumber(this);

        // All digit work uses magnitudes, and the sign is decided afterwards from the original
        // operands.
        long denom = Math.abs(arg._low);
        long num = result._low;
        result._low = 0L;
        long quotientIP = Math.abs(num / denom);
        long quotientFB = 0L;
        long remainder = Math.abs(num % denom);
        long divisor = 0;

        // When the divisor exceeds Long.MAX_VALUE / 10, remainder * 10 could overflow a long. The
        // divisor is therefore reduced by a factor of 10 and the remainder is stepped instead.
        if ( ( (denom > Long.MAX_VALUE / 10) ||
                (denom == Long.MIN_VALUE)) )
        {
            long remainderHigh;
            // Each step produces one quotient digit from remainder / divisor, and the remainder is
            // multiplied by 10 after the step rather than before.
            divisor = denom / 10;
            divisor = Math.abs(divisor);

            for ( int i = VGJBigNumber.MAX_DIGITS - 1; i >= 0 && remainder
                    != 0; i-- )
            {
                remainderHigh = 0;
                if ( remainder < divisor )
                {
                    remainderHigh = 0;
                }
                else if ( remainder == denom )
                {
                    remainderHigh = 1;
                }
                else
                {
                    remainderHigh = remainder / divisor;
                }

                quotientFB = quotientFB + remainderHigh * PowersOfTen[i];
                remainder = (remainder % divisor) * 10;

            }
        }
        else
        {

            // Standard long division, one digit per step, stopping early once the remainder
            // reaches zero. For 10 / 4: quotientIP is 2 and the remainder is 2, so 20 / 4 places a
            // 5 at 10**17, and the remainder becomes 0.
            for ( int i = VGJBigNumber.MAX_DIGITS - 1; i >= 0 && remainder
                    != 0; i-- )
            {
                remainder = remainder * 10;
                quotientFB = quotientFB + (remainder / denom)
                                          * PowersOfTen[i];
                remainder = remainder % denom;

            }

        }
        // The quotient is negative exactly when the operand signs differ. Both the fraction and
        // integer parts are negated so truncate sees matching signs.
        if ( ( (_low < 0 ? true : false))
                ^ ( (arg._low < 0 ? true : false)) )
        {
            result._low = -quotientFB;
            quotientIP = -quotientIP;
        }
        else
        {
            result._low = quotientFB;

        }

        // quotientFB counts units of 10**-18 of num/denom, and the operand scales then shift the
        // decimal point. 1 / 3 at scales 0 and 0 gives 333333333333333333 with scale 18, that is
        // 0.333333333333333333.
        result._shift = VGJBigNumber.MAX_DIGITS + _shift - arg._shift;

        // For 10 / 4 this folds high 2 into low 5E17 at scale 18, giving 250000000000000000 at
        // scale 17, which is 2.5.
        result.truncate(quotientIP);
        // also result._shift calculated by truncate

        return result;

    }

    /**
     * Both operands are converted to double before dividing, so unscaled values over 2**53 lose
     * low digits.
     */
    public double doubleValue() {
        return (double) _low / (double) PowersOfTen[_shift];
    }

    /**
     * Compares by value after the same split and alignment as compareTo, so 1.5 equals 1.50. The
     * parameter type is VGJBigNumber, so this overloads Object.equals rather than overriding it,
     * and a call through an Object reference does not reach it.
     */
    public boolean equals(VGJBigNumber arg) {

        VGJBigNumber val1 = new VGJBigNumber(this);
        VGJBigNumber val2 = new VGJBigNumber(arg);

        long val1_high = 0;
        long val2_high = 0;
        boolean equals = false;

        int i;

        if ( Math.abs(val1._low) >= PowersOfTen[MAX_DIGITS]
                || val1._low == Long.MIN_VALUE )
        {
            // for integer part
            val1_high = val1._low / PowersOfTen[MAX_DIGITS];
            val1._low = val1._low % PowersOfTen[MAX_DIGITS];
        }

        if ( Math.abs(val2._low) >= PowersOfTen[MAX_DIGITS]
                || val2._low == Long.MIN_VALUE )
        {
            // for integer part
            val2_high = val2._low / PowersOfTen[MAX_DIGITS];
            val2._low = val2._low % PowersOfTen[MAX_DIGITS];
        }

        /* Align decimals */

        if ( val1._shift < val2._shift )
        {
            // Shift val1 to the left, recompute val1_high
            // reduce number of integer digits, more decimal digits
            i = (val2._shift - val1._shift);
            val1_high = (val1_high * PowersOfTen[i]) + (val1._low
                    / PowersOfTen[MAX_DIGITS - i]);
            val1._low = (val1._low % PowersOfTen[MAX_DIGITS - i])
                        * PowersOfTen[i];
            val1._shift += i;
        }
        else if ( val2._shift < val1._shift )
        {
            // Shift val2 to the left, recompute val2_high
            i = (val1._shift - val2._shift);
            val2_high = (val2_high * PowersOfTen[i]) + (val2._low
                    / PowersOfTen[MAX_DIGITS - i]);
            val2._low = (val2._low % PowersOfTen[MAX_DIGITS - i])
                        * PowersOfTen[i];
            val2._shift += i;
        }

        // Equal only when both the aligned high and low parts match.
        if ( val1._low == val2._low && val1_high == val2_high )
        {
            equals = true;
        }

        return equals;

    }

    /**
     * The float division keeps about 7 significant digits.
     */
    public float floatValue() {
        return (float) _low / (float) PowersOfTen[_shift];
    }

    /**
     * Returns this instance itself when there are no fractional digits, and otherwise a new value
     * with scale 0. Truncation toward zero is the floor only for non-negative values, so negatives
     * with a fraction step down: -12.3 gives -13, while -12.0 at scale 1 gives -12.
     */
    public VGJBigNumber floor() {
        if ( _shift == 0 )
        {
            return this;
        }
        else
        {
            long integerPart = _low / PowersOfTen[_shift];
            long fractionalPart = _low % PowersOfTen[_shift];
            if ( _low < 0 )
            {
                if ( fractionalPart == 0 )
                {
                    return new VGJBigNumber(integerPart,0);
                }
                else
                {
                    return new VGJBigNumber(integerPart - 1,0);
                }
            }
            else
            // >= 0
            {
                return new VGJBigNumber(integerPart,0);
            }
        }
    }

    /**
     * The remainder keeps the sign of _low, so -12.25 gives -0.25. A value with scale 0 gives 0.0.
     */
    public double fractPart() {
        if ( _shift > 0 )
        {
            return ((double) (_low % PowersOfTen[_shift]) / (double) PowersOfTen[_shift]);
        }
        else
        {
            return 0.0;
        }
    }

    /**
     * Package-private access to the raw scale, used together with getShiftedValue to read the
     * value as _low * 10**(-_shift).
     */
    int getShift()
    {
        return _shift;
    }

    long getShiftedValue()
    {
        return _low;
    }

    /**
     * Truncates toward zero: 12.7 gives 12, and -12.7 gives -12.
     */
    public long longValue() {
        return (_low / PowersOfTen[_shift]);
    }

    /**
     * Computes this - trunc(this / arg) * arg, so the result has the sign of this, as with
     * Java's %.
     */
    public VGJBigNumber modulus(VGJBigNumber arg) throws
            VGJBigNumberException {
        if ( arg._low == 0 )
        {
            throw new VGJBigNumberException("Divide by zero!!");
        }

        // The full quotient is computed, and its fractional digits are then cut off by integer
        // division. For 5.5 % 2 the quotient is 2.75, which becomes 2, and the result is 5.5 - 4 =
        // 1.5.
        VGJBigNumber quotient = divide(arg);
        quotient._low /= PowersOfTen[ (quotient._shift)];
        quotient._shift = 0;

        return subtract(quotient.multiply(arg));
    }

    /**
     * Divides by 10**numDec only by raising the scale, so the unscaled digits are unchanged: 123
     * moved left by 2 is (123, scale 2) = 1.23. A negative numDec that takes the scale below 0 is
     * rejected by the constructor with NumberFormatException.
     */
    public VGJBigNumber moveDecimalLeft(int numDec) throws
            VGJBigNumberException {
        if ( (numDec + _shift) > VGJBigNumber.MAX_DIGITS )
        {
            throw new VGJBigNumberException("Too many decimal digits");
        }

        VGJBigNumber retBigNum = new VGJBigNumber(_low, (_shift + numDec));

        return retBigNum;

    }

    /**
     * Multiplies by 10**numDec. Scale is removed first, and the unscaled value is multiplied only
     * for the part of numDec beyond the current scale. 1.23 moved right by 1 becomes (123, scale
     * 1) = 12.3, and moved right by 3 becomes 1230 at scale 0.
     */
    public VGJBigNumber moveDecimalRight(int numDec) throws
            VGJBigNumberException {
        if ( (numDec > VGJBigNumber.MAX_DIGITS) )
        {
            throw new VGJBigNumberException();
        }

        VGJBigNumber retBigNum = null;

        if ( (_shift < numDec) )
        {
            // Numbers get bigger
            int diff_offset = numDec - _shift;
            // Multiplying by 10**diff_offset keeps the result within 18 digits only when the
            // magnitude is below 10**(18 - diff_offset). Otherwise the move throws rather than
            // overflowing.
            if ( (Math.abs(_low) < PowersOfTen[ (VGJBigNumber.MAX_DIGITS
                    - diff_offset)]) )
            {
                retBigNum = new VGJBigNumber(_low * PowersOfTen[ (numDec - _shift)],0);
            }
            else
            {
                throw new VGJBigNumberException();
            }
        }
        else
        {
            // Numbers get smaller
            retBigNum = new VGJBigNumber(_low, (_shift - numDec));
        }

        return retBigNum;
    }

    /**
     * Works on magnitudes split into 9-digit halves, so each partial product stays below 10**18.
     * The full product is kept as a high part, in units of 10**18, and a low part at the summed
     * scale, which can reach 36. Truncate folds it back, and the sign is applied last. For 1.5 *
     * 2.5, the values (15, scale 1) and (25, scale 1) give low 375 at scale 2, that is 3.75.
     */
    public VGJBigNumber multiply(VGJBigNumber arg) throws
            VGJBigNumberException {

        VGJBigNumber result = new VGJBigNumber();
        long pp_high_val3 = 0;
        long pp_high = 0;
        long pp_high_val1 = 0;
        long pp_high_val2 = 0;
        long pp_low = 0;

        // Split both shifted values into high and low 9-digit halves
        long comp1 = Math.abs(_low / PowersOfTen[VGJBigNumber.MAX_DIGITS/2]);
        // comp1 and comp3 are the digits at or above 10**9, and comp2 and comp4 are the digits
        // below it.
        long comp2 = Math.abs(_low % PowersOfTen[VGJBigNumber.MAX_DIGITS/2]);
        long comp3 = Math.abs(arg._low / PowersOfTen[VGJBigNumber.MAX_DIGITS/2]);
        long comp4 = Math.abs(arg._low % PowersOfTen[VGJBigNumber.MAX_DIGITS/2]);

        // Only the argument is adjusted. When its upper half exceeds 10**9, its lowest digit moves
        // to the top of comp4, so comp3 loses a digit and comp4 may reach ten digits.
        if ( comp3 > PowersOfTen[VGJBigNumber.MAX_DIGITS/2] )
        {
            comp4 += (comp3 % 10) * PowersOfTen[VGJBigNumber.MAX_DIGITS/2];
            comp3 /= 10;
        }

        // comp1*comp3 carries weight 10**18. The two cross products carry weight 10**9, so each is
        // split between the high part and the low part.
        pp_high_val1 = (comp1 * comp3);
        pp_high_val2 = (comp1 * comp4);
        pp_high_val3 = (comp2 * comp3);
        pp_high = pp_high_val1 + (pp_high_val3 / PowersOfTen[VGJBigNumber.MAX_DIGITS/2])
                  + (pp_high_val2/PowersOfTen[VGJBigNumber.MAX_DIGITS/2]);
        // Each of the three terms is below 10**18, so their sum stays below 3*10**18 and fits a
        // long before the carry below.
        pp_low = ( (pp_high_val3 % PowersOfTen[VGJBigNumber.MAX_DIGITS/2])
                   * PowersOfTen[VGJBigNumber.MAX_DIGITS/2])
                 + ( (pp_high_val2)%PowersOfTen[VGJBigNumber.MAX_DIGITS/2] * PowersOfTen[VGJBigNumber.MAX_DIGITS/2])
                 + (comp2 * comp4);

        // The part of the low product at or above 10**18 is carried into the high product.
        pp_high += pp_low / PowersOfTen[VGJBigNumber.MAX_DIGITS];
        // The low part is now below 10**18, which truncate requires.
        result._low = pp_low % PowersOfTen[VGJBigNumber.MAX_DIGITS];
        result._shift = _shift + arg._shift;

        // Truncate runs on the non-negative magnitudes, and the sign is applied only afterwards,
        // so it never has to fold parts of mixed sign.
        result.truncate(pp_high);

        //check sign
        if ( ( (_low < 0 ? true : false))
                ^ ( (arg._low < 0 ? true : false)) )
        {
            // The product is negative exactly when the operand signs differ. A zero result stays
            // zero.
            result._low = -result._low;
        }

        return result;

    }

    /**
     * The scale is kept, and the negation of Long.MIN_VALUE is Long.MIN_VALUE itself.
     */
    public VGJBigNumber negate() {
        return new VGJBigNumber(-_low,_shift);
    }

    /**
     * Mirrors add, with the high and low parts subtracted instead. A borrow is needed here when
     * the operands have the same sign, because that is when the parts partly cancel.
     */
    public VGJBigNumber subtract(VGJBigNumber arg) throws
            VGJBigNumberException {

        int i;
        VGJBigNumber val1 = new VGJBigNumber(this);
        VGJBigNumber val2 = new VGJBigNumber(arg);
        VGJBigNumber tmp = new VGJBigNumber();
        long val1_high = 0;
        long val2_high = 0;
        long sum_high = 0;
        boolean overflow = false;

        if ( Math.abs(val1._low) >= PowersOfTen[MAX_DIGITS]
                || val1._low == Long.MIN_VALUE )
        {
            val1_high = val1._low / PowersOfTen[MAX_DIGITS];
            val1._low = val1._low % PowersOfTen[MAX_DIGITS];
        }

        if ( Math.abs(val2._low) >= PowersOfTen[MAX_DIGITS]
                || val2._low == Long.MIN_VALUE )
        {
            val2_high = val2._low / PowersOfTen[MAX_DIGITS];
            val2._low = val2._low % PowersOfTen[MAX_DIGITS];
        }

        /* Align decimals */

        if ( val1._shift < val2._shift )
        {
            // Shift val1 to the left, recompute val1_high
            i = (val2._shift - val1._shift);
            val1_high = (val1_high * PowersOfTen[i]) + (val1._low
                    / PowersOfTen[MAX_DIGITS - i]);
            val1._low = (val1._low % PowersOfTen[MAX_DIGITS - i])
                        * PowersOfTen[i];
            val1._shift += i;
        }
        else if ( val2._shift < val1._shift )
        {
            // Shift val2 to the left, recompute val2_high
            i = (val1._shift - val2._shift);
            val2_high = (val2_high * PowersOfTen[i]) + (val2._low
                    / PowersOfTen[MAX_DIGITS - i]);
            val2._low = (val2._low % PowersOfTen[MAX_DIGITS - i])
                        * PowersOfTen[i];
            val2._shift += i;
        }

        // With equal signs, the operand whose high part is larger in magnitude but whose low part
        // is smaller makes the low difference take the sign opposite to the high difference, so
        // 10**18 must be lent across.
        if ( !( ( (val1._low >= 0 && val1_high >= 0) ? false : true)
                ^ ( (val2._low >= 0 && val2_high >= 0) ? false : true) ) )
        {
            if ( Math.abs(val1_high) != Math.abs(val2_high) )
            {
                if ( (Math.abs(val1_high) > Math.abs(val2_high))
                        && Math.abs(val1._low) < Math.abs(val2._low) )
                {
                    overflow = true;
                }
                else if ( (Math.abs(val2_high) > Math.abs(val1_high))
                        && Math.abs(val2._low) < Math.abs(val1._low) )
                {
                    overflow = true;
                }
            }
        }

        /* Compute difference */

        tmp._low = val1._low - val2._low;
        // Both differences are at the shared aligned scale held in val1._shift.
        sum_high = val1_high - val2_high;
        tmp._shift = val1._shift;

        if ( overflow )
        {
            if ( sum_high < 0 )
            {
                tmp._low -= PowersOfTen[MAX_DIGITS];
                sum_high++;
            }
            else
            {
                tmp._low += PowersOfTen[MAX_DIGITS];
                sum_high--;
            }
        }
        else if ( Math.abs(tmp._low) > VGJBigNumber.MAX_VALUE )
        {
            if ( tmp._low < 0 )
            {
                sum_high += tmp._low / PowersOfTen[MAX_DIGITS];
                tmp._low = -(Math.abs(tmp._low) % PowersOfTen[MAX_DIGITS]);
            }
            else
            {
                sum_high += tmp._low / PowersOfTen[MAX_DIGITS];
                tmp._low = tmp._low % PowersOfTen[MAX_DIGITS];
            }
        }

        // Folds the high difference back in, dropping fractional digits when needed. It throws
        // when integer digits would be lost.
        tmp.truncate(sum_high);
        // also tmp._shift calculated by truncate

        return tmp;

    }

    /**
     * The BigDecimal gets _low as its unscaled value and _shift as its scale, so trailing zeros
     * such as those in 1.50 are preserved.
     */
    public BigDecimal toBigDecimal()
    {
        return BigDecimal.valueOf(_low, _shift);
    }

    /**
     * Produces plain decimal text with no exponent. It prints exactly _shift fractional digits,
     * trailing zeros included, and uses a leading "0." when there are no integer digits. Zero
     * prints as "0" whatever the scale. For example, (1225, 2) gives "12.25", (25, 2) gives "0.25"
     * and (5, 3) gives "0.005".
     */
    public String toString()
    {
        String retVal = String.valueOf(Math.abs(_low));

        String sign = "";
        String integerString = "";
        String fractionalString = "";
        String zeroString = "000000000000000000";

        if ( (_low < 0))
        {
            sign = "-";
        }

        // Math.abs leaves Long.MIN_VALUE negative, so its string starts with '-'. Dropping that
        // character leaves the digits, and the sign comes from the sign variable.
        if ( (_low == Long.MIN_VALUE))
        {
            retVal = retVal.substring(1);
        }

        if ( (_low == 0) )
        { // value is zero!
            fractionalString = "";
        }
        else
        { // number is not zero

            // When the scale exceeds the digit count, zeros are padded after "0.": 5 at scale 3
            // has 1 digit, so 2 zeros are added, giving "0.005".
            if ( (_shift <= VGJBigNumber.MAX_DIGITS)
                    && (_shift > retVal.length()) )
            {
                fractionalString = new StringBuffer("0.").append(zeroString.substring(0,(_shift - retVal.length()))).append(retVal).toString();
            }
            else
            {

                if ( (_shift == retVal.length()) )
                { // no integer digits
                    fractionalString = new StringBuffer("0.").append(retVal).toString();
                }
                else
                {
                    if ( (_shift > 0 && _shift < VGJBigNumber.MAX_DIGITS) )
                    {
                        fractionalString = new StringBuffer(	retVal.substring(0,retVal.length()-_shift))
                        .append(".").append(retVal.substring(retVal.length()-_shift)).toString();
                    }
                    else
                    {
                        fractionalString = retVal;
                    }
                }
            }

            // A scale beyond MAX_DIGITS is written as "0." plus (_shift - 18) zeros, followed by
            // the digits padded to 18 places. Scale 20 with _low 5 gives 20 fractional digits
            // ending in 5.
            if ( _shift > VGJBigNumber.MAX_DIGITS )
            {
                integerString = new StringBuffer("0.").append(zeroString.substring(0, (_shift - VGJBigNumber.MAX_DIGITS))).toString();
                fractionalString = new StringBuffer(zeroString.substring(0, (VGJBigNumber.MAX_DIGITS - retVal.length()))).append(fractionalString).toString();
            }

            retVal = fractionalString;
        } // number is not zero

        if ( (_low == 0) )
        {
            retVal = "0";
        }
        else
        {
            retVal = new StringBuffer(sign).append(integerString).append(retVal).toString();
        }

        return retVal;

    }

    /**
    * Folds the high order part into the low order part, dropping
    * fractional digits as needed, and adjusts _shift. Sets _shift to
    * zero if the low order part ends up zero.
    * 
    * @throws VGJBigNumberException if the result does not fit in MAX_DIGITS digits
    */
    private void truncate(long high) throws VGJBigNumberException {

        // The high part is in units of 10**18 at the current scale. Folding it in means dividing
        // the whole value by 10**power, where power is the digit count of high, and reducing the
        // scale by the same amount.
        int power = 0;
        long tmp;

        tmp = Math.abs(high);

        // At scales up to 18, a high part with at least as many digits as there are fractional
        // digits cannot be absorbed by dropping fraction digits alone, so integer digits would be
        // lost. For example, scale 2 with high 150 throws.
        if ( (_shift <= MAX_DIGITS)
                && ( (tmp >= PowersOfTen[ (_shift)]) || (tmp == Long.
                        MIN_VALUE) ) )
        {
            // We are using the low numbers, but high number has too many digits
            throw new VGJBigNumberException();
        }

        else
            if ( (tmp >= PowersOfTen[MAX_DIGITS]) || (tmp == Long.
                    MIN_VALUE) )
            {
                // High number has too many digits
                power = MAX_DIGITS + 1;
            }
            else
            {
                // Counts the digits of the high part: 5 gives power 1, 42 gives 2, and 0 leaves
                // power at 0.
                for ( power = 0; tmp > 0 && power <= _shift; power++ )
                {
                    if ( tmp < PowersOfTen[power] )
                    {
                        break;
                    }
                }
            }

        // For high 1, low 999999999999999996 and scale 2, power is 1. Low becomes
        // 99999999999999999 plus 10**17, that is 199999999999999999 at scale 1. The last
        // fractional digit is dropped.
        if ( (tmp > 0) && (_shift <= MAX_DIGITS) )
        {

            if ( high < 0 )
            {
                _low = -(Math.abs(_low) / PowersOfTen[power]);
            }
            else
            {
                _low = _low / PowersOfTen[power];
            }

            _low = _low + (high * PowersOfTen[ (MAX_DIGITS - power)]);

            // Truncate low order part to fractional part fitting in
            // MAX_DIGITS
            if ( _shift > power )
            {
                _shift = _shift - power;
            }
            else
            {
                _shift = 0;
            }
        }
        else
        {
            // This path is reached for scales above 18, produced by multiply or divide. decDigits
            // is how far the scale exceeds 18, and high is effectively worth high *
            // 10**(-decDigits).
            if ( power > 0 )
            {
                // No fractional digits left or high part too large

                int decDigits = _shift - MAX_DIGITS;

                if ( power > MAX_DIGITS )
                {
                    if ( decDigits > 0 )
                    {
                        _low = high / 10;
                        _shift = decDigits - 1;
                    }
                    else
                    {
                        throw new VGJBigNumberException();
                    }
                }
                else
                {

                    // 0.2 * 0.2 arrives as high 4E16 and low 0 at scale 36. Power is 17 and
                    // decDigits is 18, so low becomes 4E16 at scale 18, that is 0.04.
                    if ( decDigits > power )
                    {

                        _low = (high * PowersOfTen[ (MAX_DIGITS - decDigits)])
                               + (_low / PowersOfTen[decDigits]);
                        _shift = MAX_DIGITS;

                    }
                    else
                    {
                        // Keep decDigits in fractional part
                        _low = (high * PowersOfTen[ (MAX_DIGITS - power)])
                               + (_low / PowersOfTen[power]);
                        _shift = decDigits + (MAX_DIGITS - power);
                    }
                }
            }
            else if ( ( (tmp == 0) && (_shift > MAX_DIGITS )) )
            {
                // Just truncate fractional part to MAX_DIGITS digits
                _low /= PowersOfTen[ (_shift - MAX_DIGITS)];
                // With no high part, only the fractional digits beyond the 18th are cut, without
                // rounding.
                _shift = MAX_DIGITS;
            }
        }

        // Zero is normalised to scale 0, so zero results do not keep a scale such as 18.
        if ( _low == 0 )
        {
            _shift = 0;
        }

        // This final check applies on every path, so no result leaves truncate with more than 18
        // digits.
        if ( (Math.abs(_low) > VGJBigNumber.MAX_VALUE)
                || (_low == Long.MIN_VALUE) )
        {
            throw new VGJBigNumberException();
        }

    }

    /**
    * These "unsafe" methods do not throw any exceptions. Instead they return
    * null on overflow/underflow situations.
    */

    VGJBigNumber unsafeMoveDecimalLeft(int numDec)
    {
        try
        {
            return moveDecimalLeft(numDec);
        }
        catch ( VGJBigNumberException e )
        {
            return null;
        }
    }

    VGJBigNumber unsafeMoveDecimalRight(int numDec)
    {
        try
        {
            return moveDecimalRight(numDec);
        }
        catch ( VGJBigNumberException e )
        {
            return null;
        }
    }

    /**
     * Returns null for NaN, infinities, or magnitudes of 1.0E18 or more.
     */
    static VGJBigNumber unsafeValueOf(double v)
    {
        try
        {
            return new VGJBigNumber(v);
        }
        catch ( VGJBigNumberException e )
        {
            return null;
        }
    }

    /**
     * Both parse failures become null. A null string still throws NullPointerException from the
     * constructor, because that exception is not caught.
     */
    static VGJBigNumber unsafeValueOf(String s)
    {
        try
        {
            return new VGJBigNumber(s);
        }
        catch ( VGJBigNumberException e )
        {
            return null;
        }
        catch ( NumberFormatException e )
        {
            return null;
        }
    }
}
