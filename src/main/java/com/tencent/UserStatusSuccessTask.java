/*
 * Runnable that, when run, passes the converted status list to the owning status callback's
 * onSuccess.
 */
package com.tencent;

import java.util.List;

final class UserStatusSuccessTask implements Runnable {
	private UserStatusCallback owner;
	private List statuses;

	UserStatusSuccessTask(UserStatusCallback owner, List statuses) {
		this.owner = owner;
		this.statuses = statuses;
	}

	@Override
	public final void run() {
		this.owner.callback.onSuccess(this.statuses);
	}
}
