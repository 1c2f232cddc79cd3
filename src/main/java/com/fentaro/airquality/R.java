package com.fentaro.airquality;

public final class R {
    public static final class attr {
        public static final int actionbarCompatItemHomeStyle=0x7f010002;
        public static final int actionbarCompatItemStyle=0x7f010001;
        public static final int actionbarCompatProgressIndicatorStyle=0x7f010003;
        public static final int actionbarCompatTitleStyle=0x7f010000;



        public static final int borderDrawable=0x7f010005;
        public static final int maskDrawable=0x7f010004;
    }
    public static final class color {
        public static final int actionbar_background_color=0x7f060001;
        public static final int actionbar_title_color=0x7f060000;
    }
    public static final class string {
        public static final int about=0x7f090011;
        public static final int aqi=0x7f090013;
        public static final int aqi_24hours=0x7f09001a;
        public static final int aqi_30days=0x7f09001b;
        public static final int aqi_mode0=0x7f090008;
        public static final int aqi_mode1=0x7f090009;
        public static final int aqi_mode2=0x7f09000a;
        public static final int aqi_mode3=0x7f09000b;
        public static final int aqi_prompt=0x7f090007;
        public static final int app_name=0x7f090000;
        public static final int beyond_index=0x7f090023;
        public static final int by=0x7f090014;
        public static final int cancel=0x7f09000d;
        public static final int city_prompt=0x7f090003;
        public static final int copyright=0x7f09002a;
        public static final int detail_level1=0x7f090024;
        public static final int detail_level2=0x7f090025;
        public static final int detail_level3=0x7f090026;
        public static final int detail_level4=0x7f090027;
        public static final int detail_level5=0x7f090028;
        public static final int detail_level6=0x7f090029;
        public static final int health_effects=0x7f090018;
        public static final int last_updated=0x7f090017;
        public static final int network_error=0x7f090016;
        public static final int ok=0x7f09000c;
        public static final int province_prompt=0x7f090002;
        public static final int refresh=0x7f09000f;
        public static final int screenshot_error=0x7f090012;
        public static final int select_city=0x7f090001;
        public static final int select_less_stations=0x7f090006;
        public static final int select_more_stations=0x7f090005;
        public static final int setting=0x7f09000e;
        public static final int share=0x7f090010;
        public static final int share_prompt=0x7f090015;
        public static final int startup_error=0x7f090019;
        public static final int station_prompt=0x7f090004;
        public static final int text_level1=0x7f09001d;
        public static final int text_level2=0x7f09001e;
        public static final int text_level3=0x7f09001f;
        public static final int text_level4=0x7f090020;
        public static final int text_level5=0x7f090021;
        public static final int text_level6=0x7f090022;
        public static final int time=0x7f09001c;
        public static final int version=0x7f09002b;
    }
    public static final class styleable {
        public static final int AppTheme_actionbarCompatItemHomeStyle=2;
        public static final int AppTheme_actionbarCompatItemStyle=1;
        public static final int AppTheme_actionbarCompatProgressIndicatorStyle=3;
        public static final int AppTheme_actionbarCompatTitleStyle=0;
        public static final int[] AppTheme = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static final int[] BezelImageView = {
            0x7f010004, 0x7f010005
        };

        public static final int BezelImageView_borderDrawable=1;
        public static final int BezelImageView_maskDrawable=0;
    }
    public static final class style {
        public static final int ActionBar=0x7f0a0008;
        public static final int ActionBarCompat=0x7f0a0001;
        public static final int ActionBarCompatHomeItem=0x7f0a0007;
        public static final int ActionBarCompatItem=0x7f0a0006;
        public static final int ActionBarCompatItemBase=0x7f0a0002;
        public static final int ActionBarCompatProgressIndicator=0x7f0a0003;
        public static final int ActionBarCompatTitle=0x7f0a0005;
        public static final int ActionBarCompatTitleBase=0x7f0a0004;
        public static final int ActionBarTitle=0x7f0a0009;
        public static final int AppTheme=0x7f0a0000;
    }
    public static final class layout {
        public static final int about_dialog=0x7f030000;

        public static final int actionbar_compat=0x7f030001;
        public static final int actionbar_indeterminate_progress=0x7f030002;
        public static final int city_dialog=0x7f030003;
        public static final int daily_chart=0x7f030004;
        public static final int hourly_chart=0x7f030005;
        public static final int list_view=0x7f030006;
        public static final int main=0x7f030007;
        public static final int widgetlayout=0x7f030008;
    }
    public static final class xml {
        public static final int widgetproviderinfo=0x7f040000;
    }
    public static final class menu {
        public static final int option=0x7f0b0000;
    }
    public static final class raw {
        public static final int city=0x7f050000;
    }

    public static final class dimen {
        public static final int actionbar_compat_button_home_width=0x7f070002;

        public static final int actionbar_compat_button_width=0x7f070001;
        public static final int actionbar_compat_height=0x7f070000;
    }

    public static final class drawable {
        public static final int actionbar_compat_item=0x7f020000;

        public static final int actionbar_compat_item_focused=0x7f020001;

        public static final int actionbar_compat_item_pressed=0x7f020002;

        public static final int actionbar_shadow=0x7f020003;

        public static final int back_level1=0x7f020004;
        public static final int back_level2=0x7f020005;
        public static final int back_level3=0x7f020006;
        public static final int back_level4=0x7f020007;
        public static final int back_level5=0x7f020008;
        public static final int back_level6=0x7f020009;


        public static final int divider_vertical_holo_light=0x7f02000a;

        public static final int ic_action_about=0x7f02000b;

        public static final int ic_action_refresh=0x7f02000c;
        public static final int ic_action_setting=0x7f02000d;

        public static final int ic_action_share=0x7f02000e;
        public static final int ic_cloud=0x7f02000f;
        public static final int ic_level1=0x7f020010;
        public static final int ic_level2=0x7f020011;
        public static final int ic_level3=0x7f020012;
        public static final int ic_level4=0x7f020013;
        public static final int ic_level5=0x7f020014;
        public static final int ic_level6=0x7f020015;

        public static final int ic_logo=0x7f020016;
        public static final int round_corner=0x7f020017;


        public static final int widget_preview=0x7f020018;
    }

    public static final class id {
        public static final int about_view=0x7f080005;
        public static final int actionbar_compat=0x7f080000;
        public static final int actionbar_compat_item_refresh=0x7f080003;
        public static final int actionbar_compat_item_refresh_progress=0x7f080002;
        public static final int actionbar_compat_title=0x7f080001;
        public static final int app_version=0x7f080006;

        public static final int buttons=0x7f080009;
        public static final int cancel=0x7f08000c;
        public static final int city_name=0x7f080019;
        public static final int city_prompt=0x7f080010;
        public static final int city_spinner=0x7f080011;
        public static final int copyright=0x7f080008;
        public static final int daily_chart=0x7f080016;
        public static final int hourly_chart=0x7f080017;
        public static final int image=0x7f080024;
        public static final int last_time=0x7f08001a;
        public static final int layout_root=0x7f08000d;
        public static final int line=0x7f08001f;
        public static final int link=0x7f080007;
        public static final int menu_about=0x7f080028;
        public static final int menu_refresh=0x7f080004;
        public static final int menu_setting=0x7f080026;
        public static final int menu_share=0x7f080027;
        public static final int name_time=0x7f080018;
        public static final int ok=0x7f08000a;


        public static final int pageindicator=0x7f080021;
        public static final int province_prompt=0x7f08000e;
        public static final int province_spinner=0x7f08000f;
        public static final int titleDivider=0x7f08000b;
        public static final int viewpager=0x7f080022;
        public static final int widget=0x7f080023;
        public static final int station_list=0x7f080013;
        public static final int station_prompt=0x7f080012;
        public static final int aqi_spinner=0x7f080015;
        public static final int aqi_prompt=0x7f080014;
        public static final int aqi=0x7f08001b;
        public static final int aqi_value=0x7f08001c;
        public static final int aqi_mode=0x7f08001d;
        public static final int aqi_text=0x7f08001e;
        public static final int aqi_detail=0x7f080020;
        public static final int aqitext=0x7f080025;
    }
}
