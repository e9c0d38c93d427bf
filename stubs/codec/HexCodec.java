/*
 * Replacement (not the original library): a small working hex codec, bytes to lower-case hex text
 * and back, with only the members StringCipher calls.
 */
package codec;

public class HexCodec {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encode(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    public static byte[] decode(String hex) throws DecodeException {
        if (hex.length() % 2 != 0) {
            throw new DecodeException("Odd number of hex digits");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) ((digit(hex.charAt(2 * i)) << 4) | digit(hex.charAt(2 * i + 1)));
        }
        return out;
    }

    private static int digit(char c) throws DecodeException {
        int value = Character.digit(c, 16);
        if (value < 0) {
            throw new DecodeException("Not a hex digit: " + c);
        }
        return value;
    }
}
