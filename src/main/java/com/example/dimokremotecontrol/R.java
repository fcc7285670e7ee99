package com.example.dimokremotecontrol;

public final class R {
  private R() {}

  public static final class array {
    public static int device = 2130903040;
    public static int device_prod = 2130903041;
    public static int typeStep = 2130903042;

    private array() {}
  }

  public static final class color {
    public static int black = 2131099681;
    public static int blue = 2131099682;
    public static int green = 2131099743;
    public static int green_low = 2131099744;
    public static int grey = 2131099745;
    public static int ic_launcher_background = 2131099748;
    public static int meat = 2131100348;
    public static int no_col = 2131100404;
    public static int orange = 2131100407;
    public static int pink = 2131100408;
    public static int purple = 2131100417;
    public static int red = 2131100418;
    public static int red_low = 2131100419;
    public static int white = 2131100434;
    public static int yellow = 2131100435;

    private color() {}
  }

  public static final class drawable {
    public static int dim = 2131230855;
    public static int ic_launcher_background = 2131230866;
    public static int ic_launcher_foreground = 2131230867;
    public static int konv = 2131230877;
    public static int par = 2131230950;
    public static int prod = 2131230951;
    public static int stat = 2131230952;

    private drawable() {}
  }

  public static final class id {
    public static int back_status = 2131296343;
    public static int but_addEthDev = 2131296355;
    public static int button_AddMode_API = 2131296357;
    public static int button_addStep = 2131296358;
    public static int button_applyRealChange = 2131296359;
    public static int button_bs_no = 2131296360;
    public static int button_bs_ok = 2131296361;
    public static int button_commitChange = 2131296362;
    public static int button_findDev = 2131296363;
    public static int button_hm_start = 2131296364;
    public static int button_hm_stop = 2131296365;
    public static int button_ingnition_hand = 2131296366;
    public static int button_nav_Auto = 2131296367;
    public static int button_nav_Hand = 2131296368;
    public static int button_nav_ParamSys = 2131296369;
    public static int button_nav_netWork = 2131296370;
    public static int button_paramSys = 2131296371;
    public static int button_razgonPar_hand = 2131296372;
    public static int button_razgonStat_hand = 2131296373;
    public static int button_setNetwork = 2131296374;
    public static int button_stopKopch = 2131296375;
    public static int button_updateConfigHand = 2131296376;
    public static int button_workMode = 2131296377;
    public static int button_work_correctWork = 2131296378;
    public static int button_work_ingnition = 2131296379;
    public static int button_work_modes = 2131296380;
    public static int button_work_skipStep = 2131296381;
    public static int button_work_startPar = 2131296382;
    public static int button_work_startStat = 2131296383;
    public static int constraintLayout = 2131296409;
    public static int constraintLayout2 = 2131296410;
    public static int constraintLayout3 = 2131296411;
    public static int constraintLayout4 = 2131296412;
    public static int constraintLayout5 = 2131296413;
    public static int constraintLayout6 = 2131296414;
    public static int editText_bs_nameStep = 2131296462;
    public static int editText_nameNewRegim = 2131296463;
    public static int editText_time_hour = 2131296464;
    public static int editText_time_min = 2131296465;
    public static int editText_tkNeed = 2131296466;
    public static int editText_tk_hand = 2131296467;
    public static int editText_tp = 2131296468;
    public static int editText_tpNeed = 2131296469;
    public static int floatingActionButton_modes_add = 2131296495;
    public static int frame_modeWork = 2131296498;
    public static int imageButton_dim = 2131296522;
    public static int imageButton_konv = 2131296523;
    public static int imageButton_par = 2131296524;
    public static int imageButton_prod = 2131296525;
    public static int imageButton_settings = 2131296526;
    public static int imageButton_stat = 2131296527;
    public static int imageView_site = 2131296528;
    public static int imageView_work_dim = 2131296529;
    public static int imageView_work_konv = 2131296530;
    public static int imageView_work_par = 2131296531;
    public static int imageView_work_prod = 2131296532;
    public static int imageView_work_stat = 2131296533;
    public static int indicator_status = 2131296537;
    public static int listEth_dev = 2131296553;
    public static int listView_devices = 2131296555;
    public static int listView_modes_my = 2131296556;
    public static int listView_modes_standart = 2131296557;
    public static int listView_realSteps = 2131296558;
    public static int listView_steps = 2131296559;
    public static int progress_bar = 2131296674;
    public static int setWiFi_btn = 2131296711;
    public static int setWiFi_pass = 2131296712;
    public static int setWiFi_ssid = 2131296713;
    public static int spinner_dim = 2131296731;
    public static int spinner_konv = 2131296732;
    public static int spinner_par = 2131296733;
    public static int spinner_prod = 2131296734;
    public static int spinner_stat = 2131296735;
    public static int spinner_typeStep = 2131296736;
    public static int switch_updtApp = 2131296758;
    public static int switch_updtBA = 2131296759;
    public static int tabMode = 2131296760;
    public static int textView = 2131296781;
    public static int textView10 = 2131296782;
    public static int textView11 = 2131296783;
    public static int textView12 = 2131296784;
    public static int textView13 = 2131296785;
    public static int textView14 = 2131296786;
    public static int textView15 = 2131296787;
    public static int textView16 = 2131296788;
    public static int textView17 = 2131296789;
    public static int textView18 = 2131296790;
    public static int textView19 = 2131296791;
    public static int textView2 = 2131296792;
    public static int textView20 = 2131296793;
    public static int textView21 = 2131296794;
    public static int textView22 = 2131296795;
    public static int textView25 = 2131296796;
    public static int textView28 = 2131296797;
    public static int textView3 = 2131296798;
    public static int textView4 = 2131296799;
    public static int textView5 = 2131296800;
    public static int textView6 = 2131296801;
    public static int textView7 = 2131296802;
    public static int textView8 = 2131296803;
    public static int textView9 = 2131296804;
    public static int textView_isTen = 2131296805;
    public static int textView_nameRegim = 2131296806;
    public static int textView_realModeChange = 2131296807;
    public static int textView_status = 2131296808;
    public static int textView_step = 2131296809;
    public static int textView_tempKNeed = 2131296810;
    public static int textView_tempKReal = 2131296811;
    public static int textView_tempPNeed = 2131296812;
    public static int textView_tempPReal = 2131296813;
    public static int textView_time = 2131296814;
    public static int textView_timeFromStart = 2131296815;
    public static int textView_timeReal = 2131296816;
    public static int textView_timeToEnd = 2131296817;
    public static int textView_tkNeed = 2131296818;
    public static int textView_tkReal = 2131296819;
    public static int textView_tk_hand = 2131296820;
    public static int textView_tpNeed = 2131296821;
    public static int textView_tpReal = 2131296822;
    public static int textView_tp_hand = 2131296823;
    public static int textView_typeStep = 2131296824;
    public static int textView_version = 2131296825;
    public static int type_wifi = 2131296854;

    private id() {}
  }

  public static final class layout {
    public static int activity_builder_new_mode = 2131492892;
    public static int activity_builder_real_mode = 2131492893;
    public static int activity_builder_step = 2131492894;
    public static int activity_hand_mode = 2131492895;
    public static int activity_main = 2131492896;
    public static int activity_modes_dimok = 2131492897;
    public static int activity_navigator = 2131492898;
    public static int activity_navigator_therm = 2131492899;
    public static int activity_set_network = 2131492900;
    public static int activity_settings = 2131492901;
    public static int activity_work = 2131492902;
    public static int activity_work_thermo = 2131492903;
    public static int fragment_ethernet_work = 2131492920;
    public static int fragment_local_work = 2131492921;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;
    public static int ic_launcher_foreground = 2131623937;
    public static int ic_launcher_round = 2131623938;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131755036;
    public static int hello_blank_fragment = 2131755060;
    public static int sync_with_dimok = 2131755176;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_DimokRemoteControl = 2131820633;
    public static int Theme_DimokRemoteControl = 2131821096;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131951616;
    public static int data_extraction_rules = 2131951617;

    private xml() {}
  }
}
