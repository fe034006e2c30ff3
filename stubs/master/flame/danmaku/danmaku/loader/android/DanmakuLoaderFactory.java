/*
 * Stand-in for DanmakuFlameMaster (bilibili danmaku library, not served): the members the app
 * calls, working simply.
 */
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {
    public static final String TAG_BILI = "bili";

    /** A loader that reads the whole stream into memory; null for an unknown tag. */
    public static ILoader create(String tag) {
        if (!TAG_BILI.equalsIgnoreCase(tag)) {
            return null;
        }
        return new ILoader() {
            private IDataSource<byte[]> source;

            @Override
            public IDataSource<?> getDataSource() {
                return source;
            }

            @Override
            public void load(InputStream in) throws IllegalDataException {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    final byte[] data = out.toByteArray();
                    source = new IDataSource<byte[]>() {
                        @Override
                        public byte[] data() {
                            return data;
                        }

                        @Override
                        public void release() {
                        }
                    };
                } catch (IOException e) {
                    throw new IllegalDataException(e);
                }
            }
        };
    }
}
