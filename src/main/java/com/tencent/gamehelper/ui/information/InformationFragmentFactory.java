/*
 * Lazily created singleton that chooses which fragment shows a channel. Checks run in a fixed
 * order, web view, league, column, then sub-channels, so a channel matching several type checks
 * gets the first match. Only a non-empty subChannels list leads to SubInfoFragment; everything
 * else gets InformationFragment.
 */
package com.tencent.gamehelper.ui.information;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.ui.league.LeagueFragment;
import com.tencent.gamehelper.webview.WebViewFragment;

public class InformationFragmentFactory {

    private static InformationFragmentFactory instance;

    private InformationFragmentFactory(){

    }

    public static InformationFragmentFactory getInstance(){
        if (instance == null){
            synchronized (InformationFragmentFactory.class){
                if (instance == null){
                    instance = new InformationFragmentFactory();
                }
            }
        }
        return instance;
    }

    /**
     * channel must be non-null; a null subChannels list is treated like an empty one.
     */
    public BaseFragment createFragment(Channel channel){
        if (Channel.isWebView(channel.type)){
            return new WebViewFragment();
        }else if (Channel.isLeague(channel.type)){
            return new LeagueFragment();
        }else if (Channel.isColumn(channel.type)){
            return new ColumnInfoFragment();
        }else if (channel.subChannels != null && channel.subChannels.size() > 0){
            return new SubInfoFragment();
        }else{
            return new InformationFragment();
        }
    }
}
