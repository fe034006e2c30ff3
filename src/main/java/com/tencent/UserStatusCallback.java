/*
 * Native callback for a user-status query. It turns the native status vector into
 * TIMUserDefinedStatus objects and posts success or failure to IMMsfCoreProxy.mainHandler for the
 * optional value callback.
 */
package com.tencent;

import com.tencent.imcore.IStatusCallback;
import com.tencent.imcore.UserStatusVec;
import com.tencent.imsdk.IMMsfCoreProxy;

import java.util.ArrayList;
import java.util.List;

final class UserStatusCallback extends IStatusCallback {
	TIMValueCallBack<List<TIMUserDefinedStatus>> callback;

	UserStatusCallback(TIMManager manager, TIMValueCallBack callback) {
		// Native side owns this object until a result has been delivered.
		this.swigReleaseOwnership();
		this.callback = callback;
	}

	@Override
	public final void done(UserStatusVec vec) {
		if (this.callback != null) {
			// A null or empty vector still sends an empty list to onSuccess. Null entries are
			// skipped, so a vector of three with one null gives two statuses.
			ArrayList statuses = new ArrayList();
			if (vec != null && !vec.isEmpty()) {
				for (int i = 0; i < vec.size(); ++i) {
					if (vec.get(i) != null) {
						statuses.add(new TIMUserDefinedStatus(vec.get(i)));
					}
				}
			}
			IMMsfCoreProxy.mainHandler.post(new UserStatusSuccessTask(this, statuses));
		}

		// Java takes ownership back after the hand-off; the posted task keeps this object
		// reachable until it runs.
		this.swigTakeOwnership();
	}

	@Override
	public final void fail(int code, String desc) {
		if (this.callback != null) {
			IMMsfCoreProxy.mainHandler.post(new UserStatusFailTask(this, code, desc));
		}

		this.swigTakeOwnership();
	}
}
