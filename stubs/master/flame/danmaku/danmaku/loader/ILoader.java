/*
 * Stand-in for DanmakuFlameMaster (bilibili danmaku library, not served): the members the app
 * calls, working simply.
 */
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {
    IDataSource<?> getDataSource();

    void load(InputStream in) throws IllegalDataException;
}
