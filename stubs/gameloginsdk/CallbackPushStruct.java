/*
 * Stand-in for the game QR-code login SDK (gameloginsdk; not served): the members the app calls.
 * No server is asked: answers come from the caller's input, on the main thread.
 */
package gameloginsdk;

/** Push sent when the game has taken the login: where and how long the user has to confirm. */
public class CallbackPushStruct {
    public String world;
    public String gameName;
    public int expirtTime;
}
