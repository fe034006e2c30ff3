/*
 * Offers per-session actions in a small popup above an anchor: pin or unpin, delete, and a remark
 * item for private sessions. Pinning writes a pin time to the session and saves it. Delete removes
 * the session's messages and then the session itself, and passes the session to callback when one
 * is set. Remark opens the remark screen; for session types 0 and 8 it first fetches the contact
 * if it is not cached. Every action dismisses the popup and nulls context. A progress dialog is
 * shown and hidden around the contact fetch through the PushManager handler.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.ContactInfoRequest;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.personhomepage.RemarkActivity;
import com.tencent.gamehelper.utils.Callback;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.TGTProgressDialog;
import com.tencent.gamehelper.view.TGTToast;

import org.json.JSONObject;

public class SessionActionPopup {
    private Session session;
    private Context context;
    private PopupWindow popupWindow;
    /**
     * Called with the session after a delete, when it is not null.
     */
    private Callback callback;
    /**
     * Written and cancelled only inside Runnables posted to the PushManager handler.
     */
    private TGTProgressDialog progressDialog;

    /**
     * The last PopupWindow argument makes the popup focusable, so it takes focus while shown.
     */
    public SessionActionPopup(Context context, final Session session) {
        this.context = context;
        this.session = session;
        View popView = LayoutInflater.from(this.context).inflate(R.layout.chat_action_layout, null);
        // The shared layout has five slots. Only slots 1–3 are used here, and slot 2 is hidden in
        // initDeleteAndRemarkItems unless the session is private.
        popView.findViewById(R.id.divider3).setVisibility(View.GONE);
        popView.findViewById(R.id.funtion4).setVisibility(View.GONE);
        popView.findViewById(R.id.divider4).setVisibility(View.GONE);
        popView.findViewById(R.id.funtion5).setVisibility(View.GONE);
        // funtion3 is the rightmost visible item, so it gets the right-end background and 7dp
        // padding on every side.
        popView.findViewById(R.id.funtion3).setBackgroundResource(R.drawable.chat_action_right_selector);
        int dp = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 7);
        popView.findViewById(R.id.funtion3).setPadding(dp, dp, dp, dp);

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A transparent background is set so outside touches dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));

        TextView funtion1 = (TextView) popView.findViewById(R.id.funtion1);
        // A positive f_pushTopTime means the session is pinned. The label is chosen once here and
        // is not updated afterwards.
        if (session.f_pushTopTime > 0) {
            funtion1.setText(this.context.getResources().getString(R.string.session_remove_top));
        } else {
            funtion1.setText(this.context.getResources().getString(R.string.session_make_top));
        }
        funtion1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session != null) {
                    if (session.f_pushTopTime > 0) {
                        session.f_pushTopTime = 0;
                    } else {
                        // The pin time is stored in epoch seconds by integer division; for
                        // example, 5999 ms becomes 5.
                        session.f_pushTopTime = System.currentTimeMillis() / 1000;
                    }
                    SessionStorage.getInstance().update(session);
                    popupWindow.dismiss();
                    // Dropped once the action completes, so the popup no longer holds the context.
                    SessionActionPopup.this.context = null;
                }
            }
        });

        // This has to run after the popupWindow is created, because the click handlers in initDeleteAndRemarkItems
        // close it.
        initDeleteAndRemarkItems(session, popupWindow, popView);
    }

    private void initDeleteAndRemarkItems(final Session session, final PopupWindow popupWindow, View popView) {
        // The remark slot and its divider start hidden and are shown again further down only for
        // private sessions.
        popView.findViewById(R.id.funtion2).setVisibility(View.GONE);
        popView.findViewById(R.id.divider2).setVisibility(View.GONE);

        // 文件夹不提供[删除]
        if (SessionMgr.getInstance().isFolder(session.f_sessionType)) {
            // Only the pin item remains, so the arrow and the divider are hidden and the item
            // takes the single-item background.
            popView.findViewById(R.id.triangle).setVisibility(View.GONE);
            popView.findViewById(R.id.divider1).setVisibility(View.GONE);
            popView.findViewById(R.id.funtion3).setVisibility(View.GONE);
            popView.findViewById(R.id.funtion1).setBackgroundResource(R.drawable.chat_action_single);
            return;
        }

        // The variable named funtion2 holds the funtion3 view, which serves as delete. The
        // variable funtion3 further down holds the funtion2 view, which serves as remark.
        TextView funtion2 = (TextView) popView.findViewById(R.id.funtion3);
        funtion2.setText(context.getString(R.string.chat_delete));
        funtion2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session != null) {
                    // Messages are deleted first, then the session record, and only then does the
                    // callback see the session.
                    MsgStorage.getInstance().delMsgBySession(session);
                    SessionStorage.getInstance().del(session);
                    if (callback != null) {
                        callback.callback(session);
                    }
                    popupWindow.dismiss();
                    context = null;
                }
            }
        });

        // Sessions that are not private get only pin and delete.
        if (!SessionMgr.getInstance().isPrivateSession(session)) {
            return;
        }

        TextView funtion3 = (TextView) popView.findViewById(R.id.funtion2);
        popView.findViewById(R.id.divider2).setVisibility(View.VISIBLE);
        popView.findViewById(R.id.funtion2).setVisibility(View.VISIBLE);
        funtion3.setText("备注");

        funtion3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 0 and 8 open the remark by contact, which needs the contact's f_userId.
                // Types 1 and 9 open it by role id alone. Any other type just closes the popup.
                if (session.f_sessionType == 0 || session.f_sessionType == 8) {
                    Contact contact = ContactManager.getInstance().getContact(session.f_roleId);
                    if (contact == null) {
                        // context is cleared when the popup closes, keep it for the response
                        final Context remarkContext = context;
                        showProgress(context, "操作中...");
                        // The response handler reads the contact back from ContactManager rather
                        // than from responseObject. If the contact is still absent, nothing is
                        // opened.
                        ContactInfoRequest request = new ContactInfoRequest(session.f_roleId);
                        request.setListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(int flag, int errorCode, String errorMsg, JSONObject responseObject, Object userData) {
                                hideProgress();
                                if (flag == 0 && errorCode == 0) {
                                    Contact contact = ContactManager.getInstance().getContact(session.f_roleId);
                                    if (contact != null) {
                                        RemarkActivity.openRemark(remarkContext, contact.f_userId, session.f_roleId);
                                    }
                                } else {
                                    // On failure the error message from the response is shown as a
                                    // toast.
                                    TGTToast.showToast(remarkContext, errorMsg, Toast.LENGTH_SHORT);
                                }
                            }
                        });
                        SceneCenter.getInstance().send(request);
                    } else {
                        RemarkActivity.openRemark(context, contact.f_userId, session.f_roleId);
                    }
                } else if (session.f_sessionType == 1 || session.f_sessionType == 9) {
                    RemarkActivity.openRemarkForUser(context, session.f_roleId);
                }
                // Dismissed right after the request is sent, so any response arrives after the
                // popup is gone.
                popupWindow.dismiss();
                context = null;
            }
        });
    }

    /**
     * Posted to the PushManager handler so it can be called from any thread. A dialog that is
     * still showing is cancelled before a new one replaces it. Exceptions are printed and dropped.
     */
    private void showProgress(final Context context, final String content) {
        PushManager.getInstance().getHandler().post(new Runnable() {
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    progressDialog = TGTProgressDialog.showDialog(context, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Also posted to the same handler, so it runs after any showProgress that was posted earlier.
     */
    private void hideProgress() {
        PushManager.getInstance().getHandler().post(new Runnable() {
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Measures the content without constraints to learn its size before display, then offsets the
     * popup so it sits centred above the anchor. Example: an anchor of 300x100 and a popup of
     * 200x80 give x = (300-200)/2 = 50 and y = -100-80 = -180, which moves the popup from below
     * the anchor to just above it.
     */
    public void showAtAnchor(View anchorView) {
        View popView = popupWindow.getContentView();
        popView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popupWindow.showAsDropDown(anchorView, (anchorView.getWidth()-popView.getMeasuredWidth())/2, 0-anchorView.getHeight()-popView.getMeasuredHeight());
    }
}
