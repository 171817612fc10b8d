package com.dratanix.sanglege;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static final int fadein=0x7f040000;
        public static final int fadeout=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int cell_dark_blue_1=0x7f080003;
        public static final int cell_dark_blue_2=0x7f080004;
        public static final int cell_light_blue=0x7f080001;
        public static final int cell_light_gray=0x7f080002;
        public static final int cell_pressed_blue=0x7f080005;
        public static final int gray_1=0x7f080006;
        public static final int gray_2=0x7f080007;
        public static final int menu_bg_blue=0x7f080008;
        public static final int yellow=0x7f080000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int bager_bro=0x7f020000;
        public static final int bamse_gik=0x7f020001;
        public static final int bjornen_sover=0x7f020002;
        public static final int blad=0x7f020003;
        public static final int blika_blika=0x7f020004;
        public static final int bom_bom_bom_laater_stora_trumman=0x7f020005;
        public static final int btn_download=0x7f020006;
        public static final int btn_empty=0x7f020007;
        public static final int btn_play=0x7f020008;
        public static final int button=0x7f020009;
        public static final int button_normal=0x7f02000a;
        public static final int button_pressed=0x7f02000b;
        public static final int carrot=0x7f02000c;
        public static final int cell_left_bg=0x7f02000d;
        public static final int cell_right_bg=0x7f02000e;
        public static final int cell_right_bg_focus=0x7f02000f;
        public static final int cell_right_bg_regular=0x7f020010;
        public static final int circle=0x7f020011;
        public static final int default_landscape=0x7f020012;
        public static final int der_laa_en_lille_krabbe=0x7f020013;
        public static final int drala=0x7f020014;
        public static final int ekorre_ekorre_viftar_paa_sin_svans=0x7f020015;
        public static final int en_kulen_natt=0x7f020016;
        public static final int en_liten_baat=0x7f020017;
        public static final int giraffen_gumle=0x7f020018;
        public static final int hasse_hare=0x7f020019;
        public static final int hjulene_paa_bussen=0x7f02001a;
        public static final int hoppe_hoppe_hare=0x7f02001b;
        public static final int hoved=0x7f02001c;
        public static final int humlebien=0x7f02001d;
        public static final int hvis_du_ser_en_krokodille=0x7f02001e;
        public static final int i_et_lillebitte_hus=0x7f02001f;
        public static final int ic_launcher=0x7f020020;
        public static final int icon_download=0x7f020021;
        public static final int jeg_er_en_farlig_tiger=0x7f020022;
        public static final int jeg_er_en_flyvemaskine=0x7f020023;
        public static final int jeg_er_en_lille_blaa_ballon=0x7f020024;
        public static final int jeg_er_en_lille_undulat=0x7f020025;
        public static final int jeg_hamrer_jeg_banker=0x7f020026;
        public static final int jeg_korer_i_min_lille_bil=0x7f020027;
        public static final int jens_petersens_ko=0x7f020028;
        public static final int kiggesangen=0x7f020029;
        public static final int klappa_haenderna=0x7f02002a;
        public static final int klappa_lilla_magen=0x7f02002b;
        public static final int krokodilen_i_bilen=0x7f02002c;
        public static final int lille_peter_edderkop=0x7f02002d;
        public static final int mbah_sagde_en_lille_gron_fro=0x7f02002e;
        public static final int menuline=0x7f02002f;
        public static final int mester_jakob=0x7f020030;
        public static final int mon_du_bemaerket=0x7f020031;
        public static final int og_vi_traekker_skuffen_ud=0x7f020032;
        public static final int oppe_i_norge=0x7f020033;
        public static final int paa_et_gront_lille_blad=0x7f020034;
        public static final int pakke_1=0x7f020035;
        public static final int pakke_2=0x7f020036;
        public static final int pakke_3=0x7f020037;
        public static final int pakke_4=0x7f020038;
        public static final int pakke_5=0x7f020039;
        public static final int pakke_6=0x7f02003a;
        public static final int pakke_7=0x7f02003b;
        public static final int pakke_8=0x7f02003c;
        public static final int pakke_9=0x7f02003d;
        public static final int pakke_unlabelled_1=0x7f02003e;
        public static final int pakke_unlabelled_2=0x7f02003f;
        public static final int pakke_unlabelled_3=0x7f020040;
        public static final int pakke_unlabelled_4=0x7f020041;
        public static final int pakke_unlabelled_5=0x7f020042;
        public static final int pakke_unlabelled_6=0x7f020043;
        public static final int pakke_unlabelled_7=0x7f020044;
        public static final int player_bar=0x7f020045;
        public static final int player_bar_background=0x7f020046;
        public static final int player_icon_ffw=0x7f020047;
        public static final int player_icon_pause=0x7f020048;
        public static final int player_icon_play=0x7f020049;
        public static final int player_icon_repeat_off=0x7f02004a;
        public static final int player_icon_repeat_on=0x7f02004b;
        public static final int player_icon_rew=0x7f02004c;
        public static final int player_icon_subs_off=0x7f02004d;
        public static final int player_icon_subs_on=0x7f02004e;
        public static final int player_icon_x=0x7f02004f;
        public static final int player_window=0x7f020050;
        public static final int pruttesangen=0x7f020051;
        public static final int se_mine_fingre_de_danser=0x7f020052;
        public static final int ti_indianerborn=0x7f020053;
        public static final int tommelfinger_hvor_er_du=0x7f020054;
        public static final int tre_smaa_aber=0x7f020055;
    }
    public static final class id {
        public static final int billing=0x7f0b0003;
        public static final int content=0x7f0b001b;
        public static final int icon=0x7f0b001a;
        public static final int list=0x7f0b0002;
        public static final int listcontainer=0x7f0b0000;
        public static final int listhead=0x7f0b0001;
        public static final int message=0x7f0b0016;
        public static final int next=0x7f0b000e;
        public static final int no=0x7f0b0018;
        public static final int play=0x7f0b000c;
        public static final int playall=0x7f0b0004;
        public static final int prev=0x7f0b000d;
        public static final int progress=0x7f0b0010;
        public static final int progresscontainer=0x7f0b000f;
        public static final int progressfiller=0x7f0b0011;
        public static final int progresstext=0x7f0b0014;
        public static final int quit=0x7f0b0008;
        public static final int repeat=0x7f0b0012;
        public static final int row=0x7f0b0019;
        public static final int splash=0x7f0b0006;
        public static final int status=0x7f0b001e;
        public static final int status_container=0x7f0b001d;
        public static final int subtitle=0x7f0b001c;
        public static final int subtitles=0x7f0b0009;
        public static final int subtitlesswitch=0x7f0b0013;
        public static final int title=0x7f0b0015;
        public static final int video=0x7f0b0007;
        public static final int videocontainer=0x7f0b0005;
        public static final int videocontrollers=0x7f0b000b;
        public static final int videocontrollerscontainer=0x7f0b000a;
        public static final int yes=0x7f0b0017;
    }
    public static final class layout {
        public static final int activity_billing=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int complex_video=0x7f030002;
        public static final int custom_alert_view=0x7f030003;
        public static final int package_row=0x7f030004;
        public static final int video_purchase_row=0x7f030005;
        public static final int video_row=0x7f030006;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
    }
    public static final class raw {
        public static final int data=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int buymoresongs=0x7f070002;
        public static final int fetchingfirsttimetitle=0x7f070007;
        public static final int fetchingfirsttimetxt=0x7f070008;
        public static final int fetchingfirsttimeunzippingtxt=0x7f07000a;
        public static final int fetchingtxt=0x7f070009;
        public static final int packagecontains=0x7f07000d;
        public static final int parentalguardmessage=0x7f07000b;
        public static final int parentalguardtitle=0x7f07000c;
        public static final int productlisterrormessage=0x7f070003;
        public static final int productlisterrortitle=0x7f070004;
        public static final int productunziperrormessage=0x7f070005;
        public static final int productunziperrortitle=0x7f070006;
        public static final int songs=0x7f070010;
        public static final int viewall=0x7f070001;
        public static final int wifiwarningtitle=0x7f07000e;
        public static final int wifiwarningtxt=0x7f07000f;
    }
    public static final class style {
        public static final int AlertDialogCustom=0x7f090000;
        public static final int AppBaseTheme=0x7f090002;
        public static final int AppTheme=0x7f090001;
    }
}
