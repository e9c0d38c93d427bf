/*
 * Stand-in (not the original library): the checked error of the small hex codec in this folder,
 * thrown on text that is not hex.
 */
package codec;

public class DecodeException extends Exception {
    public DecodeException(String message) {
        super(message);
    }
}
