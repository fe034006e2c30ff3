/*
 * Stand-in for the game QR-code login SDK (gameloginsdk; not served): the members the app calls.
 * No server is asked: answers come from the caller's input, on the main thread.
 */
package gameloginsdk;

/** Answer to sendGetFlowType: 1 = the game waits for a push and an offline confirmation, 2 = confirm only. */
public class CallbackAppidTypeStruct {
    public int appidType;
}
