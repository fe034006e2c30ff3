/*
 * Builds the content fragment for a tab or channel from a numeric type. Types 1000 to 1003 give an
 * embedded WebViewFragment, set up by WebViewHelper.createArguments with the current game's id (0
 * when there is none). Types 1004 and 1005 give an InformationFragment for a cached text or video
 * Channel. Any other type gives an EmptyFragment, so createFragment never returns null.
 */
package com.tencent.gamehelper.jump;

import android.os.Bundle;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.information.InformationFragment;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.EmptyFragment;
import com.tencent.gamehelper.webview.WebViewFragment;
import com.tencent.gamehelper.webview.WebViewHelper;

public class FragmentFactory 
{
    /**
     * Input for createFragment: url is read only by the web types, channelId only by the
     * information types, and channelName by both.
     */
    public static class FragmentParams
    {
        public int type;
        public String url;
        public String channelName;
        public long channelId;
    }

    public static BaseContentFragment createFragment(FragmentParams params)
    {
        BaseContentFragment fragment = null;
        switch(params.type)
        {
            case 1000:
            {
                WebViewFragment webViewFragment = new WebViewFragment();
                fragment = webViewFragment;
                GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                // Types 1000 and 1003 build identical arguments with 1 as the third value, while
                // 1001 and 1002 use 3. setEmbedded(true) is applied to all four.
                WebViewHelper.createArguments( (gameItem != null ? gameItem.f_gameId : 0), params.channelName, 1, params.url, fragment );
                webViewFragment.setEmbedded(true);
            }
                break;
            case 1001:
            case 1002:
            {
                WebViewFragment webViewFragment = new WebViewFragment();
                fragment = webViewFragment;
                GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                WebViewHelper.createArguments( (gameItem != null ? gameItem.f_gameId : 0), params.channelName, 3, params.url, fragment );
                webViewFragment.setEmbedded(true);
            }
                break;
            case 1003:
            {
                WebViewFragment webViewFragment = new WebViewFragment();
                fragment = webViewFragment;
                GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                WebViewHelper.createArguments( (gameItem != null ? gameItem.f_gameId : 0), params.channelName, 1, params.url, fragment );
                webViewFragment.setEmbedded(true);
            }
                break;
            case 1004:
            {
                InformationFragment informationFragment = new InformationFragment();
                fragment = informationFragment;
                // The Channel is always marked cached, and its type string, text here or video for
                // 1005, is the only difference between the two information types.
                Channel channel = new Channel();
                channel.type = "text";
                channel.cache = true;
                channel.channelId = params.channelId;
                channel.channelName = params.channelName;
                Bundle bundle = new Bundle();
                // Both ids are fixed at 0 for fragments made here, and the channel is stored as a
                // Serializable under the key channel.
                bundle.putInt( "modId", 0 );
                bundle.putInt( "eventId", 0 );
                bundle.putSerializable("channel", channel );
                informationFragment.setArguments( bundle );
            }
                break;
            case 1005:
            {
                InformationFragment informationFragment = new InformationFragment();
                fragment = informationFragment;
                Channel channel = new Channel();
                channel.type = "video";
                channel.cache = true;
                channel.channelId = params.channelId;
                channel.channelName = params.channelName;
                Bundle bundle = new Bundle();
                bundle.putInt( "modId", 0 );
                bundle.putInt( "eventId", 0 );
                bundle.putSerializable("channel", channel );
                informationFragment.setArguments( bundle );
            }
                break;
            default:
                fragment = new EmptyFragment();
                break;
        }
        return fragment;
    }
}
