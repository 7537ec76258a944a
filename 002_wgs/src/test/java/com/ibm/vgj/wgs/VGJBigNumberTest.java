/*
 * JUnit 4 tests that pin the behaviour of VGJBigNumber: parsing, building from long, double and
 * BigDecimal, arithmetic, comparison, rounding, moving the decimal point and formatting. Most
 * cases probe an 18-digit limit, where a value needing a 19th digit must raise
 * VGJBigNumberException while malformed text raises NumberFormatException. The helpers num,
 * assertValue and assertRangeError keep each case to one line, and assertValue lets a result pass
 * whatever its scale.
 */
package com.ibm.vgj.wgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Test;

public class VGJBigNumberTest {

    private static VGJBigNumber num(String s) throws Exception {
        return new VGJBigNumber(s);
    }

    /** Compares values, not scales. */
    private static void assertValue(String expected, VGJBigNumber actual) {
        assertEquals(expected + " but was " + actual, 0,
                new BigDecimal(expected).compareTo(actual.toBigDecimal()));
    }

    /**
     * Passes only when the string constructor throws VGJBigNumberException; any other exception
     * escapes and errors the test.
     */
    private static void assertRangeError(String s) {
        try {
            new VGJBigNumber(s);
            fail("no VGJBigNumberException for " + s);
        } catch (VGJBigNumberException e) {
            // expected
        }
    }

    @Test
    public void parsesDecimalStrings() throws Exception {
        assertEquals("5", num("+5").toString());
        assertEquals("-12.34", num("-12.34").toString());
        assertEquals("0.25", num(".25").toString());
        assertEquals("12", num("12.").toString());
        assertEquals("0.25", num("0.25").toString());
        assertEquals("3.05", num("3.05").toString());
        // Eighteen fraction digits are accepted, so the limit counts all digits, not only integer
        // ones.
        assertValue("0.123456789012345678", num("0.123456789012345678"));
        assertValue("-0.5", num("-.5"));
    }

    @Test
    public void rejectsBadStrings() {
        assertRangeError("");
        // Nineteen digits fail whether they are all integer digits, split as 18 plus 1 around the
        // point, or 20 with a trailing point.
        assertRangeError("1234567890123456789");
        assertRangeError("123456789012345678.9");
        assertRangeError("12345678901234567890.");
        // Malformed text must raise NumberFormatException; a VGJBigNumberException here fails the
        // test, so format errors and range errors stay apart.
        String[] bad = { "12a", "+", "-", "+x", "1.-5" };
        for (int i = 0; i < bad.length; i++) {
            try {
                new VGJBigNumber(bad[i]);
                fail("no NumberFormatException for " + bad[i]);
            } catch (NumberFormatException e) {
                // expected
            } catch (VGJBigNumberException e) {
                fail(bad[i] + ": " + e);
            }
        }
    }

    @Test
    public void buildsFromLongDoubleAndBigDecimal() throws Exception {
        assertEquals("42", new VGJBigNumber(42L).toString());
        // The long is the unscaled value and the int the number of fraction digits: -1234 with 3
        // gives -1.234.
        assertEquals("-1.234", new VGJBigNumber(-1234L, 3).toString());
        try {
            // A shift of 19 is rejected with NumberFormatException, not the range exception.
            new VGJBigNumber(1L, 19);
            fail("shift 19 accepted");
        } catch (NumberFormatException e) {
            // expected
        }
        assertValue("12.5", new VGJBigNumber(12.5));
        assertValue("-99.75", new VGJBigNumber(-99.75));
        // Doubles with 16 and 17 significant digits must keep their exact integer value.
        assertValue("-1234567890123456", new VGJBigNumber(-1234567890123456.0));
        assertValue("-12345678901234568", new VGJBigNumber(-1.2345678901234568E16));
        // 1.0E18 has 19 integer digits, so it fails like NaN and infinity.
        double[] bad = { Double.NaN, Double.POSITIVE_INFINITY, 1.1E18, 1.0E18, -1.0E18 };
        for (int i = 0; i < bad.length; i++) {
            try {
                new VGJBigNumber(bad[i]);
                fail("no VGJBigNumberException for " + bad[i]);
            } catch (VGJBigNumberException e) {
                // expected
            }
        }
        assertValue("12.5", new VGJBigNumber(new BigDecimal("12.5")));
        assertValue("-0.75", new VGJBigNumber(new BigDecimal("-0.75")));
        // Twenty-digit BigDecimals of either sign are out of range.
        String[] big = { "10000000000000000000", "-10000000000000000000" };
        for (int i = 0; i < big.length; i++) {
            try {
                new VGJBigNumber(new BigDecimal(big[i]));
                fail("no VGJBigNumberException for " + big[i]);
            } catch (VGJBigNumberException e) {
                // expected
            }
        }
    }

    @Test
    public void addsAndSubtractsAcrossScales() throws Exception {
        // 12.34 + 0.66 is 13.00; assertValue ignores the scale, so 13 or 13.00 both pass.
        assertValue("13.00", num("12.34").add(num("0.66")));
        assertValue("-0.655", num("0.005").add(num("-0.66")));
        assertValue("11.68", num("12.34").subtract(num("0.66")));
        assertValue("-1.005", num("-0.005").subtract(num("1")));
        // 18 nines fits, but adding 1 at 164 gives 10^18, which needs 19 digits and must throw.
        assertValue("999999999999999999", num("999999999999999998").add(num("1")));
        // 1000000000000000.90 has 16 integer and 2 fraction digits, 18 in all.
        assertValue("1000000000000000.9", num("999999999999999.95").add(num("0.95")));
        try {
            num("999999999999999999").add(num("1"));
            fail("sum of 19 integer digits accepted");
        } catch (VGJBigNumberException e) {
            // expected
        }
        try {
            num("-999999999999999999").subtract(num("1"));
            fail("difference of 19 integer digits accepted");
        } catch (VGJBigNumberException e) {
            // expected
        }
    }

    @Test
    public void multiplies() throws Exception {
        assertValue("8.1444", num("12.34").multiply(num("0.66")));
        assertValue("-0.0006", num("-0.02").multiply(num("0.03")));
        // The exact product has 15 fraction digits; the expected value keeps 18 digits, 7 integer
        // and 11 fraction.
        assertValue("2251088.58208792279", num("-2.881007160").multiply(num("-781354.733630")));
        assertValue("262327463200125.41", num("481728301.57").multiply(num("544554.8088936738")));
        assertValue("573406200182510701", num("630404863922.85").multiply(num("909584.03559")));
        try {
            // 10^9 times 10^9 is 10^18, 19 integer digits.
            num("1000000000").multiply(num("1000000000"));
            fail("product of 19 integer digits accepted");
        } catch (VGJBigNumberException e) {
            // expected
        }
    }

    @Test
    public void dividesAndTakesModulus() throws Exception {
        assertValue("0.25", num("1").divide(num("4")));
        // -18.6969696969696969 has 2 integer and 16 fraction digits, again 18 in all.
        assertValue("-18.6969696969696969", num("-12.34").divide(num("0.66")));
        assertValue("1803.03768802188999", num("1790.99000000000000").divide(num("0.993318116364440780")));
        // 0.66 times 18 is 11.88 and 12.34 - 11.88 = 0.46; at 198 the remainder takes the
        // dividend's sign.
        assertValue("0.46", num("12.34").modulus(num("0.66")));
        assertValue("-0.46", num("-12.34").modulus(num("0.66")));
        try {
            num("5").divide(num("0.00"));
            fail("divide by zero accepted");
        } catch (VGJBigNumberException e) {
            // expected
        }
        try {
            num("5").modulus(num("0"));
            fail("modulus by zero accepted");
        } catch (VGJBigNumberException e) {
            // expected
        }
        try {
            // 10^11 / 10^-7 is 10^18, which needs 19 digits.
            num("100000000000").divide(num("0.0000001"));
            fail("quotient of 19 integer digits accepted");
        } catch (VGJBigNumberException e) {
            // expected
        }
    }

    @Test
    public void comparesAcrossScales() throws Exception {
        assertEquals(0, num("1.5").compareTo(num("1.50")));
        assertTrue(num("1.5").equals(num("1.50")));
        assertFalse(num("1.5").equals(num("1.51")));
        // compareTo must return exactly -1, 0 or 1, not any negative or positive number.
        assertEquals(-1, num("-2").compareTo(num("1.999")));
        assertEquals(1, num("123456789012345678").compareTo(num("0.1")));
        // The item's value at index i is i * 10, so passing 3 compares against 30.
        VGJNumericItem item = new VGJNumericItem() {
            public VGJBigNumber toVGJBigNumber(int index) {
                return new VGJBigNumber(index * 10L);
            }
        };
        assertEquals(0, num("30.00").compareTo(0, item, 3, 0));
        assertEquals(-1, num("29.99").compareTo(0, item, 3, 0));
    }

    @Test
    public void roundsAndConverts() throws Exception {
        // ceiling rounds toward positive infinity and floor toward negative infinity; -12.00
        // floors to -12 unchanged.
        assertEquals("13", num("12.01").ceiling().toString());
        assertEquals("-12", num("-12.99").ceiling().toString());
        assertEquals("12", num("12.99").floor().toString());
        assertEquals("-13", num("-12.01").floor().toString());
        assertEquals("-12", num("-12.00").floor().toString());
        assertEquals("12.5", num("-12.5").abs().toString());
        assertEquals("-12.5", num("12.5").negate().toString());
        // fractPart returns a double carrying the sign of the number.
        assertEquals(0.25, num("3.25").fractPart(), 0.0);
        assertEquals(-0.25, num("-3.25").fractPart(), 0.0);
        // longValue drops the fraction, truncating toward zero for both signs.
        assertEquals(3L, num("3.99").longValue());
        assertEquals(-3L, num("-3.99").longValue());
        assertEquals(-3.25, num("-3.25").doubleValue(), 0.0);
    }

    @Test
    public void movesTheDecimalPoint() throws Exception {
        // Moving left by 2 divides by 100 and moving right multiplies by 100.
        assertEquals("1.2345", num("123.45").moveDecimalLeft(2).toString());
        assertEquals("12345", num("123.45").moveDecimalRight(2).toString());
        assertEquals("-123000", num("-123").moveDecimalRight(3).toString());
        assertEquals("-0.0125", num("-12.5").moveDecimalLeft(3).toString());
        // Each unsafe move returns null where the result would exceed 18 digits, e.g. 123 moved
        // right 16 places needs 19.
        assertNull(num("0.1").unsafeMoveDecimalLeft(18));
        assertNull(num("123").unsafeMoveDecimalRight(16));
        assertNull(num("-123").unsafeMoveDecimalRight(17));
        assertNull(num("-123").unsafeMoveDecimalRight(18));
        assertNull(num("1").unsafeMoveDecimalRight(19));
    }

    @Test
    public void formats() throws Exception {
        // toString drops trailing fraction zeros, and 0.000 prints as 0.
        assertEquals("0", num("0.000").toString());
        assertEquals("0.005", new VGJBigNumber(5L, 3).toString());
        assertEquals("-0.005", num("-0.005").toString());
        // toBigDecimal keeps the parsed scale, so -12.340 does not equal -12.34 under
        // BigDecimal.equals.
        assertEquals(new BigDecimal("-12.340"), num("-12.340").toBigDecimal());
        // unsafeValueOf returns null both for malformed text and for out-of-range values.
        assertNull(VGJBigNumber.unsafeValueOf("1x"));
        assertNull(VGJBigNumber.unsafeValueOf("1234567890123456789"));
        assertNull(VGJBigNumber.unsafeValueOf(Double.NaN));
        assertValue("2.5", VGJBigNumber.unsafeValueOf(2.5));
    }
}
