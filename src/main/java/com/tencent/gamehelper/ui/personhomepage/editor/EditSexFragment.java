/*
 * Lets the user pick male (1) or female (2), starting from the sex passed on the activity's
 * intent. On save, an unchanged choice just closes the activity. A changed one looks up the user's
 * cached contact by userId and opens a confirmation dialog, given the new sex and the contact's
 * f_sexTimes count. Confirming sends the update, with the existing nickname, only while that count
 * is above zero, and the activity closes once the server reports success.
 */
package com.tencent.gamehelper.ui.personhomepage.editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.UpdateUserInfoScene;
import com.tencent.gamehelper.ui.personhomepage.DialogConfirmSex;
import com.tencent.gamehelper.utils.StringUtils;

import org.json.JSONObject;

public class EditSexFragment extends BaseEditFragment implements View.OnClickListener {
    private String nickname, userId;
    /**
     * originalSex is what save compares against; selectedSex follows the user's taps and starts
     * equal to it.
     */
    private int originalSex, selectedSex;

    public EditSexFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_private_edit_sex, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getActivity().getIntent();
        nickname = intent.getStringExtra("nickname");
        originalSex = intent.getIntExtra("sex", 0);
        userId = intent.getStringExtra("userId");
        selectedSex = originalSex;

        // The two rows are looked up through the activity, while their check marks are looked up
        // in this fragment's view.
        getActivity().findViewById(R.id.male_item).setOnClickListener(this);
        getActivity().findViewById(R.id.female_item).setOnClickListener(this);
        // 1 为男，2 为女
        switch (selectedSex) {
            // A sex other than 1 or 2, such as the default 0, matches neither case, so neither
            // mark is made visible here.
            case 1:
                getView().findViewById(R.id.male_selected).setVisibility(View.VISIBLE);
                break;
            case 2:
                getView().findViewById(R.id.female_selected).setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void save() {
        if (selectedSex != originalSex) {
            // StringUtils.parseLong converts the userId extra. If no contact is cached for it,
            // save does nothing and the page stays open.
            final AppContact contact = AppContactManager.getInstance().getAppContact(StringUtils.parseLong(userId));
            if (contact != null) {
                DialogConfirmSex dialog = new DialogConfirmSex();
                dialog.setData(selectedSex, contact.f_sexTimes,
                        new DialogConfirmSex.ConfirmCallback() {
                            @Override
                            public void onConfirm(DialogFragment dialog) {
                                // The dialog also receives f_sexTimes, but the check is repeated
                                // here. Confirming with a count of zero sends nothing and leaves
                                // the page open.
                                if (contact.f_sexTimes > 0) {
                                    UpdateUserInfoScene scene = new UpdateUserInfoScene(selectedSex, nickname);
                                    scene.setListener(new OnNetEndListener() {
                                        @Override
                                        public void onNetEnd(int errorType, int errorCode, final String errorMsg, final JSONObject responseJSON, final Object userData) {
                                            // Success requires both codes to be 0. The activity is
                                            // checked before posting to the UI thread, since the
                                            // reply can come after the page is gone.
                                            if (errorCode == 0 && errorType == 0 && getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Closes the page only after a successful update.
                                                        getActivity().finish();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                    // The listener fires when the request completes; the dialog
                                    // itself is handed to DialogConfirmSex via its callback
                                    // argument.
                                    SceneCenter.getInstance().send(scene);
                                }
                            }

                            @Override
                            public void onCancel(DialogFragment dialog) {

                            }
                        });
                // Cancelling the dialog keeps the current selection and leaves the page open, so
                // the user can pick again or save again.
                dialog.show(getActivity().getSupportFragmentManager(), "sex_confirm");
            }
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.male_item:
                getView().findViewById(R.id.male_selected).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.female_selected).setVisibility(View.GONE);
                // Only the local selection changes here; nothing is sent until save.
                selectedSex = 1;
                break;
            case R.id.female_item:
                getView().findViewById(R.id.male_selected).setVisibility(View.GONE);
                getView().findViewById(R.id.female_selected).setVisibility(View.VISIBLE);
                selectedSex = 2;
                break;
        }
    }
}
