package com.jaltavan.notevault;

public final class R {
    private R() {}
    public static final class color {
        public static int black=0x7f050021;
        public static int gray_400=0x7f05005e;
        public static int gray_600=0x7f05005f;
        public static int light_blue_400=0x7f050062;
        public static int light_blue_600=0x7f050063;
        public static int purple_200=0x7f0502fc;
        public static int purple_500=0x7f0502fd;
        public static int purple_700=0x7f0502fe;
        public static int teal_200=0x7f05030b;
        public static int teal_700=0x7f05030c;
        public static int white=0x7f05030f;
        private color() {}
    }

    public static final class dimen {
        public static int activity_horizontal_margin=0x7f060051;
        public static int activity_vertical_margin=0x7f060052;
        public static int fab_margin=0x7f060092;
        public static int fragment_horizontal_margin=0x7f060096;
        public static int fragment_vertical_margin=0x7f060097;
        public static int nav_header_height=0x7f060311;
        public static int nav_header_vertical_spacing=0x7f060312;
        private dimen() {}
    }

    public static final class drawable {
        public static int delete=0x7f070082;
        public static int dialog_background=0x7f070088;
        public static int edit_24dp_e8eaed_fill0_wght400_grad0_opsz24=0x7f070089;
        public static int ic_launcher_background=0x7f070094;
        public static int ic_launcher_foreground=0x7f070095;
        public static int ic_menu_camera=0x7f070099;
        public static int ic_menu_gallery=0x7f07009a;
        public static int ic_menu_slideshow=0x7f07009b;
        public static int login=0x7f0700a2;
        public static int logout=0x7f0700a3;
        public static int side_nav_bar=0x7f0700ec;
        private drawable() {}
    }

    public static final class id {
        public static int addSongBtn=0x7f080048;
        public static int app_bar_main=0x7f080053;
        public static int auth_action=0x7f080057;
        public static int btnAutoDetect=0x7f080069;
        public static int btnCancel=0x7f08006a;
        public static int btnSave=0x7f08006b;
        public static int buttonAction=0x7f08006c;
        public static int container=0x7f080087;
        public static int delete_song_button=0x7f080099;
        public static int drawer_layout=0x7f0800b1;
        public static int editTextEmail=0x7f0800b8;
        public static int editTextPassword=0x7f0800b9;
        public static int editTextUsername=0x7f0800ba;
        public static int edit_song_button=0x7f0800bc;
        public static int etComposer=0x7f0800c5;
        public static int etGenre=0x7f0800c6;
        public static int etTitle=0x7f0800c7;
        public static int etYear=0x7f0800c8;
        public static int fetch_songs=0x7f0800cd;
        public static int fetch_songs_btn=0x7f0800ce;
        public static int imageView=0x7f0800f5;
        public static int loading=0x7f08010a;
        public static int login=0x7f08010c;
        public static int mobile_navigation=0x7f08012b;
        public static int nav_gallery=0x7f08014c;
        public static int nav_home=0x7f08014d;
        public static int nav_host_fragment_content_main=0x7f08014f;
        public static int nav_slideshow=0x7f080150;
        public static int nav_view=0x7f080151;
        public static int password=0x7f08017e;
        public static int photoView=0x7f080184;
        public static int progress_fetch_songs=0x7f08018a;
        public static int progress_sync_created_songs=0x7f08018c;
        public static int progress_sync_deleted_songs=0x7f08018d;
        public static int progress_sync_modified_songs=0x7f08018e;
        public static int recycler_view_songs=0x7f080192;
        public static int spinnerAutoDetect=0x7f0801c6;
        public static int sync_created_btn=0x7f0801dc;
        public static int sync_created_songs=0x7f0801dd;
        public static int sync_deleted_btn=0x7f0801de;
        public static int sync_deleted_songs=0x7f0801df;
        public static int sync_modified_btn=0x7f0801e0;
        public static int sync_modified_songs=0x7f0801e1;
        public static int tabLayout=0x7f0801e2;
        public static int textView=0x7f0801f8;
        public static int textViewSwitch=0x7f0801f9;
        public static int textViewTitle=0x7f0801fa;
        public static int text_composition=0x7f0801fb;
        public static int text_home=0x7f0801fc;
        public static int text_slideshow=0x7f080200;
        public static int text_title=0x7f080201;
        public static int text_year=0x7f080202;
        public static int toolbar=0x7f08020e;
        public static int tvComposer=0x7f08021d;
        public static int tvGenre=0x7f08021e;
        public static int tvTitle=0x7f08021f;
        public static int tvYear=0x7f080220;
        public static int username=0x7f080226;
        public static int viewPager=0x7f080229;
        private id() {}
    }

    public static final class layout {
        public static int activity_main=0x7f0b001c;
        public static int activity_note_sheet_viewer=0x7f0b001d;
        public static int app_bar_main=0x7f0b001e;
        public static int content_main=0x7f0b001f;
        public static int fragment_gallery=0x7f0b0030;
        public static int fragment_home=0x7f0b0031;
        public static int fragment_login=0x7f0b0032;
        public static int fragment_login_dialog=0x7f0b0033;
        public static int fragment_slideshow=0x7f0b0034;
        public static int fragment_song_editor_dialog=0x7f0b0035;
        public static int item_image=0x7f0b0038;
        public static int item_song=0x7f0b0039;
        public static int nav_header_main=0x7f0b006d;
        private layout() {}
    }

    public static final class menu {
        public static int activity_main_drawer=0x7f0d0000;
        public static int main=0x7f0d0001;
        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher=0x7f0e0000;
        public static int ic_launcher_round=0x7f0e0001;
        private mipmap() {}
    }

    public static final class navigation {
        public static int mobile_navigation=0x7f0f0000;
        private navigation() {}
    }

    public static final class string {
        public static int action_settings=0x7f11001b;
        public static int action_sign_in=0x7f11001c;
        public static int action_sign_in_short=0x7f11001d;
        public static int app_name=0x7f11001f;
        public static int hello_blank_fragment=0x7f110038;
        public static int invalid_password=0x7f11003b;
        public static int invalid_username=0x7f11003c;
        public static int login=0x7f11003e;
        public static int login_failed=0x7f11003f;
        public static int menu_gallery=0x7f110066;
        public static int menu_home=0x7f110067;
        public static int menu_slideshow=0x7f110068;
        public static int nav_header_desc=0x7f1100a9;
        public static int nav_header_subtitle=0x7f1100aa;
        public static int nav_header_title=0x7f1100ab;
        public static int navigation_drawer_close=0x7f1100ac;
        public static int navigation_drawer_open=0x7f1100ad;
        public static int prompt_email=0x7f1100b3;
        public static int prompt_password=0x7f1100b4;
        public static int register=0x7f1100bd;
        public static int server_url=0x7f1100be;
        public static int switch_to_login=0x7f1100bf;
        public static int switch_to_register=0x7f1100c0;
        public static int welcome=0x7f1100bc;
        private string() {}
    }

    public static final class style {
        public static int Theme_NoteVault=0x7f120274;
        public static int Theme_NoteVault_AppBarOverlay=0x7f120275;
        public static int Theme_NoteVault_NoActionBar=0x7f120276;
        public static int Theme_NoteVault_PopupOverlay=0x7f120277;
        private style() {}
    }

    public static final class xml {
        public static int backup_rules=0x7f140000;
        public static int data_extraction_rules=0x7f140001;
        public static int network_security_config=0x7f140002;
        private xml() {}
    }

}
