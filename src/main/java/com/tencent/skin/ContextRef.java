/*
 * Holds a Context weakly so it can key a map without keeping the context alive; equality and hash
 * follow the referenced context while it lives.
 */
package com.tencent.skin;

import android.content.Context;

import java.lang.ref.WeakReference;

class ContextRef {
    private WeakReference<Context> context;

    WeakReference<Context> getContext() {
        return context;
    }

    ContextRef(Context context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContextRef that = (ContextRef) o;

        Context thisCtx = context.get();
        Context otherCtx = that.context.get();

        // Once either context has been collected, the reference equals only itself, and hashCode
        // drops to 0.
        return thisCtx != null && otherCtx != null && thisCtx.equals(otherCtx);
    }

    @Override
    public int hashCode() {
        Context c = context.get();
        return c == null ? 0 : c.hashCode();
    }
}
