package velsatia.repost.downloderforinsagram.utils;

public class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null and for "". A string of spaces is not empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
