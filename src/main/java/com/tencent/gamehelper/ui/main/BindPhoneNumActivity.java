/*
 * Runs a phone-binding screen as a small state machine. onCreate binds the views, then reads the
 * number stored under "bind_phone_num" in GlobalPreferences and shows either the empty input form
 * or the bound number. One click listener branches on btnType, and each branch swaps the visible
 * views, relabels relatedBtn and moves btnType to the next step, so that button's meaning depends
 * on the last branch taken. CountdownRunnable and CountdownHandler share the countdown field: the
 * runnable sends message 1 and the handler decrements the field and reposts the runnable each
 * second until it reaches zero. The bind steps write the entered number back to preferences, and
 * onDestroy drops any pending ticks.
 */
package com.tencent.gamehelper.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;

import java.lang.ref.WeakReference;

public class BindPhoneNumActivity extends BaseActivity {

    /**
     * Steps for relatedBtn, read by clickListener; each branch sets the next value. The change
     * flow goes CHANGE_BOUND_PHONE, then VERIFY_PRIMARY_PHONE, then BIND_NEW_PHONE_DONE, while
     * BIND_PHONE_DONE is used for a first binding.
     */
    private enum BindPhoneBtnType{

        BIND_PHONE_DONE,//手机号绑定

        CHANGE_BOUND_PHONE,//更换绑定手机

        VERIFY_PRIMARY_PHONE,//验证原手机

        BIND_NEW_PHONE_DONE//新手机完成绑定

    }

    private TextView changeBindPhoneTip;
    /**
     * The layout's original tip text is captured once in bindViews, so the change flow can restore
     * it after the new-number step has overwritten it.
     */
    private CharSequence changeBindPhoneTipText;

    /**
     * 手机号输入编辑框
     */
    private EditText phoneEdit;
    /**
     * 验证码区域
     */
    private View verificationCodeItem;
    /**
     * 验证码输入编辑框
     */
    private EditText verificationCodeEdit;
    /**
     * 获取验证码
     */
    private TextView getVerificationCodeBtn;

    /**
     * 验证结果标记
     */
    private View verifyLabel;
    /**
     * 验证结果提示
     */
    private TextView verifyTip;

    private View boundPhoneImg;
    private TextView bindPhoneNumText;
    private TextView bindPhoneTip;
    /**
     * 关联按钮，如：完成手机绑定，验证原手机等
     */
    private TextView relatedBtn;

    private ProgressBar progressBar;

    /**
     * 绑定手机按钮类型
     */
    private BindPhoneBtnType btnType;

    /**
     * Bound number as read from or written to preferences; null or empty means unbound. Numbers
     * stored by this screen have passed the 11-character check, which the masking in the change
     * flow relies on when it reads up to index 11.
     */
    private String phoneNum;

    /**
     * Selects the success or the error branch in both bind steps; it starts true and no code in
     * this class assigns it.
     */
    private boolean verifySuccess = true;

    private CountdownHandler handler;
    private Runnable countdownRunnable;
    /**
     * Seconds left before the code button is re-enabled. It is set to 59 when a code is requested
     * or a bind step is accepted, and each handler tick lowers it by one.
     */
    private int countdown = 59;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before loadPhoneNum, because the show*State methods write to the
        // views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        bindViews();

        loadPhoneNum();

    }

    private void bindViews(){

        changeBindPhoneTip = (TextView) findViewById(R.id.change_bind_phone_tip);
        changeBindPhoneTipText = changeBindPhoneTip.getText();
        phoneEdit = (EditText) findViewById(R.id.bind_phone_num_edit);
        verificationCodeItem = findViewById(R.id.verification_code_item);
        verificationCodeEdit = (EditText) findViewById(R.id.verification_code_edit);
        getVerificationCodeBtn = (TextView) findViewById(R.id.get_verification_code_btn);
        // Both clickable views share clickListener, which tells them apart by view id.
        getVerificationCodeBtn.setOnClickListener(clickListener);

        verifyLabel = findViewById(R.id.verify_label);
        verifyTip = (TextView) findViewById(R.id.verify_tip);

        boundPhoneImg = findViewById(R.id.bound_phone_img);
        bindPhoneNumText = (TextView) findViewById(R.id.bind_phone_num_text);
        bindPhoneTip = (TextView) findViewById(R.id.bind_phone_tip);

        relatedBtn = (TextView) findViewById(R.id.phone_bind_related_btn);
        relatedBtn.setOnClickListener(clickListener);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);

    }

    private void loadPhoneNum(){

        phoneNum = GlobalPreferences.getInstance().getString("bind_phone_num");
        // A missing or empty value starts the first-binding flow; any other value shows the bound
        // number with a change button.
        if(TextUtils.isEmpty(phoneNum)){
            //未绑定手机号
            showUnboundState();
        }else{
            //显示已经绑定的手机
            showBoundState();
        }

    }

    /**
     * Returns true when the input is rejected, so callers go ahead only on false. The two checks
     * run independently: an empty phone gives both toasts, because its length 0 also fails the
     * length check. Example: phone "1380013800" (10 digits) with code "1234" shows only the length
     * toast and returns true.
     */
    private boolean checkInput() {
        boolean isError = false;

        String phone = phoneEdit.getText().toString();
        String code = verificationCodeEdit.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {

            showToastCenter("手机号或者验证码不能为空！");

            isError = true;

        }

        if(phone.length() != 11){
            showToastCenter("手机号码位数不正确！");

            isError = true;
        }

        return isError;
    }

    private void showUnboundState(){
        setTitle("绑定手机验证");
        setBoundViewsVisible(false);
        setInputVisible(true);

        getVerificationCodeBtn.setText("获取验证码");
        relatedBtn.setText("完成手机绑定");
        btnType = BindPhoneBtnType.BIND_PHONE_DONE;
    }

    /**
     * The bound number is formatted into the bind_phone_num_text string resource, and relatedBtn
     * switches to the change step.
     */
    private void showBoundState(){
        setTitle("手机号绑定");
        setInputVisible(false);
        setBoundViewsVisible(true);
        bindPhoneNumText.setText(getString(R.string.bind_phone_num_text, phoneNum));

        relatedBtn.setText("更换绑定手机");
        btnType = BindPhoneBtnType.CHANGE_BOUND_PHONE;
    }

    private void setBoundViewsVisible(boolean visible){
        if(visible){
            boundPhoneImg.setVisibility(View.VISIBLE);
            bindPhoneNumText.setVisibility(View.VISIBLE);
            bindPhoneTip.setVisibility(View.VISIBLE);
        }else{
            boundPhoneImg.setVisibility(View.GONE);
            bindPhoneNumText.setVisibility(View.GONE);
            bindPhoneTip.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the inputs also clears both fields and restores the code button to its clickable red
     * state. Callers that prefill phoneEdit must therefore do so after this call.
     */
    private void setInputVisible(boolean visible){
        if(visible){

            phoneEdit.setVisibility(View.VISIBLE);
            verificationCodeItem.setVisibility(View.VISIBLE);

            phoneEdit.setText("");
            verificationCodeEdit.setText("");

            getVerificationCodeBtn.setText("获取验证码");
            getVerificationCodeBtn.setClickable(true);
            getVerificationCodeBtn.setBackgroundResource(R.color.red);
        }else{

            phoneEdit.setVisibility(View.GONE);
            verificationCodeItem.setVisibility(View.GONE);

        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                // Each tap disables the button, so no second chain of ticks can be posted while a
                // countdown runs. The handler and runnable are created on first use and reused
                // afterwards.
                case R.id.get_verification_code_btn://获取验证码，开始倒计时

                    getVerificationCodeBtn.setClickable(false);
                    getVerificationCodeBtn.setBackgroundResource(R.color.bind_phone_tip_text_color);
                    getVerificationCodeBtn.setText("重新发送（59s）");
                    // The label already reads 59s, so the first tick, 1000 ms later, shows 58s.
                    countdown = 59;

                    if(handler == null){
                        handler = new CountdownHandler(BindPhoneNumActivity.this);
                    }
                    if(countdownRunnable == null){
                        countdownRunnable = new CountdownRunnable(BindPhoneNumActivity.this);
                    }

                    handler.postDelayed(countdownRunnable, 1000);

                    break;
                case R.id.phone_bind_related_btn:
                    switch (btnType){
                        case CHANGE_BOUND_PHONE: {
                            setTitle("更换绑定手机");
                            changeBindPhoneTip.setText(changeBindPhoneTipText);
                            changeBindPhoneTip.setVisibility(View.VISIBLE);

                            setBoundViewsVisible(false);
                            setInputVisible(true);
                            // Masks the stored number. Example: "13800138000" gives "138" + "****"
                            // + "8000" = "138****8000", where substring(7, 11) is "8000".
                            String phone = "";
                            if(!TextUtils.isEmpty(phoneNum)){
                                phone = phone + phoneNum.substring(0, 3);
                                phone = phone + "****";
                                phone = phone + phoneNum.substring(7, 11);
                            }
                            phoneEdit.setText(phone);
                            // The masked primary number is shown read-only; only the code is typed
                            // in this step.
                            phoneEdit.setEnabled(false);
                            relatedBtn.setText("验证原手机");
                            btnType = BindPhoneBtnType.VERIFY_PRIMARY_PHONE;
                            break;
                        }
                        case BIND_PHONE_DONE:
                            if(!checkInput()){

                                // Cancels pending countdown ticks before the bind result is shown.
                                countdown = 59;
                                if(handler != null){
                                    handler.removeCallbacksAndMessages(null);
                                }

                                showProgressBar();

                                // On success, the label and tip are shown and then hidden again
                                // within this call, before showBoundState replaces the form with
                                // the bound view.
                                if(verifySuccess){
                                    verifyLabel.setVisibility(View.VISIBLE);
                                    verifyLabel.setBackgroundResource(R.drawable.verify_right_label);
                                    verifyTip.setVisibility(View.VISIBLE);
                                    verifyTip.setText("验证成功！");

                                    String phone = phoneEdit.getText().toString();
                                    // The raw edit text is stored; it passed checkInput's
                                    // 11-character rule.
                                    GlobalPreferences.getInstance().putString("bind_phone_num", phone);
                                    phoneNum = phone;

                                    verifyLabel.setVisibility(View.GONE);
                                    verifyTip.setVisibility(View.GONE);

                                    hideProgressBar();

                                    showBoundState();
                                }else{
                                    verifyLabel.setVisibility(View.VISIBLE);
                                    verifyLabel.setBackgroundResource(R.drawable.verify_wrong_label);
                                    verifyTip.setVisibility(View.VISIBLE);
                                    verifyTip.setText("验证错误！");
                                }

                            }
                            break;
                        case VERIFY_PRIMARY_PHONE:
                            // This step only checks that some code was typed; the code's value is
                            // not compared here.
                            if(TextUtils.isEmpty(verificationCodeEdit.getText().toString())){
                                showToastCenter("验证码不能为空");
                            }else{

                                countdown = 59;
                                if(handler != null){
                                    handler.removeCallbacksAndMessages(null);
                                }

                                setTitle("新手机号码验证");
                                // Clears the masked primary number and the code and re-enables the
                                // code button, ready for the new number.
                                setInputVisible(true);
                                changeBindPhoneTip.setText("请输入要更换的新手机号码。");
                                phoneEdit.setEnabled(true);
                                phoneEdit.setHint("请输入要更换的新手机号码");

                                relatedBtn.setText("完成绑定");
                                btnType = BindPhoneBtnType.BIND_NEW_PHONE_DONE;
                            }
                            break;
                        case BIND_NEW_PHONE_DONE:
                            // Same flow as BIND_PHONE_DONE, except that on success the change tip
                            // is then made INVISIBLE so it keeps its layout space.
                            if(!checkInput()){

                                countdown = 59;
                                if(handler != null){
                                    handler.removeCallbacksAndMessages(null);
                                }

                                showProgressBar();

                                if(verifySuccess){
                                    verifyLabel.setVisibility(View.VISIBLE);
                                    verifyLabel.setBackgroundResource(R.drawable.verify_right_label);
                                    verifyTip.setVisibility(View.VISIBLE);
                                    verifyTip.setText("验证成功！");

                                    String phone = phoneEdit.getText().toString();
                                    GlobalPreferences.getInstance().putString("bind_phone_num", phone);
                                    phoneNum = phone;

                                    verifyLabel.setVisibility(View.GONE);
                                    verifyTip.setVisibility(View.GONE);

                                    hideProgressBar();

                                    showBoundState();
                                    changeBindPhoneTip.setVisibility(View.INVISIBLE);
                                }else{
                                    verifyLabel.setVisibility(View.VISIBLE);
                                    verifyLabel.setBackgroundResource(R.drawable.verify_wrong_label);
                                    verifyTip.setVisibility(View.VISIBLE);
                                    verifyTip.setText("验证错误！");
                                }


                            }
                            break;
                    }
                    break;
            }

        }
    };

    private void showProgressBar(){
        // Hiding first makes a repeated show a plain reset to visible.
        hideProgressBar();
        progressBar.setVisibility(View.VISIBLE);
    }
    private void hideProgressBar(){
        // isShown is true only when the bar and all its ancestors are visible, so the bar is
        // hidden only while it is actually on screen.
        if(progressBar != null && progressBar.isShown()){
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the activity weakly so a pending post does not keep it alive. Each run only sends
     * message 1 to the activity's handler, where the tick logic lives.
     */
    static class CountdownRunnable implements Runnable{

        private WeakReference<BindPhoneNumActivity> activityRef;

        public CountdownRunnable(BindPhoneNumActivity countdownHandler) {
            this.activityRef = new WeakReference<BindPhoneNumActivity>(countdownHandler);
        }

        @Override
        public void run() {
            BindPhoneNumActivity activity = activityRef.get();
            if(activity != null){
                activity.handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Counts down on message 1. Example: after a request countdown is 59; the first tick makes it
     * 58, sets the label to "重新发送（58s）" and reposts the runnable; the 59th tick reaches 0 and
     * restores the button.
     */
    private static class CountdownHandler extends Handler{

        private WeakReference<BindPhoneNumActivity> activityRef;

        public CountdownHandler(BindPhoneNumActivity activity) {
            this.activityRef = new WeakReference<BindPhoneNumActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            BindPhoneNumActivity activity = activityRef.get();

            switch (msg.what){
                case 1:

                    // Ticks are ignored once the activity has been collected or the countdown is
                    // already 0.
                    if(activity != null && activity.countdown > 0){

                        --activity.countdown;

                        if(activity.countdown == 0){

                            activity.getVerificationCodeBtn.setText("获取验证码");
                            activity.getVerificationCodeBtn.setClickable(true);
                            activity.getVerificationCodeBtn.setBackgroundResource(R.color.red);

                            // Nothing is reposted at zero, so the chain ends here; countdown stays
                            // 0 until the next code request or a bind step resets it.
                            activity.handler.removeCallbacks(activity.countdownRunnable);

                        }else{
                            activity.getVerificationCodeBtn.setText("重新发送（" + activity.countdown + "s）");

                            // Reposting the same runnable each second keeps the chain going, one
                            // message per step.
                            activity.handler.postDelayed(activity.countdownRunnable, 1000);
                        }

                    }
                    break;
            }

        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if(handler != null){
            // Removes the pending runnable and any queued message 1, so no tick reaches the views
            // of a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }

    }

}
