/*
 * Maps a menu entry's numeric type to the fragment that shows it and attaches the arguments that
 * fragment reads. Types 3 and 6 get a Channel bundle for InformationFragment, types 10 to 12 get
 * an embedded WebViewFragment whose arguments come from WebViewHelper.createArguments, and every
 * other type gets the MenuInfo itself under "menu_item". Types with no case of their own,
 * including 5 and 9, become LeagueEmptyFragment.
 */
package com.tencent.gamehelper.ui.league;

import android.os.Bundle;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.information.InformationFragment;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.webview.WebViewFragment;
import com.tencent.gamehelper.webview.WebViewHelper;

public class LeagueFragmentFactory {

    public LeagueFragmentFactory() {

    }

    /**
     * Several types share a class: 1 and 2 both give LeagueWebViewFragment, and 4 and 14 both give
     * LeagueChartFragmentV2; they differ only through the MenuInfo they carry.
     */
    public LeagueContentFragment createFragment(final MenuInfo item) {
        LeagueContentFragment fragment;
        switch (item.type) {
            case 1: {
                fragment = new LeagueWebViewFragment();
                break;
            }
            case 2: {
                fragment = new LeagueWebViewFragment();
                break;
            }
            case 3: // text_channel
            case 6: { // visual_channel
                fragment = new InformationFragment();
                break;
            }
            case 4: {
                fragment = new LeagueChartFragmentV2();
                break;
            }
            case 7: {
                fragment = new LeagueScoreNavFragment();
                break;
            }
            case 8: {
                fragment = new LeagueCompeteFragment();
                break;

            }
            // Cases 10 and 11 build identical arguments; 12 differs only in passing 1 instead of
            // 3. With no current game the id stays 0.
            case 10: {
                fragment = new WebViewFragment();
                int currentGameId = 0;
                GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                if (currentGameInfo != null) {
                    currentGameId = currentGameInfo.f_gameId;
                }
                // The cast below is needed because fragment is declared as LeagueContentFragment,
                // and setEmbedded belongs to WebViewFragment.
                WebViewHelper.createArguments(currentGameId, item.name, 3, item.info, fragment);
                ((WebViewFragment) fragment).setEmbedded(true);
                break;
            }
            case 11: {
                fragment = new WebViewFragment();
                int currentGameId = 0;
                GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                if (currentGameInfo != null) {
                    currentGameId = currentGameInfo.f_gameId;
                }
                WebViewHelper.createArguments(currentGameId, item.name, 3, item.info, fragment);
                ((WebViewFragment) fragment).setEmbedded(true);
                break;
            }
            case 12: {
                fragment = new WebViewFragment();
                int currentGameId = 0;
                GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                if (currentGameInfo != null) {
                    currentGameId = currentGameInfo.f_gameId;
                }
                WebViewHelper.createArguments(currentGameId, item.name, 1, item.info, fragment);
                ((WebViewFragment) fragment).setEmbedded(true);
                break;
            }
            case 14: {
                fragment = new LeagueChartFragmentV2();
                break;
            }
            case 15: {
                fragment = new LeagueScoreFragmentV2();
                break;
            }
            case 5:
            case 9:
            default: {
                fragment = new LeagueEmptyFragment();
            }
        }
        // Channel arguments replace the menu bundle for these types, so InformationFragment
        // receives a Channel and never the MenuInfo.
        if (item.type == 3 || item.type == 6) {
            Bundle bundle = new Bundle();
            Channel channel = new Channel();
            // Type 3 maps to "text"; type 6, the only other value reaching here, maps to "video".
            channel.type = item.type == 3? "text" :"video";
            channel.cache = true;
            // item.info carries the channel id as text for these types.
            channel.channelId = StringUtils.parseLong(item.info);
            channel.channelName = item.name;
            bundle.putInt("modId", 0);
            bundle.putInt("eventId", 0);
            bundle.putSerializable("channel", channel);
            fragment.setArguments(bundle);
        } else if (needsMenuArguments(item.type)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("menu_item", item);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    /**
     * True for every type except 10, 11 and 12, whose arguments were already built by
     * WebViewHelper.createArguments; the empty-fragment types also get the MenuInfo.
     */
    private boolean needsMenuArguments(int type) {
        boolean is = false;

        switch (type) {
            case 10:
            case 11:
            case 12: {
                break;
            }
            default: {
                is = true;
                break;
            }
        }

        return is;
    }
}
