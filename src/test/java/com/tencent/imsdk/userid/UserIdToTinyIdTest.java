package com.tencent.imsdk.userid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.openqq.IMError;
import com.tencent.openqq.IMUserId;
import com.tencent.openqq.IMUserIdListener;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** User ids get tiny ids from the server once, then from the caches both ways. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserIdToTinyIdTest {

    private static IMUserId id(String user) {
        IMUserId id = new IMUserId();
        id.setUidType("qq");
        id.setUserAppId(1400001);
        id.setUserId(user);
        return id;
    }

    private static List<IMUserId> lookUp(IMUserId... ids) {
        final List<IMUserId> got = new ArrayList<IMUserId>();
        UserIdToTinyId.get().getTinyIds(Arrays.asList(ids), new IMUserIdListener() {
            @Override
            public void onSucc(List<IMUserId> list) {
                got.addAll(list);
            }

            @Override
            public void onError(IMError error, String info) {
                throw new AssertionError(info);
            }
        });
        ShadowLooper.idleMainLooper();
        return got;
    }

    @Test
    public void tinyIdsAreGivenOnceAndCached() {
        List<IMUserId> first = lookUp(id("tiny-a"), id("tiny-b"));
        assertEquals(2, first.size());
        assertTrue(first.get(0).getTinyId() != first.get(1).getTinyId());
        assertSame(first.get(0), TinyIdToUserId.get().getUserId(first.get(0).getTinyId()));

        List<IMUserId> again = lookUp(id("tiny-a"));
        assertEquals(first.get(0).getTinyId(), again.get(0).getTinyId());
    }

    @Test
    public void anAnswerThatDoesNotParseIsReportedAsAnError() {
        final List<IMError> errors = new ArrayList<IMError>();
        UserIdToTinyIdResultListener answer = new UserIdToTinyIdResultListener(UserIdToTinyId.get(), new IMUserIdListener() {
            @Override
            public void onSucc(List<IMUserId> list) {
                throw new AssertionError("no ids in a cut-off answer");
            }

            @Override
            public void onError(IMError error, String info) {
                errors.add(error);
            }
        });
        // the answer promises one user id and ends there
        answer.onSucc(new byte[] {0, 0, 0, 1});
        assertEquals(1, errors.size());
    }
}
