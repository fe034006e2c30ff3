/*
 * Shows a full-width dialog pinned to the top of the screen that asks the user to confirm sharing
 * a battle result. It reports exactly one answer to the ConfirmListener. The confirm button
 * reports true and the cancel button reports false. Any other dismissal reports false through
 * onDismiss. notifyResult clears the listener after its first call, so the dismiss that follows a
 * button press reports nothing more.
 */
package com.tencent.gamehelper.ui.personhomepage.view.smobaview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.gamehelper.codol.R;

public class SmobaBattleShareConfirmDialog extends Dialog implements DialogInterface.OnDismissListener {

  public interface ConfirmListener {
    void onResult(boolean result);
  }

  private ConfirmListener listener = null;

  public SmobaBattleShareConfirmDialog(Activity ctx) {
    super(ctx, R.style.smoba_dialog);
    setContentView(R.layout.smoba_battle_share_top);
    initViews();

    // Translucent status and navigation bars are requested only on API 19 and above, and any
    // exception from the window is ignored.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      try {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      }catch (Exception e){}
    }
  }

  /**
   * Setting a listener after a result has been delivered arms the dialog again, because
   * notifyResult clears the field.
   */
  public void setListener(ConfirmListener listener) {
    this.listener = listener;
  }

  private void initViews(){
    findViewById(R.id.btn_share_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The result is reported before dismiss. dismiss then triggers onDismiss, which finds the
        // listener already null, so false is not sent a second time.
        notifyResult(false);
        dismiss();
      }
    });

    findViewById(R.id.btn_share_confirm).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        notifyResult(true);
        dismiss();
      }
    });
    setOnDismissListener(this);

    // 弹框上移
    Window window = getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    // TOP gravity, together with the MATCH_PARENT width above, places the dialog across the top
    // edge instead of in the centre.
    window.setGravity(Gravity.NO_GRAVITY | Gravity.TOP);
    window.setAttributes(layoutParams);

    // A tap outside the dialog does not close it; only the buttons, or a dismiss from elsewhere
    // such as back, which still reports false, end it.
    setCanceledOnTouchOutside(false);
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    notifyResult(false);
  }

  private void notifyResult(boolean result) {
    if (listener != null) {
      listener.onResult(result);
    }
    // The listener is cleared after every call, whether or not it was set, so each listener gets
    // at most one result.
    listener = null;
  }
}
