package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The camera permission the dialog asks for comes back to the fragment's onCameraGranted. */
@RunWith(RobolectricTestRunner.class)
public class SelectPictureDialogTest {

    public static class PhotoFragment extends BaseFragment {
        int granted;

        @Override
        public void onCameraGranted() {
            granted++;
        }
    }

    @Test
    public void grantedCameraReachesFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoFragment fragment = new PhotoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "photo").commitNow();

        SelectPictureDialog dialog = new SelectPictureDialog(activity);
        dialog.bindFragment(true, fragment, 3);
        dialog.show();
        View root = dialog.findViewById(android.R.id.content);
        ViewGroup items = (ViewGroup) ((ViewGroup) root).getChildAt(0);
        items.getChildAt(0).performClick(); // "拍照"

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(fragment.granted == 1);
    }
}
