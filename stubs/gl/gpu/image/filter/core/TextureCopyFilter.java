/*
 * Stand-in for the streaming SDK's GL filter library (gl.gpu.image.filter.core): the members the
 * SDK calls, on top of the same base filter as the other filter packages.
 */
package gl.gpu.image.filter.core;

/** Copies a texture; a FrameListener hears each drawn frame. */
public class TextureCopyFilter extends a.a.a.a.a.a_2 {
    public interface FrameListener {
        void pushFrame(int texture);
    }

    protected FrameListener mListener;

    public TextureCopyFilter() {
        super();
    }

    public TextureCopyFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void setListener(FrameListener listener) {
        mListener = listener;
    }
}
