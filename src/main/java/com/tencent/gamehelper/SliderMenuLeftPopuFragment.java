package com.tencent.gamehelper;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.main.SlideMenuFirstFragment;

/**
 * The side menu that slides out from the left over any screen, holding the app's side menu;
 * tapping the dimmed rest of the screen closes it.
 */
public class SliderMenuLeftPopuFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.slider_menu_left_popu, container, false);
        root.findViewById(R.id.slider_menu_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithBackground();
            }
        });
        if (getChildFragmentManager().findFragmentById(R.id.slider_menu_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.slider_menu_container, new SlideMenuFirstFragment())
                    .commitAllowingStateLoss();
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.START);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    /**
     * Closes the menu and the dimmed background with it; nothing happens when it is not shown.
     */
    public void dismissWithBackground() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
