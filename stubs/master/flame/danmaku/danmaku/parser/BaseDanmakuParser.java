/*
 * Stand-in for DanmakuFlameMaster (bilibili danmaku library, not served): the members the app
 * calls, working simply.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

/** Turns a data source into danmakus, once, when the view asks for them. */
public abstract class BaseDanmakuParser {
    protected IDataSource<?> mDataSource;
    private IDanmakus danmakus;

    public BaseDanmakuParser load(IDataSource<?> source) {
        mDataSource = source;
        return this;
    }

    public IDanmakus getDanmakus() {
        if (danmakus == null) {
            danmakus = parse();
            if (mDataSource != null) {
                mDataSource.release();
            }
        }
        return danmakus;
    }

    protected abstract IDanmakus parse();
}
