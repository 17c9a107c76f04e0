/*
 * Builds a form-encoded query string from a map, with every key and value encoded as UTF-8. For
 * example, a space becomes + and é becomes %C3%A9.
 */
package net.vellaro;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ParameterStringBuilder {

    // Turns the parameters into a query string : k1=v1&k2=v2
    public static String getParamsString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The & goes before every pair except the first, so an empty map gives an empty
            // string. Pairs follow the map's iteration order.
            if (result.length() > 0)
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
