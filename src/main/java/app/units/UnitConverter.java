/*
 * Converts numeric values between units of angle, length, area and volume, and parses text fields
 * into doubles for those conversions. Length, area and volume use lookup tables of decimal strings
 * indexed [from][to], with rows and columns in the same unit order, so each diagonal factor is 1.
 * Each of those conversions turns the input double into a string, multiplies it by the table
 * factor with BigDecimal in multiplyStrings, and turns the exact product back into a double. Angle
 * conversion uses Math.toRadians and Math.toDegrees instead of a table. All members are static and
 * keep no state between calls.
 */
package app.units;

import android.content.Context;

import br.com.seldemex.android.apps.polygeomcalc.R;

import com.google.android.material.textfield.TextInputEditText;

import java.math.BigDecimal;

/**
 * Unit indices passed to the convert methods pick a row for the source unit and a column for the
 * target unit; an index outside a table's bounds throws ArrayIndexOutOfBoundsException. Factors
 * are stored as strings, so BigDecimal parses their exact decimal digits rather than a binary
 * approximation.
 */
public class UnitConverter {

    // Length: [from][to] factors
    // to convert from [from] to [to] units
    public static final String[][] LENGTH_TABLE = {
            {"1", "10", "100", "1000", "10000", "100000", "1000000", "39370.07874",
                    "3280.83989501312", "0.621371192237334"}, // from Kilometer
            {"0.1", "1", "10", "100", "1000", "10000", "100000", "3937.007874",
                    "328.083989501312", "0.0621371192237334"}, // from Hectometer
            {"0.01", "0.1", "1", "10", "100", "1000", "10000", "393.7007874",
                    "32.8083989501312", "0.00621371192237334"}, // from Decameter
            {"0.001", "0.01", "0.1", "1", "10", "100", "1000", "39.37007874",
                    "3.28083989501312", "0.000621371192237334"}, // from Meter
            {"0.0001", "0.001", "0.01", "0.1", "1", "10", "100", "3.937007874",
                    "0.328083989501312", "0.0000621371192237334"}, // from Decimeter
            {"0.00001", "0.0001", "0.001", "0.01", "0.1", "1", "10", "0.3937007874",
                    "0.0328083989501312", "0.00000621371192237334"}, // from Centimeter
            {"0.000001", "0.00001", "0.0001", "0.001", "0.01", "0.1", "1", "0.03937007874",
                    "0.00328083989501312", "0.000000621371192237334"}, // from Millimeter
            {"0.0000254", "0.000254", "0.00254", "0.0254", "0.254", "2.54", "25.4", "1",
                    "0.083333333", "0.0000157828282828283"}, // from Inch
            {"0.0003048", "0.003048", "0.03048", "0.3048", "3.048", "30.48", "304.8", "12",
                    "1", "0.000189393939393939"}, // from Foot
            {"1.609344", "16.09344", "160.9344", "1609.344", "16093.44", "160934.4", "1609344",
                    "63360", "5280", "1"} // from Mile
    };

    // Area: [from][to] factors
    // to convert from [from] to [to] units
    public static final String[][] AREA_TABLE = {
            {"1", "100", "10000", "1000000", "100000000", "10000000000", "1000000000000",
                    "1550003100", "10763910.42", "0.38610215853813907"}, // from Square Kilometer
            {"0.01", "1", "100", "10000", "1000000", "100000000", "10000000000", "15500031",
                    "107639.1042", "0.0038610215853813907"}, // from Square Hectometer
            {"0.0001", "0.01", "1", "100", "10000", "1000000", "100000000", "155000.31",
                    "1076.391042", "0.000038610215853813907"}, // from Square Decameter
            {"0.000001", "0.0001", "0.01", "1", "100", "10000", "1000000", "1550.0031",
                    "10.76391042", "0.00000038610215853813907"}, // from Square Meter
            {"0.00000001", "0.000001", "0.0001", "0.01", "1", "100", "10000", "15.500031",
                    "0.1076391042", "0.0000000038610215853813907"}, // from Square Decimeter
            {"0.0000000001", "0.00000001", "0.000001", "0.0001", "0.01", "1", "100", "0.15500031",
                    "0.001076391042", "0.000000000038610215853813907"}, // from Square Centimeter
            {"0.000000000001", "0.0000000001", "0.00000001", "0.000001", "0.0001", "0.01", "1",
                    "0.0015500031", "0.00001076391042", "0.00000000000038610215853813907"}, // from Square Millimeter
            {"0.00000000064516", "0.000000064516", "0.0000064516", "0.00064516", "0.064516",
                    "6.4516", "645.16", "1", "0.006944444", "0.0000000002490976686052445"}, // from Square Inch
            {"0.00000009290304", "0.000009290304", "0.0009290304", "0.09290304", "9.290304",
                    "929.0304", "92903.04", "144", "1", "0.000000035870064279"}, // from Square Feet
            {"2.589988110336", "258.9988110336", "25899.88110336", "2589988.110336",
                    "258998811.0336", "25899881103.36", "2589988110336", "4014489600", "27878400",
                    "1"} // from Square Mile
    };

    // Volume: [from][to] factors
    // to convert from [from] to [to] units
    public static final String[][] VOLUME_TABLE = {
            {"1", "1000", "1000000", "1000000000", "1000000000000", "1000000000000000",
                    "1000000000000000000", "1000000000000.00", "1000000000000000",
                    "61023744094732.3", "35314666721.49", "0.239912758578904"}, // from Cubic Kilometer
            {"0.001", "1", "1000", "1000000", "1000000000", "1000000000000", "1000000000000000",
                    "1000000000.00", "1000000000000", "61023744094.7323", "35314666.72149",
                    "0.000239912758578904"}, // from Cubic Hectometer
            {"0.000001", "0.001", "1", "1000", "1000000", "1000000000", "1000000000000",
                    "1000000.00", "1000000000", "61023744.0947323", "35314.66672149",
                    "0.000000239912758578904"}, // from Cubic Decameter
            {"0.000000001", "0.000001", "0.001", "1", "1000", "1000000", "1000000000",
                    "1000.00", "1000000", "61023.7440947323", "35.31466672149",
                    "0.000000000239912758578904"}, // from Cubic Meter
            {"0.000000000001", "0.000000001", "0.000001", "0.001", "1", "1000", "1000000", "1",
                    "1000", "61.0237440947323", "0.03531466672149", "0.000000000000239912758578904"}, // from Cubic Decimeter
            {"0.000000000000001", "0.000000000001", "0.000000001", "0.000001", "0.001", "1",
                    "1000", "0.001", "1", "0.0610237440947323", "0.00003531466672149",
                    "0.000000000000000239912758578904"}, // from Cubic Centimeter
            {"0.000000000000000001", "0.000000000000001", "0.000000000001", "0.000000001",
                    "0.000001", "0.001", "1", "0.000001", "0.001", "0.0000610237440947323",
                    "0.00000003531466672149", "0.000000000000000000239912758578904"}, // from Cubic Millimeter
            {"0.000000000001", "0.000000001", "0.000001", "0.001", "1", "1000", "1000000", "1",
                    "1000", "61.0237440947323", "0.03531466672149", "0.000000000000239912758578904"}, // from Litre
            {"0.000000000000001", "0.000000000001", "0.000000001", "0.000001", "0.001", "1",
                    "1000", "0.001", "1", "0.0610237440947323", "0.00003531466672149",
                    "0.000000000000000239912758578904"}, // from Millilitre
            {"0.000000000000016387064", "0.000000000016387064", "0.000000016387064",
                    "0.000016387064", "0.016387064", "16.387064", "16387.064", "0.016387064",
                    "16.387064", "1", "0.000578703703703703",
                    "0.000000000000003931465729249"}, // from Cubic Inch
            {"0.0000000000283168465919989", "0.0000000283168465919989", "0.0000283168465919989",
                    "0.0283168465919989", "28.3168465919989", "28316.8465919989", "28316846.5919989",
                    "28.3168465919989", "28316.8465919989", "1728.00", "1",
                    "0.00000000000679357278014303"}, // from Cubic Feet
            {"4.16818182544099", "4168.18182544099", "4168181.82544099", "4168181825.44099",
                    "4168181825440.99", "4168181825440990.00", "4168181825440990000.00",
                    "4168181825440.99", "4168181825440990.0", "254358061056028.00",
                    "147197952000.00", "1"} // from Cubic Mile
    };

    /**
     * Reads the field's text and parses it as a double; Double.parseDouble ignores leading and
     * trailing whitespace and accepts forms such as "1e3" or "-2.5". Either failure is replaced by
     * an exception of the same type whose message is the localized error_invalid string, which
     * callers can show from getMessage(); the original exception is not attached as a cause.
     */
    public static Double parseInput(Context context, TextInputEditText input) {
        // Starts null but is never returned null, because every path either assigns it or throws.
        Double result = null;

        try {
            // An empty field gives "" and a NumberFormatException, while a null from getText()
            // makes toString() throw NullPointerException.
            result = Double.parseDouble(input.getText().toString());
        } catch (NumberFormatException e) {
            throw new NumberFormatException(context.getResources().getString(R.string.error_invalid));
        } catch (NullPointerException e) {
            throw new NullPointerException(context.getResources().getString(R.string.error_invalid));
        }

        return result;
    }

    // Unit 0 is degrees, unit 1 is radians
    public static Double convertAngle(double input, int from, int to) {
        // Defaults to the input, so equal units, or any pair other than 0 to 1 and 1 to 0, pass
        // the value through unchanged; for example, convertAngle(5, 1, 1) and convertAngle(5, 2,
        // 0) both return 5.0.
        double result = input;

        if (from == 0 && to == 1) {
            // Example: 180 degrees gives Math.PI, about 3.14159.
            result = Math.toRadians(input);
        } else if (from == 1 && to == 0) {
            // Example: Math.PI radians gives 180.0.
            result = Math.toDegrees(input);
        }

        // Autoboxed to Double, so the result is never null.
        return result;
    }

    /**
     * Example with from 3 (the Meter row) and to 5: String.valueOf(2.0) is "2.0",
     * LENGTH_TABLE[3][5] is "100", the BigDecimal product is 200.0, and the method returns 200.0.
     */
    public static Double convertLength(double input, int from, int to) {
        // String.valueOf keeps the short decimal form of the double, so 0.1 enters the product as
        // 0.1 rather than the longer binary expansion new BigDecimal(0.1) would carry. Very large
        // or tiny inputs come out as strings like "1.0E-5", which BigDecimal also parses. NaN and
        // infinite inputs produce "NaN" or "Infinity", which make the BigDecimal constructor throw
        // NumberFormatException.
        return multiplyStrings(String.valueOf(input), LENGTH_TABLE[from][to]).doubleValue();
    }

    public static Double convertArea(double input, int from, int to) {
        // Follows the same path as convertLength over AREA_TABLE; from 3 (the Square Meter row) to
        // 2 multiplies by "0.01", so 500.0 becomes 5.0.
        return multiplyStrings(String.valueOf(input), AREA_TABLE[from][to]).doubleValue();
    }

    public static Double convertVolume(double input, int from, int to) {
        // Follows the same path over VOLUME_TABLE, which has two more rows and columns than the
        // other tables, so indices 10 and 11 are valid here but out of bounds for length and area.
        // From 3 (the Cubic Meter row) to 7 multiplies by "1000.00", so 2.5 becomes 2500.0.
        return multiplyStrings(String.valueOf(input), VOLUME_TABLE[from][to]).doubleValue();
    }

    /**
     * Multiplies two decimal strings exactly. The product's scale is the sum of the operands'
     * scales; for example, "2.0" times "100" gives 200.0 with scale 1, and no rounding happens
     * until a caller takes doubleValue(). Strings that are not decimal numbers make the BigDecimal
     * constructor throw NumberFormatException.
     */
    public static BigDecimal multiplyStrings(String a, String b) {
        BigDecimal bigA = new BigDecimal(a);
        BigDecimal bigB = new BigDecimal(b);
        return bigA.multiply(bigB);
    }

}
