package app.web3;

/**
 * Hands back the strings that the other classes have already unpacked: hidden strings stay as they stand.
 */
public final class StringDecoder {
    public static String decode(String text) {
        return text;
    }

    public static String decodeString(String text) {
        return text;
    }
}
