/*
 * Stand-in for the game QR-code login SDK (gameloginsdk; not served): the members the app calls.
 * No server is asked: answers come from the caller's input, on the main thread.
 */
package gameloginsdk;

public interface IGameLoginCallback {
    void onRespCallback(int errCode, int retCode, int funcID, Object data);

    void onPush(int funcID, Object data);
}
