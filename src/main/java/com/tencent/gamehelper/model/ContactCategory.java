/*
 * Holds one section of a contact list in memory: a name, a type from the TYPE_ constants, online
 * and total counts, a sort order and a loading flag. Sub-sections go in mThumbList, sort choices
 * in sortItems and one Contact in con. It is not a DBItem, so nothing here is stored in a table.
 * Each constructor sets only the fields it takes and leaves the rest at their defaults.
 */
package com.tencent.gamehelper.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactCategory implements java.io.Serializable {
	
	private static final long serialVersionUID = -3165089670642861814L;

	public static final int TYPE_FRIENDS = 0;

	public static final int TYPE_GROUP = 1;

	/** 相亲 */
	public static final int TYPE_MEET = 2;

	public static final int TYPE_ROOM = 3;
	/** 游戏中成员 */
	public static final int TYPE_APPFRIENDS = 4;
	/** 陌生人 */
	public static final int TYPE_STRANGER = 5;
	/** 黑名单 */
	public static final int TYPE_BLACKLIST = 6;
	/** 附近的人名单 */
	public static final int TYPE_NEARBY = 7;
	/** sns好友列表*/
	public static final int TYPE_SNS_FRIENDS = 8;
	/** 官方服务列表*/
	public static final int TYPE_OFFICIAL = 9;
	/** 自建群列表 */
	public static final int TYPE_GROUP_SELFBUILD = 10;

	/**
	 * Numbered apart from the TYPE_ constants, so 1 means CHAT_ROOM_BIG here but TYPE_GROUP there;
	 * keep the two sets in separate fields.
	 */
	public static final int CHAT_ROOM_BIG = 1;
	public static final int CHAT_ROOM_SMALL = 2;

	/**
	 * Null until assigned, while mThumbList starts as an empty list.
	 */
	public ArrayList<SortItem> sortItems = null;

	/** 分类名字 */
	public String name;

	/**
	 * 在线人数。
	 */
	public int currOnline;
	/**
	 * 总人数。
	 */
	public int totalSession;

	/**
	 * 排序。
	 */
	public int order;
	/**
	 * 类型
	 */
	public int type;
	/**
	 * 是否正在加载。
	 */
	public boolean isLoading;

	public List<ContactCategory> mThumbList = new ArrayList<ContactCategory>();
	public int chatRoomType;
	public int mSexType = 0;
	public int mFollowType = 1;

	/** 联系人 */
	public Contact con;

	public ContactCategory() {

	}

	public ContactCategory(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public ContactCategory(String name, int currOnline, int type) {
		this.name = name;
		this.currOnline = currOnline;
		this.type = type;
	}

	public ContactCategory(String name, int currOnline, int totalSession,
			int type) {
		this.name = name;
		this.currOnline = currOnline;
		this.totalSession = totalSession;
		this.type = type;
	}

	public ContactCategory(String name, int currOnline, int totalSession,
			int type, int order) {
		this.name = name;
		this.currOnline = currOnline;
		this.totalSession = totalSession;
		this.type = type;
		this.order = order;
	}

	public static class SortItem implements Serializable {

		public int id;
		public String name;

		public SortItem(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}
}
