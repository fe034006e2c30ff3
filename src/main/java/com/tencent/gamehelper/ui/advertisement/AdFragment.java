/*
 * Shows one advertisement image as a pager page. The fragment inflates its layout, then, once the
 * activity is created, reads a JSON object from the "data" argument and loads that object's image
 * into the view. It stores the object as the image view's tag, so a single shared listener can
 * recover it on click. A tap routes to the ad's action and closes the hosting activity.
 */
package com.tencent.gamehelper.ui.advertisement;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdFragment extends Fragment
{
    /**
     * Shared by every bound image: it rebuilds a ButtonInfo from the JSON text stored in the view
     * tag and dispatches it with the current game. It then finishes the activity, so any tap on an
     * ad also closes the ad screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JSONObject obj = (JSONObject) v.getTag();
            ButtonInfo buttonInfo = new ButtonInfo(obj.toString());
            GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            ActionRouter.dispatch(getActivity(), gameItem, buttonInfo);
            getActivity().finish();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.information_ad, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // getView() is already set at this point, so bindAdImage can find the image view.
        bindAdImage();
    }

    private void bindAdImage()
    {
        Bundle bundle = getArguments();
        View view = getView();
        // Without arguments or a view nothing is bound: the image stays empty and gets no click
        // listener.
        if (bundle == null || view == null) {
            return;
        }

        try {
            ImageView imageView = (ImageView)view.findViewById(R.id.image);
            String dataStr =  bundle.getString("data");
            // Malformed "data" text throws JSONException, which is only logged, leaving the image
            // unbound.
            JSONObject jsonObject = new JSONObject(dataStr);
            imageView.setTag(jsonObject);
            imageView.setOnClickListener(clickListener);
            String imageUrl = jsonObject.optString("sAdvertisementUrl");
            Bitmap bitmap = FileUtils.loadBitmap(imageUrl);
            // If the bitmap can't be loaded, the image keeps the layout's default but still
            // responds to clicks.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
