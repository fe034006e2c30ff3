package com.tencent.notification;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.tencent.common.collection.DateFormatter;
import com.tencent.gamehelper.storage.RejectedMsgStorage;
import com.tencent.gamehelper.storage.RejectedPhoneStorage;

import java.util.List;

public class RejectManager {

    private static RejectManager instance;
    /**
     * Holds the Context from the first getInstance call for the life of the process; contexts
     * passed in later calls are ignored.
     */
    private Context context;

    public synchronized static RejectManager getInstance(Context context) {
        if (instance == null) {
            instance = new RejectManager(context);
        }
        return instance;
    }

    private RejectManager(Context context) {
        this.context = context;
    }

    public int getPhoneRejectCount() {
        return RejectedPhoneStorage.getInstance().getCount();
    }

    public int getMessageRejectCount() {
        return RejectedMsgStorage.getInstance().getCount();
    }

    public int getTodayPhoneRejectCount() {
       return RejectedPhoneStorage.getInstance().getTodayRejectPhoneCount();
    }

    public int getTodayMessageRejectCount() {
        return RejectedMsgStorage.getInstance().getTodayRejectMessageCount();
    }

    public List<RejectedPhone> getRejectedPhones() {
        List<RejectedPhone> list = RejectedPhoneStorage.getInstance().getAllItem();
        for (RejectedPhone phone: list) {
            // A row with no name gets one. When no contact matches it gets lookupContactName's
            // non-empty default, so the row is not looked up again on later reads.
            if (TextUtils.isEmpty(phone.f_username)) {
                String userName = lookupContactName(phone.f_phone_number);
                phone.f_username = userName;
            }
        }
        // Writes the filled-in names back, so a name found once does not need another contacts
        // query.
        RejectedPhoneStorage.getInstance().updateList(list);
        return list;
    }

    public List<RejectedMessage> getRejectedMessages() {
        List<RejectedMessage> list = RejectedMsgStorage.getInstance().getAllItem();
        for (RejectedMessage message: list) {
            if (TextUtils.isEmpty(message.f_username)) {
                String userName = lookupContactName(message.f_phone_number);
                message.f_username = userName;
            }
        }
        RejectedMsgStorage.getInstance().updateList(list);
        return list;
    }

    public void recordRejectedPhone(String phone, long time) {
        RejectedPhone rejectedPhone = new RejectedPhone();
        rejectedPhone.f_phone_number = phone;
        rejectedPhone.f_phone_time = time;
        RejectedPhoneStorage.getInstance().add(rejectedPhone);
    }

    public void recordRejectedMessage(String phone, String message, long time) {
        RejectedMessage rejectedMessage = new RejectedMessage();
        rejectedMessage.f_phone_number = phone;
        rejectedMessage.f_msg_str = message;
        rejectedMessage.f_msg_time = time;
        RejectedMsgStorage.getInstance().add(rejectedMessage);
    }

    /**
     * Matches phone rows whose NUMBER equals the given string exactly, so the same number written
     * in another format does not match. With several matches, the last row's display name wins.
     * With no match or a null cursor, the default name is returned. A null phone is queried as the
     * string "null" because of String.valueOf.
     */
    private String lookupContactName(String phone) {
        String name = "未知";
        String[] projection = {
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER };
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                new String[]{String.valueOf(phone)},
                null
        );
        if (cursor != null) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
            cursor.close();
        }
        return name;
    }

    /**
     * Uses formatTime when the time falls on the same DateFormatter day as now, and formatDateTime
     * otherwise.
     */
    public static String formatRejectTime(long phoneTime) {
        if (DateFormatter.getDay(phoneTime) == DateFormatter.getDay(System.currentTimeMillis())) {
            return DateFormatter.formatTime(phoneTime);
        } else {
            return DateFormatter.formatDateTime(phoneTime);
        }
    }

}
