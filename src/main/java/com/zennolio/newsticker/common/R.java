package com.zennolio.newsticker.common;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int dragndrop_background=0x7f010023;
        public static final int expanded_height=0x7f010021;
        public static final int grabber=0x7f010022;
        public static final int normal_height=0x7f010020;
        public static final int remove_mode=0x7f010024;
    }
    public static final class drawable {
        public static final int ic_drag_item=0x7f020018;
        public static final int ic_launcher=0x7f020019;
        public static final int ic_manage_feeds_list_item_bullet=0x7f02001a;
        public static final int ic_pref_ad=0x7f02001f;
        public static final int ic_pref_browser=0x7f020020;
        public static final int ic_pref_clock=0x7f020021;
        public static final int ic_pref_hardware=0x7f020022;
        public static final int ic_pref_import=0x7f020023;
        public static final int ic_pref_lf=0x7f020024;
        public static final int ic_pref_manage=0x7f020025;
        public static final int ic_pref_osd_delay=0x7f020026;
        public static final int ic_pref_rss_items_limit=0x7f020027;
        public static final int ic_pref_service=0x7f020028;
        public static final int ic_pref_service_enabled=0x7f020029;
        public static final int ic_pref_start_when_docked=0x7f02002a;
        public static final int ic_pref_style=0x7f02002b;
        public static final int ic_pref_ticker_r2l=0x7f02002c;
        public static final int ic_pref_ticker_size=0x7f02002d;
        public static final int ic_pref_ticker_speed=0x7f02002e;
        public static final int ic_pref_ticker_style=0x7f02002f;
        public static final int ic_pref_transparent_window=0x7f020030;
        public static final int ic_pref_update_delay=0x7f020031;
        public static final int ic_remove_item=0x7f020032;
        public static final int no_background=0x7f020033;
    }
    public static final class id {
        public static final int busyBox=0x7f080023;
        public static final int dragItem=0x7f080022;
        public static final int feedItem=0x7f080025;
        public static final int feedList=0x7f080021;
        public static final int feedUri=0x7f080026;
        public static final int fling=0x7f080014;
        public static final int none=0x7f080000;
        public static final int progressBar1=0x7f08001c;
        public static final int removeItem=0x7f080024;
        public static final int seekbar=0x7f080027;
        public static final int slide=0x7f080015;
        public static final int slideLeft=0x7f080017;
        public static final int slideRight=0x7f080016;
        public static final int wallpapersList=0x7f08001b;
    }
    public static final class layout {
        public static final int choose_wallpaper=0x7f030001;
        public static final int import_feeds=0x7f030002;
        public static final int main=0x7f030003;
        public static final int manage_feeds=0x7f030004;
        public static final int manage_feeds_list_item=0x7f030005;
        public static final int manage_feeds_simple_list_item=0x7f030006;
        public static final int preference_widget_seekbar=0x7f030008;
    }
    public static final class string {
        public static final int app_name=0x7f060021;
        public static final int choose_system_wallpaper=0x7f060034;
        public static final int choose_system_wallpaper_desc=0x7f060035;
        public static final int choose_wallpaper=0x7f060032;
        public static final int choose_wallpaper_configuring=0x7f060037;
        public static final int choose_wallpaper_desc=0x7f060033;
        public static final int choose_wallpaper_searching=0x7f060038;
        public static final int hardware_rendering=0x7f060023;
        public static final int hello=0x7f060020;
        public static final int importing_feeds=0x7f06002c;
        public static final int manage_feeds=0x7f06002b;
        public static final int news_ticker_view_settings=0x7f060022;
        public static final int other_view_settings=0x7f060029;
        public static final int restore_feeds=0x7f06002d;
        public static final int restore_feeds_desc=0x7f06002e;
        public static final int restoring_feeds=0x7f06002f;
        public static final int rss_feeds=0x7f06002a;
        public static final int rss_items_limit=0x7f060030;
        public static final int rss_items_limit_desc=0x7f060031;
        public static final int select_wallpaper=0x7f060036;
        public static final int ticker_alpha=0x7f060027;
        public static final int ticker_clickable=0x7f060028;
        public static final int ticker_height=0x7f060024;
        public static final int ticker_speed=0x7f060025;
        public static final int ticker_style=0x7f060026;
    }
    public static final class styleable {
        public static final int[] TouchListView={
			0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
			0x7f010024
		};
        public static final int TouchListView_dragndrop_background=3;
        public static final int TouchListView_expanded_height=1;
        public static final int TouchListView_grabber=2;
        public static final int TouchListView_normal_height=0;
        public static final int TouchListView_remove_mode=4;
    }
}
