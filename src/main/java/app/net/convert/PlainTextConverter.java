/*
 * Retrofit converter that hands a response body back as a String instead of parsing it. Each line
 * is read, stripped of angle-bracketed runs of three to five digits, and joined again with the
 * platform line separator. A read failure is wrapped in a ConversionException. toBody returns
 * null.
 */
package app.net.convert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class PlainTextConverter implements Converter {


    public static String readStream(InputStream inputStream) throws IOException{
        // InputStreamReader without a charset decodes with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        String line;
        String lineSeperator = System.getProperty("line.separator");
        while ((line = reader.readLine()) != null){
            // Removes every tag of three to five digits, e.g. "<1234>hi<12>" becomes "hi<12>";
            // "<123456>" also stays.
            line = line.replaceAll("<[0-9]{3,5}>", "");
            // A separator follows every line, including the last, so input "a" then "b" comes back
            // as "a", separator, "b", separator.
            builder.append(line).append(lineSeperator);
        }

        return builder.toString();
    }



    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // Throws ConversionException when reading the body fails.
        String ret = null;
        try {
            ret = readStream(body.in());
        } catch (IOException e) {
            throw new ConversionException(e);
        }
        return ret;
    }

    @Override
    public TypedOutput toBody(Object object) {
        return null;
    }

}
