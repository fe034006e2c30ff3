/*
 * Shows one achievement image for the current role and makes it clickable. Creating the view,
 * refreshing content, switching role and reloading all go through requestAchieve, which sends a
 * DnfRoleHonorScene. Its callback moves to the main thread and drops replies from any scene but
 * the latest. On success it loads the returned picture and wires the click to the returned URL.
 */
package com.tencent.gamehelper.ui.personhomepage.view.dnfview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.DnfRoleHonorScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.RoleCardUtils;

import org.json.JSONObject;

public class DNFSimpleAchieveChileFragment extends DNFBaseChileFragment {
    private static final String TAG = "dnfhome|" + DNFSimpleAchieveChileFragment.class.getSimpleName();

    private ImageView achieveImage;

    // The most recently sent scene. Responses from any other scene are dropped.
    private Object latestScene;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dnf_simple_achieve, container, false);
        // The image view must be found before requestAchieve runs, because the response handler
        // writes into it.
        achieveImage = (ImageView)view.findViewById(R.id.iv_simple_achieve);
        requestAchieve();
        return view;
    }

    @Override
    public void onContentRefresh() {
        requestAchieve();
    }

    @Override
    public void onRoleChanged() {
        requestAchieve();
    }

    @Override
    public void reloadData() {
        requestAchieve();
    }

    private void requestAchieve() {
        // Without a role id no request is sent, and the image keeps whatever it showed before.
        if (roleId == 0) {
            TLog.e(TAG, "role id = 0");
            return;
        }
        DnfRoleHonorScene netscene = new DnfRoleHonorScene(roleId);
        latestScene = netscene;
        // The scene is its own user data, so the callback gets it back and can compare it with
        // latestScene.
        netscene.setUserData(netscene);
        netscene.setListener(netCallback);
        TLog.d(TAG, "DNFGetSimpleAchieveScene begin request, roleid=" + roleId);
        SceneCenter.getInstance().send(netscene);
    }

    OnNetEndListener netCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int errCode, final int subCode, final String errMsg, final JSONObject json, Object userData) {
            // Checked on the thread that delivers the response, before posting, so a reply
            // arriving after the fragment is gone does nothing.
            if (DNFSimpleAchieveChileFragment.this.isDestroyedOrFinishing()) {
                return;
            }
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The comparison runs inside the posted task, so a request started before the
                    // task runs makes this reply stale.
                    if (userData != latestScene) {
                        return;
                    }
                    // Any non-zero error or sub code shows the server message and leaves the image
                    // unchanged.
                    if (errCode != 0 || subCode != 0) {
                        showToast(errMsg);
                        return;
                    }

                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        TLog.w(TAG, "DNFGetSimpleAchieveScene rsp, data is null");
                        return;
                    }

                    TLog.d(TAG, "DNFGetSimpleAchieveScene rsp, data=" + data.toString());
                    // optString yields an empty string for a missing key, so a missing url or pic
                    // still reaches the listener and the loader.
                    final String url = data.optString("url");
                    String pic = data.optString("pic");
                    achieveImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // On the viewer's own page the URL is opened with the role id only; on
                            // another user's page roleCardData is passed as well.
                            if (isSelf()) {
                                RoleCardUtils.sendUrlWithRoleId(url, roleId);
                            } else {
                                RoleCardUtils.sendRoleWithUrl(roleCardData, url, roleId);
                            }
                        }
                    });
                    ImageLoader.getInstance().displayImage(pic, achieveImage);
                }
            });
        }
    };
}
