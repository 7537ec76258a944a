import com.ibm.vgj.wgs.VGJBigNumber;

/**
 * Parses two decimal arguments and prints their sum, difference, product, quotient, remainder
 * and comparison. Run after the build:
 * java -cp 002_wgs/target/classes examples/BigNumberExample.java 12.34 0.66
 */
public class BigNumberExample {

    public static void main(String[] args) {
        try {
            // Both arguments are required; a missing one throws ArrayIndexOutOfBoundsException,
            // which the catch prints.
            VGJBigNumber a = new VGJBigNumber(args[0]);
            VGJBigNumber b = new VGJBigNumber(args[1]);
            System.out.println(a + " + " + b + " = " + a.add(b));
            System.out.println(a + " - " + b + " = " + a.subtract(b));
            System.out.println(a + " * " + b + " = " + a.multiply(b));
            // A zero second argument makes divide throw, so the later lines are not printed.
            System.out.println(a + " / " + b + " = " + a.divide(b));
            System.out.println(a + " % " + b + " = " + a.modulus(b));
            System.out.println("compareTo: " + a.compareTo(b));
        } catch (Exception e) {
            System.out.println("Error: " + e);
        }
    }
}
