/*
 * Stand-in for the QQ sign-in SDK (wtlogin, oicq.wlogin_sdk; not served): the members the app
 * calls. Sign-in is not rebuilt: accounts the user accepted are kept on the device, no real key
 * is made.
 */
package oicq.wlogin_sdk.tools;

/** Error shown to the user when a sign-in call fails. */
public class ErrMsg {
    private int type;
    private String title;
    private String message;
    private String otherinfo;

    public ErrMsg() {
        this(0, "", "", "");
    }

    public ErrMsg(int type, String title, String message, String otherinfo) {
        this.type = type;
        this.title = title;
        this.message = message;
        this.otherinfo = otherinfo;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getOtherinfo() {
        return otherinfo;
    }

    @Override
    public String toString() {
        return "ErrMsg{type=" + type + ", title=" + title + ", message=" + message + "}";
    }
}
