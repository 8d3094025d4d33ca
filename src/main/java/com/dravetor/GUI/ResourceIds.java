/*
 * Gives fixed int ids readable names; each field is a compile-time constant, so its value is
 * copied into every class that reads it, and changing a value here takes effect only after those
 * classes are recompiled.
 */
package com.dravetor.GUI;

/* Holds the public static final ids of the views declared
* in the app's layouts.*/
public final class ResourceIds
{
	/**
	 * Values are not declared in numeric order: content (2131296431) comes before app_logo
	 * (2131296258), and the lowest value, 2131296256, belongs to abouttab_footer at the very end.
	 * Look ids up by name, and only use arithmetic within a block whose values are shown below to
	 * be consecutive. Because every field is a constant int, each one can also serve as a switch
	 * case label; two names sharing a value would then clash as duplicate labels in the same
	 * switch.
	 */
	public final static int content = 2131296431;
	/**
	 * about, accountlink, proversion and providerlink (…719, …721, …730, …731) interleave with the
	 * menu ids declared further down. Together they fill every value from 2131296718 through
	 * 2131296733 exactly once, so a new id in that range would collide with one of those names.
	 */
	public final static int about = 2131296719;
	public final static int accountlink = 2131296721;
	public final static int proversion = 2131296730;
	public final static int providerlink = 2131296731;
	/**
	 * app_logo through delete_account take 2131296258 to 2131296265, one apart. They follow
	 * directly on abouttab_footer and abouttab_webview (…256, …257), which are declared at the end
	 * of the class.
	 */
	public final static int app_logo = 2131296258;
	public final static int applogo_txtleft = 2131296259;
	public final static int applogo_txtright = 2131296260;
	public final static int add_account = 2131296261;
	public final static int accounts_row_layout = 2131296262;
	public final static int radio_account = 2131296263;
	public final static int account_username = 2131296264;
	public final static int delete_account = 2131296265;
	/**
	 * actionbar_layout (…266) is followed by applogo_image_actionbar, applogo_txtleft_actionbar
	 * and applogo_txtright_actionbar (…267 to …269). These parallel app_logo, applogo_txtleft and
	 * applogo_txtright (…258 to …260) but have their own values, so code addressing one trio never
	 * reaches the other.
	 */
	public final static int actionbar_layout = 2131296266;
	public final static int applogo_image_actionbar = 2131296267;
	public final static int applogo_txtleft_actionbar = 2131296268;
	public final static int applogo_txtright_actionbar = 2131296269;
	/**
	 * chat_main_layout through add_nr_field run 2131296270 to 2131296277, one apart. add_nr_field
	 * (…277) sits just below layout_phone_0 (…278), where the phone slots begin.
	 */
	public final static int chat_main_layout = 2131296270;
	public final static int add_edit_contact_title = 2131296271;
	public final static int spacer = 2131296272;
	public final static int msg_scroll = 2131296273;
	public final static int name = 2131296274;
	public final static int contactname = 2131296275;
	public final static int phone = 2131296276;
	public final static int add_nr_field = 2131296277;
	/**
	 * The ten phone slots are declared kind by kind, but their values interleave slot by slot.
	 * Slot n holds six consecutive values in the order layout_phone_n, id_phoneN, flag_phoneN,
	 * btn_type_n, phone_n, remove_nr_field_n, and layout_phone_n = 2131296278 + 6n. For example,
	 * with n = 3: 278 + 18 gives layout_phone_3 = …296, phone_3 = …300 and remove_nr_field_3 =
	 * …301. A Java field cannot be picked by index, so code that walks the slots must either list
	 * the names or rely on this base and stride, which holds only while the values stay as
	 * declared.
	 */
	public final static int phone_0 = 2131296282;
	public final static int phone_1 = 2131296288;
	public final static int phone_2 = 2131296294;
	public final static int phone_3 = 2131296300;
	public final static int phone_4 = 2131296306;
	public final static int phone_5 = 2131296312;
	public final static int phone_6 = 2131296318;
	public final static int phone_7 = 2131296324;
	public final static int phone_8 = 2131296330;
	public final static int phone_9 = 2131296336;
	/**
	 * Within each slot, btn_type_n is one below phone_n, for example btn_type_5 = …311 and phone_5
	 * = …312.
	 */
	public final static int btn_type_0 = 2131296281;
	public final static int btn_type_1 = 2131296287;
	public final static int btn_type_2 = 2131296293;
	public final static int btn_type_3 = 2131296299;
	public final static int btn_type_4 = 2131296305;
	public final static int btn_type_5 = 2131296311;
	public final static int btn_type_6 = 2131296317;
	public final static int btn_type_7 = 2131296323;
	public final static int btn_type_8 = 2131296329;
	public final static int btn_type_9 = 2131296335;
	/**
	 * flag_phoneN is two below phone_n, for example flag_phone7 = …322 and phone_7 = …324. Unlike
	 * phone_n, these names have no underscore before the digit.
	 */
	public final static int flag_phone0 = 2131296280;
	public final static int flag_phone1 = 2131296286;
	public final static int flag_phone2 = 2131296292;
	public final static int flag_phone3 = 2131296298;
	public final static int flag_phone4 = 2131296304;
	public final static int flag_phone5 = 2131296310;
	public final static int flag_phone6 = 2131296316;
	public final static int flag_phone7 = 2131296322;
	public final static int flag_phone8 = 2131296328;
	public final static int flag_phone9 = 2131296334;
	/**
	 * id_phoneN is three below phone_n, for example id_phone0 = …279 and phone_0 = …282.
	 */
	public final static int id_phone0 = 2131296279;
	public final static int id_phone1 = 2131296285;
	public final static int id_phone2 = 2131296291;
	public final static int id_phone3 = 2131296297;
	public final static int id_phone4 = 2131296303;
	public final static int id_phone5 = 2131296309;
	public final static int id_phone6 = 2131296315;
	public final static int id_phone7 = 2131296321;
	public final static int id_phone8 = 2131296327;
	public final static int id_phone9 = 2131296333;
	/**
	 * remove_nr_field_n is one above phone_n and is the highest value in its slot.
	 * remove_nr_field_9 (…337) is therefore the last phone value, and add_sipuri_field (…338)
	 * follows straight after it.
	 */
	public final static int remove_nr_field_0 = 2131296283;
	public final static int remove_nr_field_1 = 2131296289;
	public final static int remove_nr_field_2 = 2131296295;
	public final static int remove_nr_field_3 = 2131296301;
	public final static int remove_nr_field_4 = 2131296307;
	public final static int remove_nr_field_5 = 2131296313;
	public final static int remove_nr_field_6 = 2131296319;
	public final static int remove_nr_field_7 = 2131296325;
	public final static int remove_nr_field_8 = 2131296331;
	public final static int remove_nr_field_9 = 2131296337;
	/**
	 * layout_phone_n is four below phone_n and the lowest value in its slot. Each slot starts six
	 * above the previous one: layout_phone_0 = …278, layout_phone_1 = …284, up to layout_phone_9 =
	 * …332.
	 */
	public final static int layout_phone_0 = 2131296278;
	public final static int layout_phone_1 = 2131296284;
	public final static int layout_phone_2 = 2131296290;
	public final static int layout_phone_3 = 2131296296;
	public final static int layout_phone_4 = 2131296302;
	public final static int layout_phone_5 = 2131296308;
	public final static int layout_phone_6 = 2131296314;
	public final static int layout_phone_7 = 2131296320;
	public final static int layout_phone_8 = 2131296326;
	public final static int layout_phone_9 = 2131296332;
	/**
	 * add_sipuri_field takes the value directly after the last phone slot, in the same way that
	 * add_nr_field precedes the first one.
	 */
	public final static int add_sipuri_field = 2131296338;
	/**
	 * The five sipuri slots have no btn_type counterpart, so each slot spans five consecutive
	 * values instead of six. The order is layout_sipuri_n, id_sipuriN, flag_sipuriN, sipuri_n,
	 * remove_sipuri_field_n, and layout_sipuri_n = 2131296339 + 5n. For example, with n = 2:
	 * layout …349, id …350, flag …351, sipuri_2 …352, remove …353.
	 */
	public final static int sipuri_0 = 2131296342;
	public final static int sipuri_1 = 2131296347;
	public final static int sipuri_2 = 2131296352;
	public final static int sipuri_3 = 2131296357;
	public final static int sipuri_4 = 2131296362;
	/**
	 * flag_sipuriN is one below sipuri_n, for example flag_sipuri4 = …361 and sipuri_4 = …362.
	 */
	public final static int flag_sipuri0 = 2131296341;
	public final static int flag_sipuri1 = 2131296346;
	public final static int flag_sipuri2 = 2131296351;
	public final static int flag_sipuri3 = 2131296356;
	public final static int flag_sipuri4 = 2131296361;
	/**
	 * id_sipuriN is two below sipuri_n, for example id_sipuri1 = …345 and sipuri_1 = …347.
	 */
	public final static int id_sipuri0 = 2131296340;
	public final static int id_sipuri1 = 2131296345;
	public final static int id_sipuri2 = 2131296350;
	public final static int id_sipuri3 = 2131296355;
	public final static int id_sipuri4 = 2131296360;
	/**
	 * remove_sipuri_field_n is one above sipuri_n. remove_sipuri_field_4 (…363) is the last sipuri
	 * value.
	 */
	public final static int remove_sipuri_field_0 = 2131296343;
	public final static int remove_sipuri_field_1 = 2131296348;
	public final static int remove_sipuri_field_2 = 2131296353;
	public final static int remove_sipuri_field_3 = 2131296358;
	public final static int remove_sipuri_field_4 = 2131296363;
	/**
	 * layout_sipuri_n opens each five-value slot, from …339 for slot 0 to …359 for slot 4.
	 */
	public final static int layout_sipuri_0 = 2131296339;
	public final static int layout_sipuri_1 = 2131296344;
	public final static int layout_sipuri_2 = 2131296349;
	public final static int layout_sipuri_3 = 2131296354;
	public final static int layout_sipuri_4 = 2131296359;
	/**
	 * contact_save and contact_revert (…364, …365) follow directly on the last sipuri slot. They
	 * are separate from save and revert (…722, …723) further down, so a check against one pair
	 * does not match the other.
	 */
	public final static int contact_save = 2131296364;
	public final static int contact_revert = 2131296365;
  /**
   * root_layout through codec_root_layout take …366 to …369. ac_username_filed keeps its spelling
   * as declared; renaming it means renaming every reference to it.
   */
  public final static int root_layout = 2131296366;
  public final static int ac_username_filed = 2131296367;
  public final static int clone_acc = 2131296368;
  public final static int codec_root_layout = 2131296369;
  /**
   * The six aec_ ids are consecutive, from aec_auto = …370 to aec_decrease_volume = …375, and each
   * one has its own value.
   */
  public final static int aec_auto = 2131296370;
  public final static int aec_none = 2131296371;
  public final static int aec_software = 2131296372;
  public final static int aec_native = 2131296373;
  public final static int aec_fast = 2131296374;
  public final static int aec_decrease_volume = 2131296375;
  /**
   * Each label comes directly before the field it is paired with: callback_label …376 before
   * callback …377, and destination_label …378 before destination …379.
   */
  public final static int callback_label = 2131296376;
  public final static int callback = 2131296377;
  public final static int destination_label = 2131296378;
  public final static int destination = 2131296379;
  /**
   * The call-transfer ids run msg, number, pick_contact, interconnect in rising order, …380 to
   * …383. forwardcall and conference use similar names with other values.
   */
  public final static int msg_calltransfer = 2131296380;
  public final static int number_calltransfer = 2131296381;
  public final static int transfer_pick_contact = 2131296382;
  public final static int interconnect_calltransfer = 2131296383;
  /**
   * dialog_message, btn_chat and btn_sms take …384 to …386. btn_chat is separate from btnchat
   * (…840) and from chat (…497).
   */
  public final static int dialog_message = 2131296384;
  public final static int btn_chat = 2131296385;
  public final static int btn_sms = 2131296386;
  /**
   * codec_msg1 (…387) and optimal (…388) come before eight consecutive ids, pcmu = …389 through
   * g729 = …396. btn_codec_ok (…397) closes the run.
   */
  public final static int codec_msg1 = 2131296387;
  public final static int optimal = 2131296388;
  public final static int pcmu = 2131296389;
  public final static int pcma = 2131296390;
  public final static int gsm = 2131296391;
  public final static int ilbc = 2131296392;
  public final static int speex = 2131296393;
  public final static int speex_wb = 2131296394;
  public final static int speex_uwb = 2131296395;
  public final static int g729 = 2131296396;
  public final static int btn_codec_ok = 2131296397;
  /**
   * These four are declared in the reverse of their value order. interconnect_conference is the
   * highest (…401) and msg_conference the lowest (…398), which mirrors the call-transfer block
   * where msg is lowest.
   */
  public final static int interconnect_conference = 2131296401;
  public final static int conference_pick_contact = 2131296400;
  public final static int number_conference = 2131296399;
  public final static int msg_conference = 2131296398;
  /**
   * test_N = 2131296401 + N for N from 1 to 9. For example, test_1 = …402 and test_9 = …410.
   */
  public final static int test_1 = 2131296402;
  public final static int test_2 = 2131296403;
  public final static int test_3 = 2131296404;
  public final static int test_4 = 2131296405;
  public final static int test_5 = 2131296406;
  public final static int test_6 = 2131296407;
  public final static int test_7 = 2131296408;
  public final static int test_8 = 2131296409;
  public final static int test_9 = 2131296410;
  /**
   * origval and replaceval (…411, …412) are separate from filter_origval and filter_replaceval
   * (…713, …714).
   */
  public final static int origval = 2131296411;
  public final static int replaceval = 2131296412;
  /**
   * The forwardcall ids follow the transfer pattern: msg, number, then pick_contact, at …413 to
   * …415.
   */
  public final static int msg_forwardcall = 2131296413;
  public final static int number_forwardcall = 2131296414;
  public final static int forwardcall_pick_contact = 2131296415;
  public final static int text_help = 2131296416;
  /**
   * The values jump here from text_help (…416) to …457. The range …417 to …456 is taken by ids
   * declared lower down (layout_loging through tv_srvaddr_help), plus content, market and
   * facebook.
   */
  public final static int layout_voipprovider = 2131296457;
  public final static int layout_createaccount = 2131296458;
  /**
   * call_main (…459) starts a run that stays consecutive without a gap through btn_ct_favorite
   * (…553).
   */
  public final static int call_main = 2131296459;
  public final static int call_main_linearlayout = 2131296460;
  public final static int header_call_info = 2131296461;
  public final static int calledcaller = 2131296462;
  public final static int time = 2131296463;
  /**
   * encrypt_icon_call and encrypt_icon_call_probably (…464, …465) are separate from encrypt_icon
   * and encrypt_icon_probably (…880, …881) declared later.
   */
  public final static int encrypt_icon_call = 2131296464;
  public final static int encrypt_icon_call_probably = 2131296465;
  public final static int status = 2131296466;
  public final static int video_layout = 2131296467;
  public final static int camera_preview = 2131296468;
  public final static int video_frame = 2131296469;
  public final static int recording_time = 2131296470;
  public final static int fps = 2131296471;
  public final static int hangup_video = 2131296472;
  public final static int contact_details = 2131296473;
  public final static int contact_image = 2131296474;
  public final static int otherparty_number = 2131296475;
  public final static int otherparty_name = 2131296476;
  public final static int otherparty_name_fromcontacts = 2131296477;
  public final static int numpad_call = 2131296478;
  public final static int dtmfdisplay = 2131296479;
  public final static int spacer2 = 2131296480;
  /**
   * The keypad ids follow reading order rather than digit value. btnN = 2131296480 + N holds for N
   * from 1 to 9, after which come btnast …490, btn0 …491 and btndiez …492. Computing 2131296480 +
   * 0 for the zero key would yield spacer2, not btn0, so digit-to-id code has to treat 0
   * separately.
   */
  public final static int btn1 = 2131296481;
  public final static int btn2 = 2131296482;
  public final static int btn3 = 2131296483;
  public final static int btn4 = 2131296484;
  public final static int btn5 = 2131296485;
  public final static int btn6 = 2131296486;
  public final static int btn7 = 2131296487;
  public final static int btn8 = 2131296488;
  public final static int btn9 = 2131296489;
  public final static int btnast = 2131296490;
  public final static int btn0 = 2131296491;
  public final static int btndiez = 2131296492;
  /**
   * hangup_layout, hangup, call_functions_layout and the six function ids numpad through transfer
   * take …493 to …500.
   */
  public final static int hangup_layout = 2131296493;
  public final static int hangup = 2131296494;
  public final static int call_functions_layout = 2131296495;
  public final static int numpad = 2131296496;
  public final static int chat = 2131296497;
  public final static int video = 2131296498;
  public final static int conference = 2131296499;
  public final static int transfer = 2131296500;
  public final static int hold = 2131296501;
  /**
   * Each _pressed id comes right after its base id: hold …501 and …502, mute …503 and …504,
   * speaker …505 and …506, bluetooth …507 and …508. Base + 1 reaches the pressed partner only for
   * these four pairs.
   */
  public final static int hold_pressed = 2131296502;
  public final static int mute = 2131296503;
  public final static int mute_pressed = 2131296504;
  public final static int speaker = 2131296505;
  public final static int speaker_pressed = 2131296506;
  public final static int bluetooth = 2131296507;
  public final static int bluetooth_pressed = 2131296508;
  /**
   * The incoming-call ids run from incoming_video_layout …509 to reject …515. Each of accept and
   * reject comes one after its own layout id (…512 and …513, …514 and …515).
   */
  public final static int incoming_video_layout = 2131296509;
  public final static int accept_video = 2131296510;
  public final static int incoming_layout = 2131296511;
  public final static int accept_layout = 2131296512;
  public final static int accept = 2131296513;
  public final static int reject_layout = 2131296514;
  public final static int reject = 2131296515;
  public final static int callog_numpad_bg = 2131296516;
  /**
   * layout_call, type, number and layout_message (…517 to …520) share name stems with the numbered
   * call and message slots below, but they have their own values. type is separate from type_1 to
   * type_20, and from call_type (…524).
   */
  public final static int layout_call = 2131296517;
  public final static int type = 2131296518;
  public final static int number = 2131296519;
  public final static int layout_message = 2131296520;
  public final static int callog_footer = 2131296521;
  public final static int call_log_empty = 2131296522;
  public final static int call_log_row_layout = 2131296523;
  public final static int call_type = 2131296524;
  public final static int callrec = 2131296525;
  public final static int duration = 2131296526;
  public final static int date = 2131296527;
  /**
   * notification, image and text take …528 to …530. text is separate from text1 and text2 (…841,
   * …842).
   */
  public final static int notification = 2131296528;
  public final static int image = 2131296529;
  public final static int text = 2131296530;
  public final static int contact_info = 2131296531;
  public final static int smslist_title = 2131296532;
  public final static int new_message = 2131296533;
  public final static int spacer_row = 2131296534;
  public final static int spacer_top = 2131296535;
  public final static int sms_list_empty = 2131296536;
  public final static int chat_inbox_row_layout = 2131296537;
  /**
   * new_msg_count and msg_type (…538, …539) sit between chat_inbox_row_layout (…537) and
   * settings_main_layout (…540).
   */
  public final static int new_msg_count = 2131296538;
  public final static int msg_type = 2131296539;
  public final static int settings_main_layout = 2131296540;
  public final static int chat_row_header = 2131296541;
  public final static int title = 2131296542;
  public final static int layout_pick_ct = 2131296543;
  public final static int to_number = 2131296544;
  public final static int pick_contact = 2131296545;
  public final static int message = 2131296546;
  public final static int char_count = 2131296547;
  public final static int send = 2131296548;
  public final static int chat_row_layout = 2131296549;
  public final static int sent_status = 2131296550;
  /**
   * ctdetails_numpadbg, img_ct_blocked and btn_ct_favorite (…551 to …553) end the run that began
   * at call_main.
   */
  public final static int ctdetails_numpadbg = 2131296551;
  public final static int img_ct_blocked = 2131296552;
  public final static int btn_ct_favorite = 2131296553;
  /**
   * The twenty numbered slots each span seven consecutive values, in the order layout_call_n,
   * type_n, data_call_n, presence_call_n, layout_message_n, data_message_n, presence_msg_n. The
   * formula is layout_call_n = 2131296554 + 7(n − 1). For example, with n = 20: 554 + 133 gives
   * layout_call_20 = …687, and presence_msg_20 = …693, with layout_save at …694 right after. The
   * mixed tab and space indentation has no effect on the values.
   */
  public final static int layout_call_1 = 2131296554;
	 public final static int type_1 = 2131296555;
  public final static int data_call_1 = 2131296556;
	 public final static int presence_call_1 = 2131296557;
  public final static int layout_message_1 = 2131296558;
	 public final static int data_message_1 = 2131296559;
  public final static int presence_msg_1 = 2131296560;
  public final static int layout_call_2 = 2131296561;
	 public final static int type_2 = 2131296562;
  public final static int data_call_2 = 2131296563;
	 public final static int presence_call_2 = 2131296564;
  public final static int layout_message_2 = 2131296565;
	 public final static int data_message_2 = 2131296566;
  public final static int presence_msg_2 = 2131296567;
  public final static int layout_call_3 = 2131296568;
	 public final static int type_3 = 2131296569;
  public final static int data_call_3 = 2131296570;
	 public final static int presence_call_3 = 2131296571;
  public final static int layout_message_3 = 2131296572;
	 public final static int data_message_3 = 2131296573;
  public final static int presence_msg_3 = 2131296574;
  public final static int layout_call_4 = 2131296575;
	 public final static int type_4 = 2131296576;
  public final static int data_call_4 = 2131296577;
	 public final static int presence_call_4 = 2131296578;
  public final static int layout_message_4 = 2131296579;
	 public final static int data_message_4 = 2131296580;
  public final static int presence_msg_4 = 2131296581;
  public final static int layout_call_5 = 2131296582;
	 public final static int type_5 = 2131296583;
  public final static int data_call_5 = 2131296584;
	 public final static int presence_call_5 = 2131296585;
  public final static int layout_message_5 = 2131296586;
	 public final static int data_message_5 = 2131296587;
  public final static int presence_msg_5 = 2131296588;
  public final static int layout_call_6 = 2131296589;
	 public final static int type_6 = 2131296590;
  public final static int data_call_6 = 2131296591;
	 public final static int presence_call_6 = 2131296592;
  public final static int layout_message_6 = 2131296593;
	 public final static int data_message_6 = 2131296594;
  public final static int presence_msg_6 = 2131296595;
  public final static int layout_call_7 = 2131296596;
	 public final static int type_7 = 2131296597;
  public final static int data_call_7 = 2131296598;
	 public final static int presence_call_7 = 2131296599;
  public final static int layout_message_7 = 2131296600;
	 public final static int data_message_7 = 2131296601;
  public final static int presence_msg_7 = 2131296602;
  public final static int layout_call_8 = 2131296603;
	 public final static int type_8 = 2131296604;
  public final static int data_call_8 = 2131296605;
	 public final static int presence_call_8 = 2131296606;
  public final static int layout_message_8 = 2131296607;
	 public final static int data_message_8 = 2131296608;
  public final static int presence_msg_8 = 2131296609;
  public final static int layout_call_9 = 2131296610;
	 public final static int type_9 = 2131296611;
  public final static int data_call_9 = 2131296612;
	 public final static int presence_call_9 = 2131296613;
  public final static int layout_message_9 = 2131296614;
	 public final static int data_message_9 = 2131296615;
  public final static int presence_msg_9 = 2131296616;
  /**
   * Slot 10 fits the same stride: 554 + 7 × 9 = 617, so layout_call_10 = …617 and presence_msg_10
   * = …623.
   */
  public final static int layout_call_10 = 2131296617;
	 public final static int type_10 = 2131296618;
  public final static int data_call_10 = 2131296619;
	 public final static int presence_call_10 = 2131296620;
  public final static int layout_message_10 = 2131296621;
	 public final static int data_message_10 = 2131296622;
  public final static int presence_msg_10 = 2131296623;
  public final static int layout_call_11 = 2131296624;
	 public final static int type_11 = 2131296625;
  public final static int data_call_11 = 2131296626;
	 public final static int presence_call_11 = 2131296627;
  public final static int layout_message_11 = 2131296628;
	 public final static int data_message_11 = 2131296629;
  public final static int presence_msg_11 = 2131296630;
  public final static int layout_call_12 = 2131296631;
	 public final static int type_12 = 2131296632;
  public final static int data_call_12 = 2131296633;
	 public final static int presence_call_12 = 2131296634;
  public final static int layout_message_12 = 2131296635;
	 public final static int data_message_12 = 2131296636;
  public final static int presence_msg_12 = 2131296637;
  public final static int layout_call_13 = 2131296638;
	 public final static int type_13 = 2131296639;
  public final static int data_call_13 = 2131296640;
	 public final static int presence_call_13 = 2131296641;
  public final static int layout_message_13 = 2131296642;
	 public final static int data_message_13 = 2131296643;
  public final static int presence_msg_13 = 2131296644;
  public final static int layout_call_14 = 2131296645;
	 public final static int type_14 = 2131296646;
  public final static int data_call_14 = 2131296647;
	 public final static int presence_call_14 = 2131296648;
  public final static int layout_message_14 = 2131296649;
	 public final static int data_message_14 = 2131296650;
  public final static int presence_msg_14 = 2131296651;
  public final static int layout_call_15 = 2131296652;
	 public final static int type_15 = 2131296653;
  public final static int data_call_15 = 2131296654;
	 public final static int presence_call_15 = 2131296655;
  public final static int layout_message_15 = 2131296656;
	 public final static int data_message_15 = 2131296657;
  public final static int presence_msg_15 = 2131296658;
  public final static int layout_call_16 = 2131296659;
	 public final static int type_16 = 2131296660;
  public final static int data_call_16 = 2131296661;
	 public final static int presence_call_16 = 2131296662;
  public final static int layout_message_16 = 2131296663;
	 public final static int data_message_16 = 2131296664;
  public final static int presence_msg_16 = 2131296665;
  public final static int layout_call_17 = 2131296666;
	 public final static int type_17 = 2131296667;
  public final static int data_call_17 = 2131296668;
	 public final static int presence_call_17 = 2131296669;
  public final static int layout_message_17 = 2131296670;
	 public final static int data_message_17 = 2131296671;
  public final static int presence_msg_17 = 2131296672;
  public final static int layout_call_18 = 2131296673;
	 public final static int type_18 = 2131296674;
  public final static int data_call_18 = 2131296675;
	 public final static int presence_call_18 = 2131296676;
  public final static int layout_message_18 = 2131296677;
	 public final static int data_message_18 = 2131296678;
  public final static int presence_msg_18 = 2131296679;
  public final static int layout_call_19 = 2131296680;
	 public final static int type_19 = 2131296681;
  public final static int data_call_19 = 2131296682;
	 public final static int presence_call_19 = 2131296683;
  public final static int layout_message_19 = 2131296684;
	 public final static int data_message_19 = 2131296685;
  public final static int presence_msg_19 = 2131296686;
  public final static int layout_call_20 = 2131296687;
	 public final static int type_20 = 2131296688;
  public final static int data_call_20 = 2131296689;
	 public final static int presence_call_20 = 2131296690;
  public final static int layout_message_20 = 2131296691;
	 public final static int data_message_20 = 2131296692;
  public final static int presence_msg_20 = 2131296693;
  /**
   * layout_edit (…695) is declared before layout_save (…694), so their declaration order is the
   * reverse of their value order. layout_delete (…696) follows both.
   */
  public final static int layout_edit = 2131296695;
  public final static int layout_save = 2131296694;
  public final static int layout_delete = 2131296696;
  /**
   * layout_searchcont through contacts_row_layout take …697 to …706, and btn_ct_sel follows at
   * …707.
   */
  public final static int layout_searchcont = 2131296697;
  public final static int searchcontacts = 2131296698;
  public final static int btnbackspace = 2131296699;
  public final static int toggle_spacer = 2131296700;
  public final static int toggle_view = 2131296701;
  public final static int toggle_online = 2131296702;
  public final static int listtop_spacer = 2131296703;
  public final static int contacts_footer = 2131296704;
  public final static int contacts_empty = 2131296705;
  public final static int contacts_row_layout = 2131296706;
  public final static int btn_ct_sel = 2131296707;
  /**
   * The value order here is btn_choose_file …708, filepath …709, btn_send_file …710, while the
   * declaration order puts filepath last.
   */
  public final static int btn_choose_file = 2131296708;
  public final static int btn_send_file = 2131296710;
  public final static int filepath = 2131296709;
  /**
   * The filter ids run add_filter …711, filters_row_layout …712, filter_origval …713,
   * filter_replaceval …714, remove_filter …715.
   */
  public final static int add_filter = 2131296711;
  public final static int filters_row_layout = 2131296712;
  public final static int filter_origval = 2131296713;
  public final static int filter_replaceval = 2131296714;
  public final static int remove_filter = 2131296715;
  /**
   * textarealog (…717) is declared ahead of browser_webview (…716).
   */
  public final static int textarealog = 2131296717;
  public final static int browser_webview = 2131296716;
  /**
   * phone_menu (…718) is the first value of the range …718 to …733, which it shares with about,
   * accountlink, proversion and providerlink declared at the top. The menu names here take the
   * remaining values of that range.
   */
  public final static int phone_menu = 2131296718;
  public final static int sendlog_menu = 2131296720;
  public final static int save = 2131296722;
  public final static int revert = 2131296723;
  public final static int calllog_clear = 2131296724;
  public final static int exit = 2131296725;
  public final static int search = 2131296726;
  public final static int settings = 2131296727;
  public final static int addcontacts = 2131296728;
  public final static int new_user = 2131296729;
  public final static int sendlog = 2131296732;
  public final static int savesettings = 2131296733;
  /**
   * wifi_only is …734. The android trio takes …735 to …737 and the native trio …738 to …740, each
   * in the order layout, caller, number.
   */
  public final static int wifi_only = 2131296734;
  public final static int layout_call_android = 2131296735;
  public final static int android_caller = 2131296736;
  public final static int android_number = 2131296737;
  public final static int layout_call_native = 2131296738;
  public final static int native_caller = 2131296739;
  public final static int native_number = 2131296740;
  /**
   * form_content_layout (…741) comes before sixteen label and text pairs. nu_label_n = 2131296742
   * + 2n and nu_text_n = nu_label_n + 1. For example, with n = 15: 742 + 30 gives nu_label_15 =
   * …772 and nu_text_15 = …773. The next value, …774, belongs to layout_username_label.
   */
  public final static int form_content_layout = 2131296741;
  public final static int nu_label_0 = 2131296742;
  public final static int nu_text_0 = 2131296743;
  public final static int nu_label_1 = 2131296744;
  public final static int nu_text_1 = 2131296745;
  public final static int nu_label_2 = 2131296746;
  public final static int nu_text_2 = 2131296747;
  public final static int nu_label_3 = 2131296748;
  public final static int nu_text_3 = 2131296749;
  public final static int nu_label_4 = 2131296750;
  public final static int nu_text_4 = 2131296751;
  public final static int nu_label_5 = 2131296752;
  public final static int nu_text_5 = 2131296753;
  public final static int nu_label_6 = 2131296754;
  public final static int nu_text_6 = 2131296755;
  public final static int nu_label_7 = 2131296756;
  public final static int nu_text_7 = 2131296757;
  public final static int nu_label_8 = 2131296758;
  public final static int nu_text_8 = 2131296759;
  public final static int nu_label_9 = 2131296760;
  public final static int nu_text_9 = 2131296761;
  public final static int nu_label_10 = 2131296762;
  public final static int nu_text_10 = 2131296763;
  public final static int nu_label_11 = 2131296764;
  public final static int nu_text_11 = 2131296765;
  public final static int nu_label_12 = 2131296766;
  public final static int nu_text_12 = 2131296767;
  public final static int nu_label_13 = 2131296768;
  public final static int nu_text_13 = 2131296769;
  public final static int nu_label_14 = 2131296770;
  public final static int nu_text_14 = 2131296771;
  public final static int nu_label_15 = 2131296772;
  public final static int nu_text_15 = 2131296773;
  /**
   * phoneA, phoneB, pro_key and btn_upgrade take …438 to …441. btn_cancel, declared further down,
   * fills …442 before btn_ratenow at …443.
   */
  public final static int phoneA = 2131296438;
  public final static int phoneB = 2131296439;
  public final static int pro_key = 2131296440;
  public final static int btn_upgrade = 2131296441;
  /**
   * market and facebook (…432, …433) follow directly on content (…431) from the top of the class.
   */
  public final static int market = 2131296432;
  public final static int facebook = 2131296433;
  
  /**
   * btn_ratenow through tv_srvaddr_help take …443 to …456, one apart. layout_voipprovider (…457)
   * continues from there.
   */
  public final static int btn_ratenow = 2131296443;
  public final static int btn_remind = 2131296444;
  public final static int btn_no = 2131296445;
  public final static int dialog_number = 2131296446;
  public final static int btn_save_1 = 2131296447;
  public final static int btn_save_cancel = 2131296448;
  public final static int dontask = 2131296449;
  public final static int speed_dial_msg = 2131296450;
  public final static int speed_dial_name = 2131296451;
  public final static int speed_dial_number = 2131296452;
  public final static int msg_field = 2131296453;
  public final static int serveraddress = 2131296454;
  public final static int srvaddr_help = 2131296455;
  public final static int tv_srvaddr_help = 2131296456;
  /**
   * Seven layout and tv pairs take …417 to …430. Pair k, counting from 0 at loging, has its layout
   * id at 2131296417 + 2k and its tv id one above. For example, with k = 6: layout_about = …429
   * and tv_about = …430, right before content at …431.
   */
  public final static int layout_loging = 2131296417;
  public final static int tv_loging = 2131296418;
  public final static int layout_pro = 2131296419;
  public final static int tv_pro = 2131296420;
  public final static int layout_rate = 2131296421;
  public final static int tv_rate = 2131296422;
  public final static int layout_report = 2131296423;
  public final static int tv_report = 2131296424;
  public final static int layout_reconnect = 2131296425;
  public final static int tv_reconnect = 2131296426;
  public final static int layout_help = 2131296427;
  public final static int tv_help = 2131296428;
  public final static int layout_about = 2131296429;
  public final static int tv_about = 2131296430;
  /**
   * The four log ids take …434 to …437, which places them between facebook (…433) and phoneA
   * (…438).
   */
  public final static int layout_logstart = 2131296434;
  public final static int layout_logsend = 2131296435;
  public final static int layout_logstop = 2131296436;
  public final static int layout_viewlog = 2131296437;
  
  /**
   * btn_cancel takes …442, the value between btn_upgrade and btn_ratenow. It is separate from
   * cancel (…822).
   */
  public final static int btn_cancel = 2131296442;
  
  /**
   * Each registration field has four consecutive ids in the value order layout_X_label, X_label,
   * layout_X, X, even though they are declared in a different order. For example, username uses
   * layout_username_label …774, username_label …775, layout_username …776, username …777.
   */
  public final static int layout_username = 2131296776;
  public final static int layout_username_label = 2131296774;
  public final static int username = 2131296777;
  public final static int username_label = 2131296775;
  public final static int layout_password = 2131296780;
  public final static int layout_password_label = 2131296778;
  public final static int password = 2131296781;
  public final static int password_label = 2131296779;
  
  /**
   * email takes …782 to …785 and the fullname group takes …786 to …789. full_name and
   * full_name_label use an underscore that their layout names lack.
   */
  public final static int layout_email = 2131296784;
  public final static int layout_email_label = 2131296782;
  public final static int email = 2131296785;
  public final static int email_label = 2131296783;
  public final static int layout_fullname = 2131296788;
  public final static int layout_fullname_label = 2131296786;
  public final static int full_name = 2131296789;
  public final static int full_name_label = 2131296787;
  /**
   * The address group (…794 to …797) and the country group (…798 to …801) come after phonenr in
   * value order, although they are declared before it.
   */
  public final static int layout_address = 2131296796;
  public final static int layout_address_label = 2131296794;
  public final static int address = 2131296797;
  public final static int address_label = 2131296795;
  public final static int layout_country = 2131296800;
  public final static int layout_country_label = 2131296798;
  public final static int country = 2131296801;
  public final static int country_label = 2131296799;
  /**
   * The phonenr group's values …790 to …793 fall between full name (…789) and address (…794).
   * phone_number is separate from phonenumber (…829) and from number (…519).
   */
  public final static int layout_phonenr = 2131296792;
  public final static int layout_phonenr_label = 2131296790;
  public final static int phone_number = 2131296793;
  public final static int phone_number_label = 2131296791;
  
  /**
   * gender (…806 to …809) is declared before birthday, but birthday holds the lower values, …802
   * to …805.
   */
  public final static int layout_gender = 2131296808;
  public final static int layout_gender_label = 2131296806;
  public final static int gender = 2131296809;
  public final static int gender_label = 2131296807;
  public final static int layout_birthday = 2131296804;
  public final static int layout_birthday_label = 2131296802;
  public final static int birthday = 2131296805;
  public final static int birthday_label = 2131296803;
  
  /**
   * The question group takes …810 to …813 and the answer group …814 to …817, each in the same
   * four-id order as the fields above.
   */
  public final static int layout_forgotpasswordquestion = 2131296812;
  public final static int layout_forgotpasswordquestion_label = 2131296810;
  public final static int forgotpasswordquestion = 2131296813;
  public final static int forgotpasswordquestion_label = 2131296811;
  public final static int layout_forgotpasswordanswer = 2131296816;
  public final static int layout_forgotpasswordanswer_label = 2131296814;
  public final static int forgotpasswordanswer = 2131296817;
  public final static int forgotpasswordanswer_label = 2131296815;
  
  /**
   * create and cancel (…821, …822) follow the privacy trio. That trio has only three ids, in the
   * order layout_privacy_policy …818, privacy_policy …819, privacy_policy_label …820, so it lacks
   * the layout label id used by the four-id fields.
   */
  public final static int create = 2131296821;
  public final static int cancel = 2131296822;
  public final static int layout_privacy_policy = 2131296818;
  public final static int privacy_policy = 2131296819;
  public final static int privacy_policy_label = 2131296820;
  
  /**
   * new_user_registration (…852) sits one above new_user_registration_row (…851), which is
   * declared near the end of the class. save_settings, discard_settings and settings_title take
   * …848 to …850.
   */
  public final static int new_user_registration = 2131296852;
  public final static int save_settings = 2131296848;
  public final static int discard_settings = 2131296849;
  public final static int settings_title = 2131296850;
  /**
   * login_discard_settings (…862) is declared before login_save_settings (…861). Both follow
   * btn_custom_url (…860).
   */
  public final static int login_discard_settings = 2131296862;
  
  public final static int login_save_settings = 2131296861;
  /**
   * In value order the ids here interleave: phone_main_view …823, phone_background_1 …824,
   * did_view …825, phone_background_2 …826, did_list …827, did_view_separator …828, then
   * phonenumber …829 (declared further down) and rating_layout …830.
   */
  public final static int phone_main_view = 2131296823;
  public final static int did_view = 2131296825;
  public final static int did_view_separator = 2131296828;
  public final static int did_list = 2131296827;
  public final static int phone_background_1 = 2131296824;
  public final static int phone_background_2 = 2131296826;
  public final static int rating_layout = 2131296830;
  public final static int rating_view = 2131296831;
  public final static int row_recents = 2131296832;
  public final static int listrecents = 2131296833;
  /**
   * The four row_dialpad ids take …834 to …837, with btn_showhide_numpad at …838.
   */
  public final static int row_dialpad_1 = 2131296834;
  public final static int row_dialpad_2 = 2131296835;
  public final static int row_dialpad_3 = 2131296836;
  public final static int row_dialpad_4 = 2131296837;
  public final static int btn_showhide_numpad = 2131296838;
  public final static int btncall = 2131296839;
  public final static int btnchat = 2131296840;
  /**
   * text1 and text2 (…841, …842) are followed by the recent-row ids …843 to …846 and
   * settings_footer …847.
   */
  public final static int text1 = 2131296841;
  public final static int text2 = 2131296842;
  public final static int phone_recent_row_layout = 2131296843;
  public final static int recent_ct_img = 2131296844;
  public final static int presence_recent = 2131296845;
  public final static int recent_menu = 2131296846;
  public final static int settings_footer = 2131296847;
  
  /**
   * login_layout through btn_custom_url take …853 to …860, one apart.
   */
  public final static int login_layout = 2131296853;
  public final static int login_logo = 2131296854;
  public final static int login_logo_text = 2131296855;

  public final static int login_srv = 2131296856;
  public final static int login_username = 2131296857;
  public final static int login_password = 2131296858;
  public final static int login_forgotpassword = 2131296859;
  public final static int btn_custom_url = 2131296860;

  /**
   * settings_list_container through comment take …863 to …867, and sett_name follows at …868.
   */
  public final static int settings_list_container = 2131296863;
  public final static int settings_row_layout = 2131296864;
  public final static int display_name = 2131296865;
  public final static int display_name_bold = 2131296866;
  public final static int comment = 2131296867;

  public final static int sett_name = 2131296868;

  /**
   * speed_dial_empty …869, speeddial_layout_1 …870 and digit …871 are declared with digit before
   * speeddial_layout_1.
   */
  public final static int speed_dial_empty = 2131296869;
  public final static int digit = 2131296871;
  public final static int speeddial_layout_1 = 2131296870;
  /**
   * The three splash ids take …872 to …874.
   */
  public final static int main_layout_splashscreen = 2131296872;
  public final static int splash_webview = 2131296873;
  public final static int splash_image = 2131296874;
  /**
   * tabwidget_main_view through tabs_selected_layout take …875 to …890, one apart.
   * tabs_selected_layout, at 2131296890, is the highest value in the class.
   */
  public final static int tabwidget_main_view = 2131296875;
  public final static int headertext_container = 2131296876;
  public final static int headertext = 2131296877;
  public final static int status_container = 2131296878;
  public final static int presenceimg = 2131296879;
  public final static int encrypt_icon = 2131296880;
  public final static int encrypt_icon_probably = 2131296881;
  public final static int user = 2131296882;
  public final static int layout_tab_host = 2131296883;
  public final static int layout_for_swipe = 2131296884;
  public final static int footer_container = 2131296885;
  public final static int footertext = 2131296886;
  public final static int ad_webview = 2131296887;
  public final static int tabsLayout = 2131296888;
  public final static int tabsImage = 2131296889;
  public final static int tabs_selected_layout = 2131296890;

  /**
   * phonenumber fills …829, the single value between did_view_separator and rating_layout.
   */
  public final static int phonenumber = 2131296829;

  /**
   * new_user_registration_row fills …851, between settings_title (…850) and new_user_registration
   * (…852).
   */
  public final static int new_user_registration_row = 2131296851;

  /**
   * abouttab_footer and abouttab_webview hold the two lowest values, …256 and …257. app_logo
   * continues the sequence at …258.
   */
  public final static int abouttab_footer = 2131296256;
  public final static int abouttab_webview = 2131296257;
}
