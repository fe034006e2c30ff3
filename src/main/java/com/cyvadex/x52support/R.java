package com.cyvadex.x52support;

/** 插件资源ID */
public final class R {
	public static final class drawable {
		public static final int game_support_x52_guild_icon_small0 = 2130838253;
		public static final int game_support_x52_icon_small = 2130838254;
		public static final int game_support_x52_app_icon = 2130838252;
	}
	// layout
	public static final class layout {
		public static final int game_support_game = 2130903395;
		public static final int game_support_x52_notification_layout = 2130903396;
	}

	public static final class id {
		public static final int title_layout = 2131559424;
		public static final int tv1 = 2131559914;
		public static final int btns = 2131559910;
		public static final int btns2 = 2131559911;
		public static final int btns3 = 2131559912;
		public static final int btns4 = 2131559913;
		public static final int tv2 = 2131559915;
		public static final int notification_image = 2131559916;
		public static final int tv_title_right_block = 2131559917;
		public static final int notification_time = 2131559918;
		public static final int notification_title = 2131559919;
		public static final int tv_time_block = 2131559920;
		public static final int notification_text = 2131559921;
	
	}
	public static final class string {
		public static final int game_support_aar_resource = 2131296545;
	}
	public static final class style {

		public static final int game_support_NotificationText = 2131362261;
		public static final int game_support_NotificationTitle = 2131362262;
	}
}
