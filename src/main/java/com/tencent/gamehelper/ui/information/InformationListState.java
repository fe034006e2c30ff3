package com.tencent.gamehelper.ui.information;

import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;

import java.util.List;

/**
 * Paging and loading state of one channel's information list.
 */
public class InformationListState {

    public Channel channel;

    public int page;

    public int offset;

    public int pageSize;

    public int totalCount;

    public boolean loading ;

    public List<InformationBean> informations;

    public GameItem gameItem;

    /**
     * Does nothing by default, so clicks are ignored unless a real listener is set.
     */
    public OnInformationClickListener listener = new OnInformationClickListener() {
        @Override
        public void onInformationClick(InformationBean information) {

        }
    };
}
