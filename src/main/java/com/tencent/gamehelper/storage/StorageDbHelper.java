/*
 * Opens and versions the app's local SQLite database through Android's SQLiteOpenHelper. A new
 * database gets the model classes' tables and three MsgInfo indexes from onCreate. An older
 * database is brought up to DATABASE_VERSION by onUpgrade, a fall-through switch that replays
 * every migration step from the stored version onward. Those steps add columns through
 * addColumnSafe, which alters a table only when a probe query for the column fails. A database
 * with a higher stored version is dropped and rebuilt by onDowngrade. Schemas come from each
 * model's CREATE_TABLE string and names from its dbInfo.tableName; initDb forces this
 * open/create/upgrade pass to run at once.
 */
package com.tencent.gamehelper.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.model.AlarmItem;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.ColumnInfo;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.ContactProperties;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.GameRoleShip;
import com.tencent.gamehelper.model.GroupMember;
import com.tencent.gamehelper.model.GroupMemberShip;
import com.tencent.gamehelper.model.HotFeedItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.model.InformationChannel;
import com.tencent.gamehelper.model.League;
import com.tencent.gamehelper.model.MomentPersonalData;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Orders;
import com.tencent.gamehelper.model.PlatformContactProperties;
import com.tencent.gamehelper.model.RemindMsg;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleCard;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.model.RoleRemarkItem;
import com.tencent.gamehelper.model.SceneCache;
import com.tencent.gamehelper.model.SearchKey;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.model.SnsFriendShip;
import com.tencent.gamehelper.model.UserRemarkItem;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.video.ConfigVideo;
import com.tencent.honor_img.HonorPicInfo;
import com.tencent.notification.RejectedMessage;
import com.tencent.notification.RejectedPhone;

/**
 * On first open the framework compares the file's stored version with DATABASE_VERSION and calls
 * exactly one of onCreate (stored 0), onUpgrade (lower) or onDowngrade (higher); equal versions
 * call none of them.
 */
public class StorageDbHelper extends SQLiteOpenHelper
{
	/**
	 * Schema version written into the database file. onUpgrade has a case for each older version
	 * from 1 to 35, so raising this to 37 needs a new case 36 after case 35 holding that version's
	 * steps, and the model CREATE_TABLE strings used by onCreate must give new installs the same
	 * final schema.
	 */
	private static final int DATABASE_VERSION = 36;
	
	/**
	 * Passes a null cursor factory, so the framework's default cursors are used; dbname selects
	 * the database file, so different names give separate databases sharing this one schema and
	 * version.
	 */
	public StorageDbHelper(Context context, String dbname)
	{
		super(context, dbname, null, DATABASE_VERSION);
	}
	
    /**
     * getWritableDatabase is called only for its side effect: opening the file runs onCreate,
     * onUpgrade or onDowngrade now instead of on the first real query. The returned database is
     * not kept here; SQLiteOpenHelper holds the open instance.
     */
    public void initDb()
    {
    	getWritableDatabase();
    }

	/**
	 * Runs only for a file with no schema yet (version 0), so every statement meets an empty
	 * database and builds the current schema directly, without any of onUpgrade's steps.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
    	// Each model's CREATE_TABLE string runs in turn. MsgInfo must be created before the three
    	// index statements below, which name the MsgInfo table and its columns directly.
    	db.execSQL(MsgInfo.CREATE_TABLE);
    	db.execSQL(Session.CREATE_TABLE);
    	db.execSQL(Contact.CREATE_TABLE);
    	db.execSQL(Role.CREATE_TABLE);
    	db.execSQL(GameItem.CREATE_TABLE);
    	db.execSQL(ContactProperties.CREATE_TABLE);
    	db.execSQL(InformationBean.CREATE_TABLE);
    	db.execSQL(InformationChannel.CREATE_TABLE);
    	db.execSQL(Comment.CREATE_TABLE);
    	db.execSQL(RoleCard.CREATE_TABLE);
    	db.execSQL(RoleFriendShip.CREATE_TABLE);
    	db.execSQL(GroupMemberShip.CREATE_TABLE);
    	db.execSQL(AppContact.CREATE_TABLE);
    	db.execSQL(AppFriendShip.CREATE_TABLE);
    	// These index column lists equal the final forms that onUpgrade reaches (case 9 for the
    	// svrId index, case 18 for the groupId index, case 25 for the toRoleId index), so new and
    	// upgraded databases end with the same indexes.
    	db.execSQL("CREATE INDEX msg_f_svrId_index ON MsgInfo(f_svrId)");
    	db.execSQL("CREATE INDEX msg_f_groupId_f_createTime_index ON MsgInfo(f_msgType, f_groupId, f_createTime, f_hostType)");
    	db.execSQL("CREATE INDEX msg_f_toRoleId_f_fromRoleId_index ON MsgInfo(f_msgType, f_toRoleId, f_fromRoleId, f_fromUserId, f_toUserId)");
    	// Tables from here on are the ones that upgrade cases 13 through 34 create for older
    	// databases, in roughly the order those cases add them.
    	db.execSQL(SnsFriendShip.CREATE_TABLE);
    	db.execSQL(League.CREATE_TABLE);
    	db.execSQL(OfficialAccountsItem.CREATE_TABLE);
    	db.execSQL(SearchKey.CREATE_TABLE);
    	db.execSQL(Orders.CREATE_TABLE);
    	db.execSQL(FeedItem.CREATE_TABLE);
    	db.execSQL(MomentPersonalData.CREATE_TABLE);
    	db.execSQL(RemindMsg.CREATE_TABLE);
    	db.execSQL(UserRemarkItem.CREATE_TABLE);
    	db.execSQL(RoleRemarkItem.CREATE_TABLE);
    	db.execSQL(RejectedMessage.CREATE_TABLE);
    	db.execSQL(RejectedPhone.CREATE_TABLE);
    	db.execSQL(HonorPicInfo.CREATE_TABLE);
    	db.execSQL(ColumnInfo.CREATE_TABLE);
    	db.execSQL(AlarmItem.CREATE_TABLE);
    	db.execSQL(SceneCache.CREATE_TABLE);
    	db.execSQL(HotFeedItem.CREATE_TABLE);
    	db.execSQL(GameRoleShip.CREATE_TABLE);
    	db.execSQL(ConfigVideo.CREATE_TABLE);
    }
    
    /**
     * Runs when the stored version is higher than DATABASE_VERSION. SQLiteOpenHelper's default
     * throws in that case; this override discards all data instead, dropping each known table and
     * the three MsgInfo indexes and then rebuilding the current schema, empty, through onCreate.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	LogUtil.d("", "onDowngrade oldVersion = " + oldVersion + "  newVersion = " +newVersion);
    	// DROP TABLE IF EXISTS lets each statement succeed whether or not that table existed at
    	// the stored version, so the list can name tables from any version.
    	db.execSQL("DROP TABLE IF EXISTS " + MsgInfo.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + Session.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + Contact.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + Role.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + GameItem.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + ContactProperties.dbInfo.tableName + ";");
    	// GroupMember here and PlatformContactProperties below are tables that only older upgrade
    	// steps create; dropping them clears leftovers that onCreate would not make or replace.
    	db.execSQL("DROP TABLE IF EXISTS " + GroupMember.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + InformationBean.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + InformationChannel.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + Comment.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + RoleCard.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + RoleFriendShip.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + GroupMemberShip.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + AppContact.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + AppFriendShip.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + PlatformContactProperties.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + SnsFriendShip.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + League.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + OfficialAccountsItem.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + SearchKey.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + Orders.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + FeedItem.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + MomentPersonalData.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + RemindMsg.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + UserRemarkItem.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + RoleRemarkItem.dbInfo.tableName + ";");
    	// IF EXISTS keeps these from failing; SQLite also removes an index when its table is
    	// dropped, so after MsgInfo is gone they may find nothing.
    	db.execSQL("DROP INDEX IF EXISTS msg_f_svrId_index;");
    	db.execSQL("DROP INDEX IF EXISTS msg_f_groupId_f_createTime_index;");
    	db.execSQL("DROP INDEX IF EXISTS msg_f_toRoleId_f_fromRoleId_index;");
    	db.execSQL("DROP TABLE IF EXISTS " + RejectedMessage.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + RejectedPhone.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + HonorPicInfo.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + ColumnInfo.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + AlarmItem.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + SceneCache.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + HotFeedItem.dbInfo.tableName + ";");
    	db.execSQL("DROP TABLE IF EXISTS " + GameRoleShip.dbInfo.tableName + ";");
    	// onCreate runs only after every drop, so each CREATE_TABLE meets a free name, and the
    	// indexes come back with their current column lists.
    	onCreate(db);
    }

	/**
	 * Migrations are cumulative: the switch has no break, so control enters at the case for the
	 * stored oldVersion and falls through every later case to the end. From 33, for example, cases
	 * 33, 34 and 35 run in that order. newVersion is not read. SQLiteOpenHelper runs this inside
	 * one transaction, so an exception escaping here rolls back the whole upgrade and leaves the
	 * stored version unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, final int oldVersion, int newVersion)
	{
    	// oldVersion is at least 1 and below DATABASE_VERSION here: the framework calls onCreate
    	// for version 0 and onDowngrade for higher versions, so each value that reaches this
    	// switch has a case.
    	switch (oldVersion)
    	{
    		case 1:
    			// addColumnSafe probes before altering, so a step that meets a table already
    			// holding the column, for example one created by a later CREATE_TABLE, adds
    			// nothing.
    			addColumnSafe(db, GameItem.dbInfo.tableName, "f_param", " TEXT default ''");
    		case 2:
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_roleJob", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_uin", " LONG default 0");
    			addColumnSafe(db, Role.dbInfo.tableName, "f_roleJob", " TEXT default ''");
    			addColumnSafe(db, Role.dbInfo.tableName, "f_originalRoleId", " LONG default 0");
    			addColumnSafe(db, Session.dbInfo.tableName, "f_newMsg", " INTEGER default 0");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_fromRoleJob", " TEXT default ''");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_fromRoleLevel", " INTEGER default 0");
    		case 3:
    			addColumnSafe(db, Session.dbInfo.tableName, "f_pushTopTime", " LONG default 0");
    			// ContactProperties first appears at this step; its later columns come in cases 15
    			// and 35, and case 34 rebuilds it.
    			db.execSQL(ContactProperties.CREATE_TABLE);
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_from", " INTEGER default 0");
    			addColumnSafe(db, Role.dbInfo.tableName, "f_newOriginalRoleId", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_order", " INTEGER default 0");
    			addColumnSafe(db, Role.dbInfo.tableName, "f_order", " INTEGER default 0");
    			addColumnSafe(db, Role.dbInfo.tableName, "f_chatStatus", " INTEGER default 0");
    			addColumnSafe(db, GameItem.dbInfo.tableName, "f_chatText", " TEXT default ''");
    		case 4:
    			// Tables new at version 4 are created before any later case adds columns to them
    			// (Comment in case 5, RoleCard in case 15, InformationBean in case 12).
    			db.execSQL(RoleCard.CREATE_TABLE);
    			db.execSQL(GroupMember.CREATE_TABLE);
    			addColumnSafe(db, GameItem.dbInfo.tableName, "f_menuConfig", " TEXT default ''");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_emojiLinks", " TEXT default ''");
    			addColumnSafe(db, Session.dbInfo.tableName, "f_emojiLinks", " TEXT default ''");
    			db.execSQL(InformationBean.CREATE_TABLE);
    			db.execSQL(InformationChannel.CREATE_TABLE);
    			db.execSQL(Comment.CREATE_TABLE);
    			addColumnSafe(db, Role.dbInfo.tableName, "f_stringLevel", " TEXT default ''");
    			db.execSQL("INSERT INTO " + Role.dbInfo.tableName + " (f_stringLevel) SELECT (f_level) FROM " + Role.dbInfo.tableName);
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_stringLevel", " TEXT default ''");
    			// A failure of this copy is caught and ignored, so the upgrade carries on to the
    			// MsgInfo steps whatever Contact's columns are.
    			try
    			{
    				db.execSQL("INSERT INTO " + Contact.dbInfo.tableName + " (f_stringLevel) SELECT (f_level) FROM " + Contact.dbInfo.tableName);
    			}
    			catch (Exception e)
    			{
    			}
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_stringFromRoleLevel", " TEXT default ''");
    			db.execSQL("INSERT INTO " + MsgInfo.dbInfo.tableName + " (f_stringFromRoleLevel) SELECT (f_fromRoleLevel) FROM " + MsgInfo.dbInfo.tableName);
    			addColumnSafe(db, Role.dbInfo.tableName, "f_contactOrder", " TEXT default ''");
    		case 5:
    			// Contact is dropped and recreated from its current CREATE_TABLE, so every contact
    			// row stored before version 6 is discarded; later addColumnSafe calls on Contact
    			// then add only columns that schema lacks.
    			db.execSQL(RoleFriendShip.CREATE_TABLE);
    			db.execSQL(GroupMemberShip.CREATE_TABLE);
    			db.execSQL("DROP TABLE IF EXISTS " + Contact.dbInfo.tableName + ";");
    			db.execSQL(Contact.CREATE_TABLE);
    			// GroupMember, created in case 4, is removed again here; onCreate never makes it.
    			db.execSQL("DROP TABLE IF EXISTS " + GroupMember.dbInfo.tableName + ";");
    			// addColumnSafe inserts a space before defType, so values with or without a
    			// leading space, as here, yield the same ALTER statement.
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_userId", "TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_roleName", "TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_roleId", "LONG default 0");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_roleJob", "TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_roleLevel", "TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_roleIcon", "TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_roleChat", "INTEGER default 0");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_officially", "INTEGER default 0");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_officiallyRead", "INTEGER default 0");
    			addColumnSafe(db, Session.dbInfo.tableName, "f_msgType", "INTEGER default 0");
    		case 6:
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_belongToAdmin", "INTEGER default 0");
    		case 7:
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_duration", "INTEGER default 0");
    		case 8:
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_friendGroupCountStr", "TEXT default ''");
    		case 9:
    			addColumnSafe(db, Role.dbInfo.tableName, "f_common", " INTEGER default 0");
    			addColumnSafe(db, Role.dbInfo.tableName, "f_vest", " INTEGER default 0");
    			db.execSQL(AppContact.CREATE_TABLE);
    			// CREATE INDEX without IF NOT EXISTS throws when the index name is already taken;
    			// each one sits in its own try, so that error is ignored and the next index is
    			// still tried.
    			try
    			{
    				db.execSQL("CREATE INDEX msg_f_svrId_index ON MsgInfo(f_svrId)");
    			}
    			catch (Exception e)
    			{
    			}
    			try
    			{
    				db.execSQL("CREATE INDEX msg_f_groupId_f_createTime_index ON MsgInfo(f_groupId, f_createTime)");
    			}
    			catch (Exception e)
    			{
    			}
    			try
    			{
    				db.execSQL("CREATE INDEX msg_f_toRoleId_f_fromRoleId_index ON MsgInfo(f_toRoleId, f_fromRoleId)");
    			}
    			catch (Exception e)
    			{
    			}
    		case 10:
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_onlineNum", "TEXT default ''");
    		case 11:
    			db.execSQL(AppFriendShip.CREATE_TABLE);
    			// f_msgType must exist on MsgInfo before the two indexes below are rebuilt with it
    			// as their first column.
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_msgType", " INTEGER default 0");
    			addColumnSafe(db, Session.dbInfo.tableName, "f_sessionType", " INTEGER default 0");
    			// The case 9 versions of these indexes are dropped and recreated with f_msgType
    			// leading, so lookups that filter on message type first can use them.
    			db.execSQL("DROP INDEX IF EXISTS msg_f_groupId_f_createTime_index;");
    			db.execSQL("DROP INDEX IF EXISTS msg_f_toRoleId_f_fromRoleId_index;");
    			db.execSQL("CREATE INDEX msg_f_groupId_f_createTime_index ON MsgInfo(f_msgType, f_groupId, f_createTime)");
    			db.execSQL("CREATE INDEX msg_f_toRoleId_f_fromRoleId_index ON MsgInfo(f_msgType, f_toRoleId, f_fromRoleId)");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_sex", " INTEGER default 0");
    			// PlatformContactProperties exists only from this step until case 15 copies its
    			// rows into ContactProperties and drops it.
    			db.execSQL(PlatformContactProperties.CREATE_TABLE);
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_userId", " LONG default 0");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_reviewedContent", "TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_reviewedName", "TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_reviewedId", " LONG default 0");
    			addColumnSafe(db, GameItem.dbInfo.tableName, "f_contactOrder", " TEXT default ''");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_originJson", " TEXT default ''");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_sexTimes", " INTEGER default 0");
    		case 12:
    			// Role and Contact are both dropped and recreated empty from their current
    			// schemas, discarding stored rows; column additions to them afterwards only fill
    			// gaps in those schemas.
    			db.execSQL("DROP TABLE IF EXISTS " + Role.dbInfo.tableName + ";");
    			db.execSQL(Role.CREATE_TABLE);
    			db.execSQL("DROP TABLE IF EXISTS " + Contact.dbInfo.tableName + ";");
    			db.execSQL(Contact.CREATE_TABLE);
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_sysMsgId", " TEXT default ''");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_sysMsgRead", " TEXT default ''");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_requestId", " TEXT default ''");
    			addColumnSafe(db, GameItem.dbInfo.tableName, "f_gameType", " INTEGER default 0");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_ctext", " TEXT default ''");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_ccolor", " TEXT default ''");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_isVideo", " INTEGER default 0");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_playTimes", " TEXT default ''");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_videoTime", " TEXT default ''");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_personalMark", " TEXT default ''");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_followed", " INTEGER default 0");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_totalNum", " INTEGER default 0");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_todayNum", " INTEGER default 0");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_dist", " TEXT default ''");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_isCollected", " INTEGER default 0");
    			addColumnSafe(db, GameItem.dbInfo.tableName, "f_parentContactOrder", " TEXT default ''");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_isTop", " INTEGER default 0");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_mainRoleName", " TEXT default ''");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_mainRoleLevel", " TEXT default ''");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_mainRoleJob", " TEXT default ''");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_location", " INTEGER default 0");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_sex", " INTEGER default 0");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_vid", "  TEXT default ''");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_roomId", "  LONG default 0");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_groupId", " LONG default 0");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_roomName", " TEXT default ''");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_mainRoleId", " LONG default 0");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_isLiked", " INTEGER default 0");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_likedCount", " INTEGER default 0");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_gameOnline", " INTEGER default 0");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_appOnline", " INTEGER default 0");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_mainRoleIcon", " TEXT default ''");
    		case 13:
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_hostType", " INTEGER default 0");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_hostType", " INTEGER default 0");
    			db.execSQL(SnsFriendShip.CREATE_TABLE);
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_areaName", " TEXT default ''");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_serverName", " TEXT default ''");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_visitTime", " TEXT default ''");
    			addColumnSafe(db, GameItem.dbInfo.tableName, "f_bigGameLogo", " TEXT default ''");
    			addColumnSafe(db, GameItem.dbInfo.tableName, "f_slideConfig", " TEXT default ''");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_nobilityLevel", " TEXT default ''");
    		case 14:
    			db.execSQL(League.CREATE_TABLE);
    			// InformationBean is recreated empty here, dropping stored items and columns that
    			// case 12 added unless the current CREATE_TABLE has them too.
    			db.execSQL("DROP TABLE IF EXISTS " + InformationBean.dbInfo.tableName + ";");
    			db.execSQL(InformationBean.CREATE_TABLE);
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_parentGroupId", " LONG default 0");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_groupId2", " LONG default 0");
    		case 15:
    			// Existing Contact rows receive f_status 2 through the column default, not 0.
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_status", " INTEGER default 2");
    			db.execSQL(OfficialAccountsItem.CREATE_TABLE);
    			db.execSQL(SearchKey.CREATE_TABLE);
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_data", " TEXT default ''");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_iconDecorate", " TEXT default ''");
    			addColumnSafe(db, Role.dbInfo.tableName, "f_battleGroupId", " LONG default 0");
    			// f_properType is added before the copy below, which writes it.
    			addColumnSafe(db, ContactProperties.dbInfo.tableName, "f_properType", " INTEGER default 0");
    			try
    			{
    				// Copies every PlatformContactProperties row into ContactProperties, mapping
    				// f_userId to f_roleId and f_belongToUserId to f_belongToRoleId, with
    				// f_olineAwake fixed at 0 and f_properType at 1, which sets them apart from
    				// existing rows (default 0). The drop sits in the same try, so if the copy
    				// fails the old table stays and the error is ignored.
    				db.execSQL("Insert into " + ContactProperties.dbInfo.tableName + "(f_roleId,f_belongToRoleId,f_pushTopTime,f_notifyState,f_notifyUnSound,f_olineAwake,f_properType) " + " select f_userId,f_belongToUserId,f_pushTopTime,f_notifyState,f_notifyUnSound,0,1" + " from PlatformContactProperties");
    				db.execSQL("DROP TABLE IF EXISTS PlatformContactProperties ;");
    			}
    			catch (Exception e)
    			{
    			}
    			addColumnSafe(db, RoleCard.dbInfo.tableName, "f_extraData", " TEXT default ''");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_isUrl", " INTEGER default 0");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_playUrl", " TEXT default ''");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_urlType", " INTEGER default 0");
    		case 16:
    			addColumnSafe(db, Role.dbInfo.tableName, "f_friendCount", " INTEGER default 0");
    			addColumnSafe(db, Role.dbInfo.tableName, "f_contactOrder", " TEXT default ''");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_roleText", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_onlineStatus", " INTEGER default 0");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_channelType", " INTEGER default 0");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_fromRoleRank", " INTEGER default 0");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_nickNameColor", " TEXT default ''");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_nickNameClickDesc", " TEXT default ''");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_roleId", " LONG default 0");
    		case 17:
    			addColumnSafe(db, Role.dbInfo.tableName, "f_fromRoleRank", " INTEGER default 0");
    			addColumnSafe(db, Role.dbInfo.tableName, "f_nickNameColor", " TEXT default ''");
    			addColumnSafe(db, Role.dbInfo.tableName, "f_nickNameClickDesc", " TEXT default ''");
    		case 18:
    			addColumnSafe(db, OfficialAccountsItem.dbInfo.tableName, "f_hassetting", " INTEGER default 0");
    			addColumnSafe(db, OfficialAccountsItem.dbInfo.tableName, "f_settings", " TEXT default ''");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_isInteract", " INTEGER default 0");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_rank", " INTEGER default 0");
    			// Existing RoleFriendShip rows receive f_relationType 1 by default, while f_notDel
    			// and f_belongToType default to 0.
    			addColumnSafe(db, RoleFriendShip.dbInfo.tableName, "f_relationType", " INTEGER default 1");
    			addColumnSafe(db, RoleFriendShip.dbInfo.tableName, "f_notDel", " INTEGER default 0");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_fromRoleRank", " INTEGER default 0");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_nickNameColor", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_nickNameClickDesc", " TEXT default ''");
    			// Role is recreated empty again (after case 12), so role rows stored before
    			// version 19 are discarded here.
    			db.execSQL("DROP TABLE IF EXISTS " + Role.dbInfo.tableName + ";");
    			db.execSQL(Role.CREATE_TABLE);
    			// The groupId index gains f_hostType, added in case 13, as a fourth column; this
    			// is the form onCreate builds.
    			db.execSQL("DROP INDEX IF EXISTS msg_f_groupId_f_createTime_index;");
    			db.execSQL("CREATE INDEX msg_f_groupId_f_createTime_index ON MsgInfo(f_msgType, f_groupId, f_createTime, f_hostType)");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_taskId", "TEXT default ''");
    			addColumnSafe(db, RoleFriendShip.dbInfo.tableName, "f_belongToType", " INTEGER default 0");
    		case 19:
    			addColumnSafe(db, Role.dbInfo.tableName, "f_disLimit", " TEXT default ''");
    		case 20:
    			db.execSQL(Orders.CREATE_TABLE);
    			// f_teamPos defaults to -1 for existing contacts, unlike the 0 default of most
    			// integer columns here.
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_teamPos", " INTEGER default -1");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_border", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_fromRoleName", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_fromRoleLevel", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_fromRoleIcon", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_fromRoleJob", " TEXT default ''");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_border", " TEXT default ''");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_userLevel", " TEXT default ''");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_userLevel", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_userLevel", " TEXT default ''");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_buttonInfo", " TEXT default ''");
    			db.execSQL(MomentPersonalData.CREATE_TABLE);
    			db.execSQL(RemindMsg.CREATE_TABLE);
    			db.execSQL(FeedItem.CREATE_TABLE);
    		case 21:
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_teamPosData", " TEXT default ''");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_typeName", " TEXT default ''");
    		case 22:
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_btGroupId", " LONG default 0");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_type", " INTEGER default 0");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_moreReply", " INTEGER default 0");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_totalReplyNum", " INTEGER default 0");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_replyUserId", " LONG default 0");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_replyRoleId", " LONG default 0");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_iInfoId", " LONG default 0");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_subCommentInfos", " TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_serverName", " TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_areaName", " TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_replyNickName", " TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_replyRoleName", " TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_parentCommentId", " TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_subReplyCommentId", " TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_isNew", " INTEGER default 0");
    			addColumnSafe(db, FeedItem.dbInfo.tableName, "f_relDesc", " TEXT default ''");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_isNew", " INTEGER default 0");
    		case 23:
    			// CREATE TABLE AS SELECT copies only the listed columns, so Contact is rebuilt
    			// holding exactly these columns and any other column is removed with its data. A
    			// table made this way carries no PRIMARY KEY or AUTOINCREMENT constraint; case 31
    			// later rebuilds Contact with f_id declared as INTEGER PRIMARY KEY AUTOINCREMENT.
    			try
    			{
					// If any listed column is missing, this select throws before Contact is
					// touched; only after the copy succeeds is the old table dropped and temp1
					// renamed into its place.
					db.execSQL("create table temp1 as select f_id, f_accountType, f_roleId, f_roleName, f_groupType, f_roleIcon, f_stringLevel, f_onlineStatus, f_friendGroupCount, f_friendGroupCountStr, f_roleJob, f_uin, f_roleChat, f_belongToAdmin, f_duration, f_userId, f_openId, f_groupId2, f_vid, f_title, f_imageAddr, f_userName, f_userSex, f_vest, f_owner, f_photoDuration, f_hostType, f_parentGroupId, f_status, f_fromRoleRank, f_nickNameColor, f_nickNameClickDesc, f_rank, f_border, f_fromRoleName, f_fromRoleLevel, f_fromRoleJob, f_fromRoleIcon, f_userLevel, f_teamPosData from " + Contact.dbInfo.tableName + ";");
					db.execSQL("drop table " + Contact.dbInfo.tableName + ";");
					db.execSQL("alter table temp1 rename to " + Contact.dbInfo.tableName + ";");
				}
    			catch (Exception e)
    			{
    				// On any failure Contact is replaced by an empty table from its CREATE_TABLE,
    				// and a half-made temp1 is removed so later steps that create temp1 do not
    				// collide with it.
    				db.execSQL("DROP TABLE IF EXISTS " + Contact.dbInfo.tableName + ";");
    				db.execSQL("DROP TABLE IF EXISTS temp1;");
    				db.execSQL(Contact.CREATE_TABLE);
    			}
    			db.execSQL(UserRemarkItem.CREATE_TABLE);
    			db.execSQL(RoleRemarkItem.CREATE_TABLE);
    			// f_fromUserId is added here; case 25 fills it for private messages and puts it in
    			// an index.
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_fromUserId", " LONG default 0");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_serverId", " INTEGER default 0");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_watch", " INTEGER default 0");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_newOriginalRoleId", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_roleDesc", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_fromRoleDesc", " TEXT default ''");
    			db.execSQL(RejectedMessage.CREATE_TABLE);
    			db.execSQL(RejectedPhone.CREATE_TABLE);
    			db.execSQL(HonorPicInfo.CREATE_TABLE);
    			db.execSQL(ColumnInfo.CREATE_TABLE);
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_type", " INTEGER default 0");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_infoType", " TEXT default ''");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_belongToColumnId", " LONG default 0");
    			// f_views defaults to -1 for existing items rather than 0.
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_views", " INTEGER default -1");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_mainRoleDesc", " TEXT default ''");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_fromRoleDesc", " TEXT default ''");
    			addColumnSafe(db, Role.dbInfo.tableName, "f_roleDesc", " TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_support", " TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_supportColor", " INTEGER default 0");
    			addColumnSafe(db, InformationBean.dbInfo.tableName, "f_param", "TEXT default ''");
    		case 24:
    			db.execSQL(AlarmItem.CREATE_TABLE);
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_vipTips", " TEXT default ''");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_nickNameColor", " TEXT default ''");
    		case 25:
    			db.execSQL(SceneCache.CREATE_TABLE);
    			db.execSQL(HotFeedItem.CREATE_TABLE);
    			//重建session表，失败则清空重建
    			try
    			{
    				// temp1 is dropped first in case an earlier failed rebuild left it behind,
    				// since CREATE TABLE AS fails when the name is taken.
    				db.execSQL("DROP TABLE IF EXISTS temp1;");
					// Session keeps only these listed columns, with the same copy, drop and rename
					// order as the Contact rebuild in case 23 and the same empty-table fallback.
					db.execSQL("create table temp1 as select f_id, f_belongRoleId, f_roleId, f_roleName, f_groupId, f_showContent, f_msgContent, f_msgId, f_msgStatus, f_lastMsgUpdateTime, f_newMsg, f_pushTopTime, f_emojiLinks, f_msgType, f_sessionType from " + Session.dbInfo.tableName + ";");
					db.execSQL("drop table " + Session.dbInfo.tableName + ";");
					db.execSQL("alter table temp1 rename to " + Session.dbInfo.tableName + ";");
				}
    			catch (Exception e)
    			{
    				db.execSQL("DROP TABLE IF EXISTS " + Session.dbInfo.tableName + ";");
    				db.execSQL("DROP TABLE IF EXISTS temp1;");
    				db.execSQL(Session.CREATE_TABLE);
    			}
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_fromUserName", " TEXT default ''");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_fromUserIcon", " TEXT default ''");
    			// f_toUserId must exist before the updates below write to it, and both user-id
    			// columns before the index at the end of this block names them.
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_toUserId", " LONG default 0");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_gameId", " INTEGER default 0");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_vest", " INTEGER default 0");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_vipTips", " TEXT default ''");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_jumpType", " INTEGER default 0");
    			addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_receiveGroupId", " LONG default 0");
    			//私聊消息的roleId移到对应的userId字段
    			db.execSQL("update " + MsgInfo.dbInfo.tableName + " set f_fromUserId = f_fromRoleId " + " where f_msgType = 1;");
    			db.execSQL("update " + MsgInfo.dbInfo.tableName + " set f_fromRoleId = 0 " + " where f_msgType = 1;");
    			db.execSQL("update " + MsgInfo.dbInfo.tableName + " set f_toUserId = f_toRoleId " + " where f_msgType = 1;");
    			db.execSQL("update " + MsgInfo.dbInfo.tableName + " set f_toRoleId = 0 " + " where f_msgType = 1;");
    			db.execSQL("DROP INDEX IF EXISTS msg_f_toRoleId_f_fromRoleId_index;");
    			// This is the index form onCreate builds. The preference flag set just after it is
    			// written whether or not the Session rebuild above fell back to an empty table.
    			db.execSQL("CREATE INDEX msg_f_toRoleId_f_fromRoleId_index ON MsgInfo(f_msgType, f_toRoleId, f_fromRoleId, f_fromUserId, f_toUserId)");
    			//设置合并私聊session的标记
    			GlobalPreferences.getInstance().putBoolean("MERGE_PRIVATE_CHAT_SESSION", true);
    			
    			// FeedItem and MomentPersonalData exist from case 20, so these additions only ever
    			// target tables already present.
    			addColumnSafe(db, FeedItem.dbInfo.tableName, "f_sex", " INTEGER default 0");
    			addColumnSafe(db, FeedItem.dbInfo.tableName, "f_vipTips", " TEXT default ''");
    			addColumnSafe(db, FeedItem.dbInfo.tableName, "f_nickNameColor", " TEXT default ''");
    			addColumnSafe(db, FeedItem.dbInfo.tableName, "f_userLevel", " TEXT default ''");
    			addColumnSafe(db, FeedItem.dbInfo.tableName, "f_jumpType", " INTEGER default 0");
    			addColumnSafe(db, FeedItem.dbInfo.tableName, "f_corner", " TEXT default ''");
    			addColumnSafe(db, FeedItem.dbInfo.tableName, "f_canAdd", " INTEGER default 0");
    			
    			addColumnSafe(db, MomentPersonalData.dbInfo.tableName, "f_vipTips", " TEXT default ''");
    			addColumnSafe(db, MomentPersonalData.dbInfo.tableName, "f_nickNameColor", " TEXT default ''");
    			addColumnSafe(db, MomentPersonalData.dbInfo.tableName, "f_userLevel", " TEXT default ''");
    			addColumnSafe(db, MomentPersonalData.dbInfo.tableName, "f_canAdd", " INTEGER default ''");
    			addColumnSafe(db, MomentPersonalData.dbInfo.tableName, "f_canAddTip", " TEXT default ''");
    			addColumnSafe(db, MomentPersonalData.dbInfo.tableName, "f_jumpType", " INTEGER default 0");
    			
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_onlineStatus", " INTEGER default 0");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_canWatch", " INTEGER default 0");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_onlineStatus", " INTEGER default 0");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_border", " TEXT default ''");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_jumpType", " INTEGER default 0");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_canBattle", " INTEGER default 0");
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_offlineTime", " INTEGER default 0");
    			
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_gameId", " INTEGER default 0");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_subs", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_memberIcon", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_memberDesc", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_lastMessage", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_vipTips", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_userIcon", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_battle", " INTEGER default 0");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_jumpType", " INTEGER default 0");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_roleText", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_offlineTime", " INTEGER default 0");
    			
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_roleDesc", " TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_vipTips", " TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_color", " TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_border", " TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_vest", " INTEGER default 0");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_userLevel", " TEXT default ''");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_online", " INTEGER default 0");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_jumpType", " INTEGER default 0");
    			
    			addColumnSafe(db, GameItem.dbInfo.tableName, "f_friendMenuConfig", " TEXT default ''");
    			
    			addColumnSafe(db, Role.dbInfo.tableName, "f_chatGroupList", " TEXT default ''");
    			addColumnSafe(db, Role.dbInfo.tableName, "f_jumpType", " INTEGER default 0");
    			addColumnSafe(db, Role.dbInfo.tableName, "f_chatgGroupIds", " TEXT default ''");
    			addColumnSafe(db, Role.dbInfo.tableName, "f_roleText", " TEXT default ''");
    			
    			addColumnSafe(db, ColumnInfo.dbInfo.tableName, "f_userId", " LONG default 0");
    			addColumnSafe(db, ColumnInfo.dbInfo.tableName, "f_jumpType", " INTEGER default 0");
    			
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_replyVest", " INTEGER default 0");
    			addColumnSafe(db, Comment.dbInfo.tableName, "f_replyJumpType", " INTEGER default 0");
    		case 26:
    			// The same column goes to both AppContact and Contact; case 31 then copies the
    			// Contact one into its rebuilt table.
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_offlineTimeStr", " TEXT default ''");
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_offlineTimeStr", " TEXT default ''");
    		case 27:
    			// f_canAdd was already added in case 25; for upgrades starting before 26 the probe
    			// finds it and nothing runs, while upgrades starting at 26 or 27 add it here if
    			// the table lacks it.
    			addColumnSafe(db, FeedItem.dbInfo.tableName, "f_canAdd", " INTEGER default 0");
    		case 28:
    			addColumnSafe(db, FeedItem.dbInfo.tableName, "f_border", " TEXT default ''");
    		case 29:
    			addColumnSafe(db, AppContact.dbInfo.tableName, "f_isAdmin", " INTEGER default 0");
    		case 30:
    			// Existing contacts receive f_noitfyOnlie -1 by default; it must exist before case
    			// 31 copies it.
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_noitfyOnlie", " INTEGER default -1");
    		case 31:
    			//重建Session表和Contact表并迁移数据，失败则清空重建
    			try 
    			{
    			    // Session is renamed aside as temp1, created anew with f_id as INTEGER PRIMARY
    			    // KEY AUTOINCREMENT, refilled from temp1, and temp1 dropped. f_id is not in
    			    // the copied list, so each session row gets a fresh id in insertion order.
    			    db.execSQL("DROP TABLE IF EXISTS temp1;");
                    db.execSQL("alter table " + Session.dbInfo.tableName + " rename to temp1 ;");
                    // The new table is created under the literal name Session while the rename and
                    // insert use Session.dbInfo.tableName, so this step depends on that field
                    // being Session.
                    db.execSQL("CREATE TABLE IF NOT EXISTS Session ( f_belongRoleId LONG, f_emojiLinks TEXT, f_groupId LONG, f_id  INTEGER  PRIMARY KEY AUTOINCREMENT , f_lastMsgUpdateTime LONG, f_msgContent TEXT, f_msgId LONG, f_msgStatus INTEGER, f_msgType INTEGER, f_newMsg INTEGER, f_pushTopTime LONG, f_roleId LONG, f_roleName TEXT, f_sessionType INTEGER, f_showContent TEXT);");
                    db.execSQL("insert into " + Session.dbInfo.tableName + " ( f_belongRoleId, f_roleId, f_roleName, f_groupId, f_showContent, f_msgContent, f_msgId, f_msgStatus, f_lastMsgUpdateTime, f_newMsg, f_pushTopTime, f_emojiLinks, f_msgType, f_sessionType ) " + "select " + " f_belongRoleId, f_roleId, f_roleName, f_groupId, f_showContent, f_msgContent, f_msgId, f_msgStatus, f_lastMsgUpdateTime, f_newMsg, f_pushTopTime, f_emojiLinks, f_msgType, f_sessionType " + " from temp1 ;");
                    db.execSQL("DROP TABLE IF EXISTS temp1;");
                } 
    			catch (Exception e) 
    			{
    			    // If any step fails, Session ends up empty from its CREATE_TABLE; dropping
    			    // temp1 also discards the renamed old rows.
    			    e.printStackTrace();
    			    db.execSQL("DROP TABLE IF EXISTS " + Session.dbInfo.tableName + ";");
    			    db.execSQL("DROP TABLE IF EXISTS temp1;");
    				db.execSQL(Session.CREATE_TABLE);
    			}
    			try 
    			{
                    db.execSQL("DROP TABLE IF EXISTS temp1;");
                    // Contact gets the same rename, recreate and copy treatment, again under the
                    // literal name Contact. The select names columns added in cases 13 to 30, so a
                    // Contact table missing any of them throws and the catch leaves Contact empty.
                    // f_id is not copied, so contacts are renumbered.
                    db.execSQL("alter table " + Contact.dbInfo.tableName + " rename to temp1 ;");
                    db.execSQL("CREATE TABLE IF NOT EXISTS Contact ( f_accountType INTEGER, f_battle INTEGER, f_belongToAdmin INTEGER, f_border TEXT, f_duration INTEGER, f_friendGroupCount INTEGER, f_friendGroupCountStr TEXT, f_fromRoleDesc TEXT, f_fromRoleIcon TEXT, f_fromRoleJob TEXT, f_fromRoleLevel TEXT, f_fromRoleName TEXT, f_fromRoleRank INTEGER, f_gameId INTEGER, f_groupId2 LONG, f_groupType INTEGER, f_hostType INTEGER, f_id  INTEGER  PRIMARY KEY AUTOINCREMENT , f_imageAddr TEXT, f_jumpType INTEGER, f_lastMessage TEXT, f_memberDesc TEXT, f_memberIcon TEXT, f_newOriginalRoleId TEXT, f_nickNameClickDesc TEXT, f_nickNameColor TEXT, f_noitfyOnlie INTEGER, f_offlineTime LONG, f_offlineTimeStr TEXT, f_onlineStatus INTEGER, f_openId TEXT, f_owner LONG, f_parentGroupId LONG, f_photoDuration INTEGER, f_rank INTEGER, f_roleChat INTEGER, f_roleDesc TEXT, f_roleIcon TEXT, f_roleId LONG, f_roleJob TEXT, f_roleName TEXT, f_roleText TEXT, f_serverId INTEGER, f_status INTEGER, f_stringLevel TEXT, f_subs TEXT, f_teamPosData TEXT, f_title TEXT, f_uin TEXT, f_userIcon TEXT, f_userId LONG, f_userLevel TEXT, f_userName TEXT, f_userSex INTEGER, f_vest INTEGER, f_vid TEXT, f_vipTips TEXT, f_watch INTEGER);");
                    db.execSQL("insert into " + Contact.dbInfo.tableName
                            + " ( f_accountType, f_roleId, f_roleName, f_groupType, f_roleIcon, f_stringLevel, f_onlineStatus, f_offlineTime, f_friendGroupCount, f_friendGroupCountStr, f_roleJob, f_roleDesc, f_uin, f_roleChat, f_belongToAdmin, f_duration, f_userId, f_openId, f_groupId2, f_vid, f_title, f_imageAddr, f_userName, f_userSex, f_vest, f_owner, f_photoDuration, f_hostType, f_parentGroupId, f_status, f_fromRoleRank, f_nickNameColor, f_nickNameClickDesc, f_rank, f_border, f_fromRoleName, f_fromRoleLevel, f_fromRoleJob, f_fromRoleDesc, f_fromRoleIcon, f_userLevel, f_teamPosData, f_serverId, f_watch, f_battle, f_newOriginalRoleId, f_userIcon, f_gameId, f_subs, f_memberIcon, f_memberDesc, f_lastMessage, f_vipTips, f_jumpType, f_roleText, f_offlineTimeStr, f_noitfyOnlie ) "
                            + "select "
                            + " f_accountType, f_roleId, f_roleName, f_groupType, f_roleIcon, f_stringLevel, f_onlineStatus, f_offlineTime, f_friendGroupCount, f_friendGroupCountStr, f_roleJob, f_roleDesc, f_uin, f_roleChat, f_belongToAdmin, f_duration, f_userId, f_openId, f_groupId2, f_vid, f_title, f_imageAddr, f_userName, f_userSex, f_vest, f_owner, f_photoDuration, f_hostType, f_parentGroupId, f_status, f_fromRoleRank, f_nickNameColor, f_nickNameClickDesc, f_rank, f_border, f_fromRoleName, f_fromRoleLevel, f_fromRoleJob, f_fromRoleDesc, f_fromRoleIcon, f_userLevel, f_teamPosData, f_serverId, f_watch, f_battle, f_newOriginalRoleId, f_userIcon, f_gameId, f_subs, f_memberIcon, f_memberDesc, f_lastMessage, f_vipTips, f_jumpType, f_roleText, f_offlineTimeStr, f_noitfyOnlie "
                            + " from temp1 ;");
                    db.execSQL("DROP TABLE IF EXISTS temp1;");
                } 
                catch (Exception e) {
                    e.printStackTrace();
                    db.execSQL("DROP TABLE IF EXISTS " + Contact.dbInfo.tableName + ";");
                    db.execSQL("DROP TABLE IF EXISTS temp1;");
                    db.execSQL(Contact.CREATE_TABLE);
                }
    		// FeedItem's f_onlineStatus defaults to -1 for existing rows.
    		case 32:
    			addColumnSafe(db, FeedItem.dbInfo.tableName, "f_onlineStatus", " INTEGER default -1");
    			addColumnSafe(db, FeedItem.dbInfo.tableName, "f_offlineTimeStr", " TEXT default ''");
    			addColumnSafe(db, MomentPersonalData.dbInfo.tableName, "f_border", " TEXT default ''");
    			addColumnSafe(db, MomentPersonalData.dbInfo.tableName, "f_sex", " INTEGER default 0");
    		case 33:
    			addColumnSafe(db, Contact.dbInfo.tableName, "f_memberCount", " INTEGER default 0");
    		// Two more merge flags are written to GlobalPreferences before any schema work in this
    		// case, so they are set even if the rebuild below falls back to an empty table.
    		case 34:
    		    //设置合并聊天室和自定义群组session的标记
                GlobalPreferences.getInstance().putBoolean("MERGE_CHATROOM_SESSION", true);
                GlobalPreferences.getInstance().putBoolean("MERGE_CUSTOMGROUP_SESSION", true);
                try 
                {
                    //重建ContactProperties表，调整字段顺序
                    db.execSQL("DROP TABLE IF EXISTS temp1;");
                    // temp1 gets ContactProperties' columns in a fixed order with f_id as INTEGER
                    // PRIMARY KEY AUTOINCREMENT. Unlike case 31, f_id is copied, so rows keep
                    // their ids. The select reads f_olineAwake, which case 35 adds only
                    // afterwards, so a table lacking it makes this throw and the catch recreates
                    // ContactProperties empty.
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + "temp1" + " ( f_belongToRoleId LONG,   f_id  INTEGER  PRIMARY KEY AUTOINCREMENT , f_notifyState INTEGER, " + "f_olineAwake INTEGER , f_notifyUnSound INTEGER , f_properType INTEGER, f_pushTopTime LONG, f_roleId LONG" + ");");
                    db.execSQL("insert into " + "temp1" + " ( f_belongToRoleId" + " , f_id" + " , f_notifyState" + " , f_olineAwake" + " , f_notifyUnSound" + " , f_properType" + " , f_pushTopTime" + " , f_roleId" + " ) " + "select" + " f_belongToRoleId" + " , f_id" + " , f_notifyState" + " , f_olineAwake" + " , f_notifyUnSound" + " , f_properType" + " , f_pushTopTime" + " , f_roleId" + " from " + ContactProperties.dbInfo.tableName + " ;");
                    // The old table is dropped only after the copy succeeds; the rename then moves
                    // temp1 into its name.
                    db.execSQL("DROP TABLE IF EXISTS " + ContactProperties.dbInfo.tableName + " ;");
                    db.execSQL("alter table " + "temp1" + " rename to " + ContactProperties.dbInfo.tableName + " ;");
                } 
                catch (Exception e) 
                {
                    e.printStackTrace();
                    db.execSQL("DROP TABLE IF EXISTS " + ContactProperties.dbInfo.tableName + ";");
                    db.execSQL("DROP TABLE IF EXISTS temp1;");
                    db.execSQL(ContactProperties.CREATE_TABLE);
                }
    	        
    	        //删除f_type为7和8的关系记录
    	        db.delete(RoleFriendShip.dbInfo.tableName, "f_type = 7 OR f_type = 8", null);
    	        //删除f_groupType为1000的群组
    	        db.delete(Contact.dbInfo.tableName, "f_groupType = 1000", null);
    	        
    	        // GameRoleShip here and ConfigVideo below are created in this case only, matching
    	        // the last two tables onCreate makes.
    	        db.execSQL(GameRoleShip.CREATE_TABLE);
    	        //消息表加字段
    	        addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_extroInfo", " TEXT default ''");
    	        //消息表加字段
    	        addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_style", " TEXT default ''");
    	        //消息表加字段
    	        addColumnSafe(db, MsgInfo.dbInfo.tableName, "f_isIllegal", " INTEGER default 0");
    	        //资讯表加字段
                addColumnSafe(db, InformationBean.dbInfo.tableName, "f_docid", " TEXT default ''");
              //资讯表加字段
                addColumnSafe(db, InformationBean.dbInfo.tableName, "f_pageType", " TEXT default ''");
                //新增视频配置表
    	        db.execSQL(ConfigVideo.CREATE_TABLE);
    	        //游戏表加字段
    	        addColumnSafe(db, GameItem.dbInfo.tableName, "f_shortDesc", " TEXT default ''");
    		// Last case: starting from 35 only this step runs. It adds f_olineAwake to
    		// ContactProperties if the table lacks it, after case 34's rebuild for upgrades that
    		// pass through there.
    		case 35:
    			addColumnSafe(db, ContactProperties.dbInfo.tableName, "f_olineAwake", " INTEGER default 0");
    	}
	}
	
	//查询列失败时认为列不存在，追加该列
	private void addColumnSafe(SQLiteDatabase db, String table, String column, String defType)
	{
        // The cursor stays null if the query throws, which the finally block checks before
        // closing.
        Cursor cursor = null;
        try
        {
        	// Selecting just this column makes SQLite compile a statement naming it; for an
        	// unknown column or table, db.query throws and the catch treats that as the column
        	// being absent. No row is read, so empty and filled tables are probed alike.
        	cursor = db.query(table, new String[] { column }, null,
                    null, null, null, null, null);
            // A null cursor means no ALTER; the finally block still runs.
            if (cursor == null)
            	return;
        }
        catch (Exception e)
        {
			// The ALTER runs inside the catch, so its own exception, for example when the table
			// itself is missing, propagates out of onUpgrade. Table T, column f_x and defType "
			// INTEGER default 0" give: alter table T add f_x  INTEGER default 0 (SQLite ignores
			// the doubled space).
			db.execSQL("alter table " + table + " add " + column + " " + defType);
        }
        finally
        {
            // Closed on both the success and failure paths, so a probe never leaves a cursor open
            // on the database being upgraded.
            if (cursor != null)
            {
                cursor.close();
            }
        }
	}

	/**
	 * Static accessor for the schema version, readable without creating a helper or opening a
	 * database.
	 */
	public static int getDbVersion()
	{
		return DATABASE_VERSION;
	}
}
