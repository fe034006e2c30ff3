/*
 * Runs the READ_CONTACTS runtime permission flow for RejectRecordFragment using
 * permissions.dispatcher helpers. requestContactsPermission does one of three things. It reports a
 * grant that already exists, asks the fragment to show a rationale, or requests the permission
 * with code 9. The fragment passes its onRequestPermissionsResult back into
 * handlePermissionResult, which turns the outcome into a granted, denied or never-ask-again
 * callback. The rationale callback holds the fragment only weakly and does nothing once the
 * fragment has been collected.
 */
package com.tencent.notification;

import android.Manifest;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class ContactsPermissionHelper {

    private static final String[] contactsPermissions = new String[]{
            Manifest.permission.READ_CONTACTS
    };

    static void requestContactsPermission(RejectRecordFragment context) {
        if (PermissionUtils.hasSelfPermissions(context.getActivity(), contactsPermissions)) {
            context.onReadContactsGranted();
        } else if(context.shouldShowRequestPermissionRationale(contactsPermissions[0])) {
            context.showContactsRationale(new PermissionRationaleCallback(context));
        } else {
            // Code 9 must match the case in handlePermissionResult and the code used in proceed();
            // a result with any other code falls to the default branch and is ignored.
            context.requestPermissions(contactsPermissions, 9);
        }
    }

    static void handlePermissionResult(RejectRecordFragment context, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case 9:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    context.onReadContactsGranted();
                } else {
                    // After a denial, Android returns false here when the user chose not to be
                    // asked again, so that case gets its own callback.
                    if (!context.shouldShowRequestPermissionRationale(contactsPermissions[0])) {
                        context.onNeverAskAgain();
                    } else {
                        context.onReadContactsDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passed to the fragment's rationale dialog. proceed() makes the real request with the same
     * code 9, and cancel() reports a denial.
     */
    private static final class PermissionRationaleCallback implements PermissionRequest {

        private final WeakReference<RejectRecordFragment> fragmentRef;

        private PermissionRationaleCallback(RejectRecordFragment f) {
            this.fragmentRef = new WeakReference(f);
        }

        @Override
        public void proceed() {
            RejectRecordFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                String[] perms = ContactsPermissionHelper.contactsPermissions;
                byte requestCode = 9;
                fragment.requestPermissions(perms, requestCode);
            }
        }

        @Override
        public void cancel() {
            RejectRecordFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                fragment.onReadContactsDenied();
            }
        }
    }
}
