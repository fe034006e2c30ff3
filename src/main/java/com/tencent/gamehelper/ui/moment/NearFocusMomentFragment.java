/*
 * Shows a nearby moments feed that needs both the fine location permission and a shared location
 * on the user's own contact. onViewCreated finds the list, and checkLocationPermission swaps in a
 * hint view when either is missing. The hint button opens a dialog whose confirm button asks for
 * the permission. Once it is granted, requestLocation reads the position and uploads it with
 * AddLocationNetScene. On success it marks the contact as located, stores it, then builds the list
 * with header, adapter and refresh layout.
 */
package com.tencent.gamehelper.ui.moment;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.netscene.AddLocationNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.AppContactStorage;
import com.tencent.gamehelper.ui.moment.feed.FeedPageListView;
import com.tencent.gamehelper.ui.moment.header.HeaderViewFactory;
import com.tencent.gamehelper.utils.LocationHelper;
import com.tencent.gamehelper.view.CustomDialogFragment;

import org.json.JSONObject;

import permissions.dispatcher.PermissionUtils;

public class NearFocusMomentFragment extends FocusMomentFragment implements View.OnClickListener {
    /**
     * Inflated from a ViewStub the first time the hint is needed and null until then.
     */
    protected View noPermissionView;

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Bound here because both checkLocationPermission and showNearbyList use it.
        this.feedListView = (FeedPageListView) getView().findViewById(R.id.moment_listview);
        checkLocationPermission();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nearby_btn:
                showPermissionDialog();
                return;
            default:
                return;
        }
    }

    private void showNearbyList() {
        this.feedListView.setVisibility(View.VISIBLE);
        if (this.noPermissionView != null) {
            this.noPermissionView.setVisibility(View.GONE);
        }
        this.feedListView.setActivity(getActivity());
        this.headerView = new HeaderViewFactory(getActivity());
        // The header is built from dataSource with type 0 before the adapter is set.
        this.feedListView.addHeaderView(this.headerView.createHeader(0, this.dataSource));
        this.feedAdapter = createAdapter(this.feedTagType);
        this.feedListView.setFeedAdapter(this.feedAdapter);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        this.feedListView.setRefreshLayout(swipeRefreshLayout);
    }

    // Shows the permission hint when location is not shared or not permitted.
    private void checkLocationPermission() {
        AppContact mySelfContact = AppContactManager.getInstance().getMySelfContact();
        // A null contact with the permission granted shows the list. For example, f_location 1
        // with the permission shows the list, while f_location 0, or a missing permission, shows
        // the hint.
        if ((mySelfContact != null && mySelfContact.f_location == 0) || !PermissionUtils.hasSelfPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            // The stub is inflated only once; later calls reuse the view.
            if (this.noPermissionView == null) {
                this.noPermissionView = ((ViewStub) getView().findViewById(R.id.nearby_no_permission)).inflate();
            }
            ((TextView) this.noPermissionView.findViewById(R.id.nearby_text)).setText(getResources().getString(R.string.moment_nearby_tips));
            this.noPermissionView.findViewById(R.id.nearby_btn).setOnClickListener(this);
            this.noPermissionView.setVisibility(View.VISIBLE);
            this.feedListView.setVisibility(View.GONE);
            return;
        }
        this.feedListView.setVisibility(View.VISIBLE);
        if (this.noPermissionView != null) {
            this.noPermissionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLocationGranted() {
        // The fetch runs only after the permission is granted; the denied and never-ask paths only
        // clear the progress dialog.
        requestLocation();
    }

    @Override
    public void onLocationDenied() {
        super.onLocationDenied();
        hideProgressDialog();
    }

    @Override
    public void onLocationNeverAskResult() {
        super.onLocationNeverAskResult();
        hideProgressDialog();
    }

    private void showPermissionDialog() {
        final CustomDialogFragment customDialogFragment = new CustomDialogFragment();
        customDialogFragment.setTitle("提示");
        customDialogFragment.setFunctionTip(getString(R.string.moment_nearby_dialog_tips));
        customDialogFragment.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogFragment.dismiss();
                NearFocusMomentFragment.this.requestLocationPermission();
            }
        });
        customDialogFragment.show(getFragmentManager(), "nearby_permission_dialog");
    }

    private void requestLocation() {
        if (getActivity() != null) {
            // Skipped when detached; the dialog shown here is closed when the network call ends or
            // when reading the location fails.
            showProgressDialog("正在获取...");
            new LocationHelper(getActivity()).requestLocation(new LocationHelper.LocationCallback() {
                @Override
                public void onSuccess(double latitude, double longitude) {
                    AddLocationNetScene addLocationNetScene = new AddLocationNetScene(latitude, longitude);
                    addLocationNetScene.setListener(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object extra) {
                            NearFocusMomentFragment.this.hideProgressDialog();
                            // Success needs both the error type and the code to be 0; otherwise
                            // the server message is shown as a toast, and the concatenation turns
                            // a null message into the text null.
                            if (errType == 0 && errCode == 0) {
                                AppContact mySelfContact = AppContactManager.getInstance().getMySelfContact();
                                if (mySelfContact != null) {
                                    // Marks the contact as sharing location and stores it, so the
                                    // next checkLocationPermission passes the f_location test.
                                    mySelfContact.f_location = 1;
                                    AppContactStorage.getInstance().addOrUpdate(mySelfContact);
                                }
                                if (NearFocusMomentFragment.this.getActivity() != null) {
                                    // showNearbyList touches views, so it is posted to the UI
                                    // thread, and skipped if the fragment detached before the
                                    // response arrived.
                                    NearFocusMomentFragment.this.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            NearFocusMomentFragment.this.showNearbyList();
                                        }
                                    });
                                    return;
                                }
                                return;
                            }
                            NearFocusMomentFragment.this.showToast(errMsg + "");
                        }
                    });
                    SceneCenter.getInstance().send(addLocationNetScene);
                }

                @Override
                public void onFailure() {
                    NearFocusMomentFragment.this.hideProgressDialog();
                }
            });
        }
    }
}
