/*
 * Fills a contact row's avatar area with one to five role icons, or with a one-character text
 * badge when there are none. bindRoleIcons parses the contact's role-icon field as a JSON array of
 * image URLs, picks the container matching the URL count, hides the others, and hands each URL to
 * the shared ImageLoader. An integer-array resource supplies the avatar edge length in dp for each
 * count, indexed by count minus one; a missing entry leaves the layout's own size. The root view
 * must hold all five containers and the avatar image views named in each branch.
 */
package com.tencent.gamehelper.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.Contact;

import org.json.JSONArray;

public class ContactAvatarHelper {
    /**
     * defaultInfoLayout is the id of an integer-array resource, not a layout. Entry i is the
     * avatar size in dp used when i+1 icons are shown, and entry 4 covers five or more. A null
     * contact or root view leaves every view untouched.
     */
    public static void bindRoleIcons(Contact contact, View rootView, int defaultInfoLayout) {
        if(contact==null || rootView==null)return;
        // Resources are read through the push manager's context rather than through the root
        // view's own context.
        Context context = PushManager.getInstance().getContext();
        int[] config = context.getResources().getIntArray(defaultInfoLayout);
        JSONArray array = null;
        // A role-icon string that is not a valid JSON array makes the constructor throw. The
        // exception is only logged and array stays null, which leads to the badge branch below.
        try{
            array = new JSONArray(contact.f_roleIcon);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // Both an unparsable field and an empty array such as [] fall back to a text badge instead
        // of loading any image.
        if(array == null || array.length() == 0) {
            int size = (int)context.getResources().getDimension(R.dimen.session_item_image_size);
            long roleId = contact.f_roleId;
            // The badge shows the first character of the role name, or a fixed one-character
            // default when the name is null or empty.
            String roleName = TextUtils.isEmpty(contact.f_roleName)?"助":contact.f_roleName.substring(0, 1);
            // The drawable is built at the session item image size from dimens. The view itself
            // may then be resized from config[0], so the two sizes can differ.
            TextAvatarDrawable drawable = ImageCacheHelper.getInstance().createBadge(roleName,size,size,roleId);
            // Every branch sets all five containers, so the outcome does not depend on which group
            // an earlier bind left visible.
            rootView.findViewById(R.id.fl_1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.fl_2).setVisibility(View.GONE);
            rootView.findViewById(R.id.fl_3).setVisibility(View.GONE);
            rootView.findViewById(R.id.fl_4).setVisibility(View.GONE);
            rootView.findViewById(R.id.fl_more).setVisibility(View.GONE);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.fl1_avatar1);
            imageView.setImageDrawable(drawable);
            // The badge uses the same size entry as a single icon and is resized only when the
            // resource has at least one entry.
            if(config.length > 0) {
                int resultSize = DisplayUtils.dipToPx(context, config[0]);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = resultSize;
                layoutParams.height = resultSize;
                imageView.setLayoutParams(layoutParams);
            }
            return;
        }
        // The URL count picks the container: counts one to four map to fl_1 through fl_4. The
        // default branch covers five or more with the fl_more group, whose image ids carry the fl5
        // prefix.
        switch (array.length()){
            case 1:{
                String url1 = array.optString(0);
                rootView.findViewById(R.id.fl_1).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.fl_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.fl_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.fl_4).setVisibility(View.GONE);
                rootView.findViewById(R.id.fl_more).setVisibility(View.GONE);
                ImageView imageView = (ImageView) rootView.findViewById(R.id.fl1_avatar1);
                // The shared loader fetches the image asynchronously; the view is resized right
                // after the call, without waiting for the image.
                ImageLoader.getInstance().displayImage(url1, imageView);
                // Uses the same size rule as the badge path: config[0], applied only when the
                // resource has at least one entry.
                if(config.length > 0) {
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.width = layoutParams.height = DisplayUtils.dipToPx(context, config[0]);
                    imageView.setLayoutParams(layoutParams);
                }
                break;
            }
            case 2:{
                String url1 = array.optString(0);
                String url2 = array.optString(1);
                rootView.findViewById(R.id.fl_1).setVisibility(View.GONE);
                rootView.findViewById(R.id.fl_2).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.fl_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.fl_4).setVisibility(View.GONE);
                rootView.findViewById(R.id.fl_more).setVisibility(View.GONE);
                ImageView imageView = (ImageView) rootView.findViewById(R.id.fl2_avatar1);
                ImageLoader.getInstance().displayImage(url1, imageView);
                ImageView imageView1 = (ImageView) rootView.findViewById(R.id.fl2_avatar2);
                ImageLoader.getInstance().displayImage(url2, imageView1);
                // The two-icon size comes from config[1]. A resource array with fewer than two
                // entries keeps whatever size the layout gives both views.
                if(config.length > 1) {
                    int resultSize = DisplayUtils.dipToPx(context, config[1]);
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.width = resultSize;
                    layoutParams.height = resultSize;
                    imageView.setLayoutParams(layoutParams);
                    layoutParams = imageView1.getLayoutParams();
                    layoutParams.width = resultSize;
                    layoutParams.height = resultSize;
                    imageView1.setLayoutParams(layoutParams);
                }
                break;
            }
            case 3:{
                String url1 = array.optString(0);
                String url2 = array.optString(1);
                String url3 = array.optString(2);
                rootView.findViewById(R.id.fl_1).setVisibility(View.GONE);
                rootView.findViewById(R.id.fl_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.fl_3).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.fl_4).setVisibility(View.GONE);
                rootView.findViewById(R.id.fl_more).setVisibility(View.GONE);
                ImageView imageView1 = (ImageView) rootView.findViewById(R.id.fl3_avatar1);
                ImageLoader.getInstance().displayImage(url1, imageView1);
                ImageView imageView2 = (ImageView) rootView.findViewById(R.id.fl3_avatar2);
                ImageLoader.getInstance().displayImage(url2, imageView2);
                ImageView imageView3 = (ImageView) rootView.findViewById(R.id.fl3_avatar3);
                ImageLoader.getInstance().displayImage(url3, imageView3);
                // config[2] sizes all three views, but only when the array has three or more
                // entries.
                if(config.length > 2) {
                    int resultSize = DisplayUtils.dipToPx(context, config[2]);
                    ViewGroup.LayoutParams layoutParams = imageView1.getLayoutParams();
                    layoutParams.width = resultSize;
                    layoutParams.height = resultSize;
                    imageView1.setLayoutParams(layoutParams);
                    layoutParams = imageView2.getLayoutParams();
                    layoutParams.width = resultSize;
                    layoutParams.height = resultSize;
                    imageView2.setLayoutParams(layoutParams);
                    layoutParams = imageView3.getLayoutParams();
                    layoutParams.width = resultSize;
                    layoutParams.height = resultSize;
                    imageView3.setLayoutParams(layoutParams);
                }
                break;
            }
            case 4:{
                String url1 = array.optString(0);
                String url2 = array.optString(1);
                String url3 = array.optString(2);
                String url4 = array.optString(3);
                rootView.findViewById(R.id.fl_1).setVisibility(View.GONE);
                rootView.findViewById(R.id.fl_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.fl_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.fl_4).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.fl_more).setVisibility(View.GONE);
                ImageView imageView1 = (ImageView) rootView.findViewById(R.id.fl4_avatar1);
                ImageLoader.getInstance().displayImage(url1, imageView1);
                ImageView imageView2 = (ImageView) rootView.findViewById(R.id.fl4_avatar2);
                ImageLoader.getInstance().displayImage(url2, imageView2);
                ImageView imageView3 = (ImageView) rootView.findViewById(R.id.fl4_avatar3);
                ImageLoader.getInstance().displayImage(url3, imageView3);
                ImageView imageView4 = (ImageView) rootView.findViewById(R.id.fl4_avatar4);
                ImageLoader.getInstance().displayImage(url4, imageView4);
                // config[3] sizes all four views, again only when that entry exists.
                if(config.length > 3) {
                    int resultSize = DisplayUtils.dipToPx(context, config[3]);
                    ViewGroup.LayoutParams layoutParams = imageView1.getLayoutParams();
                    layoutParams.width = resultSize;
                    layoutParams.height = resultSize;
                    imageView1.setLayoutParams(layoutParams);
                    layoutParams = imageView2.getLayoutParams();
                    layoutParams.width = resultSize;
                    layoutParams.height = resultSize;
                    imageView2.setLayoutParams(layoutParams);
                    layoutParams = imageView3.getLayoutParams();
                    layoutParams.width = resultSize;
                    layoutParams.height = resultSize;
                    imageView3.setLayoutParams(layoutParams);
                    layoutParams = imageView4.getLayoutParams();
                    layoutParams.width = resultSize;
                    layoutParams.height = resultSize;
                    imageView4.setLayoutParams(layoutParams);
                }
                break;
            }
            default:{
                // Only the first five URLs are shown and any beyond the fifth are ignored. The
                // fl_more group serves exactly five icons as well as larger counts.
                String url1 = array.optString(0);
                String url2 = array.optString(1);
                String url3 = array.optString(2);
                String url4 = array.optString(3);
                String url5 = array.optString(4);
                rootView.findViewById(R.id.fl_1).setVisibility(View.GONE);
                rootView.findViewById(R.id.fl_2).setVisibility(View.GONE);
                rootView.findViewById(R.id.fl_3).setVisibility(View.GONE);
                rootView.findViewById(R.id.fl_4).setVisibility(View.GONE);
                rootView.findViewById(R.id.fl_more).setVisibility(View.VISIBLE);
                ImageView imageView1 = (ImageView) rootView.findViewById(R.id.fl5_avatar1);
                ImageLoader.getInstance().displayImage(url1, imageView1);
                ImageView imageView2 = (ImageView) rootView.findViewById(R.id.fl5_avatar2);
                ImageLoader.getInstance().displayImage(url2, imageView2);
                ImageView imageView3 = (ImageView) rootView.findViewById(R.id.fl5_avatar3);
                ImageLoader.getInstance().displayImage(url3, imageView3);
                ImageView imageView4 = (ImageView) rootView.findViewById(R.id.fl5_avatar4);
                ImageLoader.getInstance().displayImage(url4, imageView4);
                ImageView imageView5 = (ImageView) rootView.findViewById(R.id.fl5_avatar5);
                ImageLoader.getInstance().displayImage(url5, imageView5);
                // config[4] sizes all five views. With four entries or fewer, the five-icon group
                // keeps its layout sizes.
                if(config.length > 4) {
                    int resultSize = DisplayUtils.dipToPx(context, config[4]);
                    ViewGroup.LayoutParams layoutParams = imageView1.getLayoutParams();
                    layoutParams.width = resultSize;
                    layoutParams.height = resultSize;
                    imageView1.setLayoutParams(layoutParams);
                    layoutParams = imageView2.getLayoutParams();
                    layoutParams.width = resultSize;
                    layoutParams.height = resultSize;
                    imageView2.setLayoutParams(layoutParams);
                    layoutParams = imageView3.getLayoutParams();
                    layoutParams.width = resultSize;
                    layoutParams.height = resultSize;
                    imageView3.setLayoutParams(layoutParams);
                    layoutParams = imageView4.getLayoutParams();
                    layoutParams.width = resultSize;
                    layoutParams.height = resultSize;
                    imageView4.setLayoutParams(layoutParams);
                    layoutParams = imageView5.getLayoutParams();
                    layoutParams.width = resultSize;
                    layoutParams.height = resultSize;
                    imageView5.setLayoutParams(layoutParams);
                }
                break;
            }
        }
    }
}
