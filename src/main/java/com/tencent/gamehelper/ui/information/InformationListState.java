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

    /** the report module id (modId) */
    public int page;

    /** position of the sub channel */
    public int offset;

    /** the report event id (eventId) */
    public int pageSize;

    /** position of the channel */
    public int totalCount;

    /** the list shows search results */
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
