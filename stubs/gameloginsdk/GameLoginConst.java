/*
 * Stand-in for the game QR-code login SDK (gameloginsdk; not served): the members the app calls.
 * No server is asked: answers come from the caller's input, on the main thread.
 */
package gameloginsdk;

public class GameLoginConst {
    public static final int ERR_NO_NETWORK = -2;
    public static final int ERR_NETWORK = -3;
    public static final int ERR_TIMEOUT = -4;

    /** Keeps the SDK's own (negative) codes; a server code (positive) is reported as a network error. */
    public static int filterNormalCode(int code) {
        return code > 0 ? ERR_NETWORK : code;
    }
}
