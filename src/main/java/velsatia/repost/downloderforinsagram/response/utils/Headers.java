package velsatia.repost.downloderforinsagram.response.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the alternating name/value arrays that DataManager.setHeaders expects.
 */
public class Headers {

    private Headers() {
    }

    /**
     * The fixed request headers this client sends with every API call.
     */
    public static final class Client {

        private static final String[] DEFAULTS = {
                "User-Agent", "Mozilla/5.0 (Linux; Android) Mobile",
                "Accept", "*/*",
                "Accept-Language", "en-US",
        };

        private Client() {
        }

        /**
         * Returns the client headers followed by the given pair, e.g. {"User-Agent", "...", ...,
         * "Cookie", "a=b"}. bare = true leaves out the client headers and returns only the pair.
         */
        public static String[] add(boolean bare, String name, String value) {
            List<String> headers = new ArrayList<String>();
            if (!bare) {
                for (String s : DEFAULTS) {
                    headers.add(s);
                }
            }
            headers.add(name);
            headers.add(value);
            return headers.toArray(new String[headers.size()]);
        }
    }
}
