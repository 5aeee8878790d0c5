package seltavio.seltavio.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class MDate {

    /**
     * Reads value with the pattern inputFormat and writes it with outputFormat, e.g.
     * ("yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy", "2017-05-01 10:00:00") gives "01-05-2017".
     */
    public static String formatDateFromstring(String inputFormat, String outputFormat, String value) throws ParseException {
        SimpleDateFormat input = new SimpleDateFormat(inputFormat);
        SimpleDateFormat output = new SimpleDateFormat(outputFormat);
        return output.format(input.parse(value));
    }
}
