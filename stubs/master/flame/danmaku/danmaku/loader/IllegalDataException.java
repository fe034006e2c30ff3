/*
 * Stand-in for DanmakuFlameMaster (bilibili danmaku library, not served): the members the app
 * calls, working simply.
 */
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(String message) {
        super(message);
    }

    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
