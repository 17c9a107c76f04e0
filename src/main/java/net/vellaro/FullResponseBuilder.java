/*
 * Reads a whole HTTP answer into a status code and a text body. Codes above 299 take the error
 * stream, and the body's lines are decoded as UTF-8 and joined.
 */
package net.vellaro;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class FullResponseBuilder {

    // Returns { status code, body } ; the body of an error comes from the error stream
    public static String[] getFullResponse(HttpURLConnection con) throws IOException {
        int status = con.getResponseCode();
        // Redirects (300 to 399) also read the error stream. getErrorStream can give null when
        // there is no error data, and the body then stays empty.
        InputStream stream = status > 299 ? con.getErrorStream() : con.getInputStream();
        StringBuilder content = new StringBuilder();
        if (stream != null) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String line;
                // readLine drops the line breaks, so a two-line body comes back as one run-on
                // string.
                while ((line = in.readLine()) != null)
                    content.append(line);
            }
        }
        return new String[] { String.valueOf(status), content.toString() };
    }
}
