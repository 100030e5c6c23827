/*
 * Shared singleton that accepts a number when StatusCodes.fromNumber maps it to a non-zero value.
 */
package app.wire;

public final class SupportedChecker implements NumberVerifier {

    public static final NumberVerifier INSTANCE;

    @Override
    public final boolean isSupported(int n) {
        return StatusCodes.fromNumber(n) != 0;
    }

    static {
        INSTANCE = new SupportedChecker();
    }
}
