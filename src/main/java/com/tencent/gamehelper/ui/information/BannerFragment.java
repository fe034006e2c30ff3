/*
 * Shows one banner slide: an image and a caption read from a JSON string in the fragment
 * arguments. bindBanner runs once the host activity is created. It fills the views and stores
 * three tags on the image: the entry, its slide position and, when present, its iInfoId. The click
 * listener reads those tags back to dispatch the entry's action through ActionRouter. For entries
 * with a positive iInfoId it also reports a recommendation click, using ids taken from the
 * arguments.
 */
package com.tencent.gamehelper.ui.information;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerFragment extends Fragment {
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.information_banner, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindBanner();
    }

    /**
     * Does nothing when the arguments or the root view are missing. A malformed data string throws
     * JSONException, which is caught and logged, leaving the views unbound.
     */
    private void bindBanner() {
        final Bundle args = getArguments();
        final View view = getView();
        try {
            if (args != null && view != null) {
                ImageView iconImage = (ImageView) view.findViewById(R.id.image);
                TextView textView = (TextView) view.findViewById(R.id.text);
                JSONObject entry = new JSONObject(args.getString("data"));
                textView.setText(entry.optString("name"));

                int indicatorMargin = args.getInt("indicatorMargin");
                // Only the right padding is replaced, by the margin the adapter passed in; the
                // other three sides keep their layout values.
                textView.setPadding(textView.getPaddingLeft(), textView.getPaddingTop(), indicatorMargin, textView.getPaddingBottom());

                // The default tag holds the parsed entry object itself, which the click listener
                // casts back to JSONObject. The param rewrite below changes this same object, so
                // the click sees the updated param.
                iconImage.setTag(entry);

                int position = args.getInt("position");
                iconImage.setTag(R.id.position, position);
                // param holds a JSON object encoded as a string; it is parsed, given iInfoPos and
                // written back as a string. If param is empty or not valid JSON, no infoId tag is
                // set and a click sends no report. If iInfoId is absent, optLong stores 0, which
                // also sends no report.
                try {
                    String param = entry.optString("param");
                    if (!TextUtils.isEmpty(param)) {
                        JSONObject object = new JSONObject(param);
                        object.put("iInfoPos", position);
                        iconImage.setTag(R.id.infoId, object.optLong("iInfoId"));
                        entry.put("param", object.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                iconImage.setOnClickListener(clickListener);
                // An empty icon URL, a failed load and the loading state all show default_banner
                // through displayOptions.
                ImageLoader.getInstance().displayImage(entry.optString("icon"), iconImage, displayOptions);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JSONObject obj = (JSONObject) v.getTag();
            // The action is dispatched before the statistics fields are parsed, so a param that
            // fails to parse still lets the click navigate.
            ButtonInfo info = new ButtonInfo(obj.toString());

            GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
            ActionRouter.dispatch(getActivity(), game, info);
            String recommendId = "";
            String algoType = "";
            String docId = "";
            String taskId = "";
            String pageType = "";
            // Fields missing from param come back from optString as empty strings. If param is not
            // JSON, all five stay empty.
            try {
                JSONObject bundleObj = new JSONObject(obj.optString("param"));
                recommendId = bundleObj.optString("recommendId");
                algoType = bundleObj.optString("algoType");
                docId = bundleObj.optString("docid");
                taskId = bundleObj.optString("taskId");
                pageType = bundleObj.optString("pageType");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // bindBanner sets the position tag before it attaches this listener, so the tag
            // already holds a value when it is unboxed here.
            int position = (int) v.getTag(R.id.position);

            //统计开始
            Object objId = v.getTag(R.id.infoId);
            // Reports only when bindBanner stored a Long iInfoId above zero. The event, module,
            // pos1, pos2 and channel ids come from the arguments that the adapter copied from its
            // extras.
            if (objId != null && (objId instanceof Long)) {
                long iInfoId = (long) objId;
                if (iInfoId > 0) {
                    Bundle bundle = getArguments();
                    if (bundle != null)
                        GameStatReporter.reportRecommendDetail("", "", iInfoId, bundle.getInt("eventId"), bundle.getInt("modId"), 0, 1, //1=轮播图
                                bundle.getInt("pos1"), bundle.getInt("pos2"), position, recommendId, algoType, bundle.getLong("channelId"), docId, taskId, pageType);
                }
            }
            //统计结束
        }
    };

    /**
     * Banners are cached in memory and on disk and decoded as RGB_565 to halve memory per pixel
     * compared with ARGB_8888.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.default_banner)
            .showImageOnFail(R.drawable.default_banner)
            .showImageOnLoading(R.drawable.default_banner)
            .build();
}
