package com.tencent.gamehelper.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;

import java.io.File;

/**
 * Bottom sheet to pick a picture for a fragment: take a photo (after the camera permission is
 * granted) or choose one from the gallery, or cancel. Results come back to the fragment's
 * onActivityResult with request code 1000 + 2 * (type - 3) + 1 for a photo (taken into
 * getCaptureFile()) and one more for a gallery pick: type 3 gives 1001 / 1002, type 4 1003 / 1004.
 */
public class SelectPictureDialog extends Dialog {
    public static final int REQUEST_CAMERA_PERMISSION = 20; // BaseFragment.REQUEST_CAMERA, answered by onCameraGranted

    private Fragment fragment;
    private int type;
    private boolean cameraEnabled = true;
    private File captureFile;
    private final TextView cameraItem;

    public SelectPictureDialog(Context context) {
        super(context, R.style.transprarent_dialog);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        cameraItem = addItem(root, "拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        addItem(root, "从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
            }
        });
        addItem(root, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setContentView(root);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }

    private TextView addItem(LinearLayout root, String text, View.OnClickListener listener) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(Color.BLACK);
        item.setOnClickListener(listener);
        int height = (int) (50 * getContext().getResources().getDisplayMetrics().density);
        root.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        return item;
    }

    /**
     * The fragment that starts the camera or gallery and gets the result; type sets the request
     * codes (see the class comment); cameraEnabled false hides the photo entry.
     */
    public void bindFragment(boolean cameraEnabled, Fragment fragment, int type) {
        this.cameraEnabled = cameraEnabled;
        this.fragment = fragment;
        this.type = type;
        cameraItem.setVisibility(cameraEnabled ? View.VISIBLE : View.GONE);
    }

    public int getCaptureRequestCode() {
        return 1000 + 2 * (type - 3) + 1;
    }

    public int getPickRequestCode() {
        return getCaptureRequestCode() + 1;
    }

    /** Where the last photo is written; null before a photo was asked for. */
    public File getCaptureFile() {
        return captureFile;
    }

    private void takePhoto() {
        if (fragment == null || !cameraEnabled) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    /** The fragment calls this once the camera permission is granted; the photo is taken then. */
    public void onPermissionGranted() {
        startCamera();
    }

    private void startCamera() {
        if (fragment == null) {
            return;
        }
        File dir = getContext().getExternalCacheDir();
        if (dir == null) {
            dir = getContext().getCacheDir();
        }
        captureFile = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        fragment.startActivityForResult(intent, getCaptureRequestCode());
        dismiss();
    }

    private void pickFromGallery() {
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, getPickRequestCode());
        dismiss();
    }
}
