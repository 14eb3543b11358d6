package com.pellanor.bootstraprussiangrammar;

public final class R {
    private R() {}
    public static final class anim {
        public static final int bounce=0x7f01000c;
        public static final int fade_in=0x7f01001d;
        public static final int fade_out=0x7f01001e;
        public static final int slide_in_left=0x7f010023;
        public static final int slide_in_right=0x7f010024;
        public static final int slide_out_left=0x7f010025;
        public static final int slide_out_right=0x7f010026;
        private anim() {}
    }
    public static final class array {
        public static final int com_google_android_gms_fonts_certs=0x7f030000;
        public static final int com_google_android_gms_fonts_certs_dev=0x7f030001;
        public static final int com_google_android_gms_fonts_certs_prod=0x7f030002;
        public static final int preloaded_fonts=0x7f030003;
        private array() {}
    }
    public static final class color {
        public static final int black=0x7f060021;
        public static final int colorAudioGreen=0x7f06002f;
        public static final int colorButtonGray=0x7f060030;
        public static final int colorFeedbackBlue=0x7f060031;
        public static final int colorFeedbackGreen=0x7f060032;
        public static final int colorFeedbackOrange=0x7f060033;
        public static final int colorFeedbackRed=0x7f060034;
        public static final int colorHelpBlue=0x7f060035;
        public static final int colorLightGray=0x7f060036;
        public static final int colorOrange=0x7f060037;
        public static final int colorSpellingBlue=0x7f060038;
        public static final int colorTransparent=0x7f060039;
        public static final int colorYaarnBlue=0x7f06003a;
        public static final int colorYaarnBlueGray=0x7f06003b;
        public static final int ic_launcher_background=0x7f060077;
        public static final int purple_200=0x7f0600d7;
        public static final int purple_500=0x7f0600d8;
        public static final int purple_700=0x7f0600d9;
        public static final int teal_200=0x7f0600e7;
        public static final int teal_700=0x7f0600e8;
        public static final int white=0x7f0600ed;
        private color() {}
    }
    public static final class drawable {
        public static final int alert_button=0x7f080055;
        public static final int background_examplenumber_green=0x7f080058;
        public static final int background_examplenumber_grey=0x7f080059;
        public static final int background_examplenumber_red=0x7f08005a;
        public static final int blue_arrow_right=0x7f08005b;
        public static final int bluethumb=0x7f08005c;
        public static final int bluetrack=0x7f08005d;
        public static final int delete_channel=0x7f080079;
        public static final int edit_text_border=0x7f08007f;
        public static final int edit_text_focus_border=0x7f080080;
        public static final int feedback_back_blue=0x7f080081;
        public static final int feedback_back_green=0x7f080082;
        public static final int feedback_back_orange=0x7f080083;
        public static final int feedback_back_red=0x7f080084;
        public static final int feedback_correct=0x7f080085;
        public static final int feedback_incorrect=0x7f080086;
        public static final int feedback_welldone=0x7f080087;
        public static final int ic_filter_state=0x7f08008f;
        public static final int ic_launcher_background=0x7f080091;
        public static final int inapppurchase_bottomback=0x7f080096;
        public static final int inapppurchase_buttonback=0x7f080097;
        public static final int inapppurchase_topback=0x7f080098;
        public static final int layout_20x20circle=0x7f080099;
        public static final int layout_instructions=0x7f08009a;
        public static final int layout_mainframe=0x7f08009b;
        public static final int layout_mainframe_holder=0x7f08009c;
        public static final int layout_roundedborder=0x7f08009d;
        public static final int layout_selecttopic_number=0x7f08009e;
        public static final int layout_whitetoclear_gradient=0x7f08009f;
        public static final int phrasebuilder_holder_back=0x7f0800c1;
        public static final int round_useroptions=0x7f0800c2;
        public static final int selectedtopicelement_back=0x7f0800c3;
        public static final int selectlangauge_element_back=0x7f0800c4;
        public static final int settings_button=0x7f0800c5;
        public static final int settings_element_back=0x7f0800c6;
        public static final int titlebar_back=0x7f0800c9;
        public static final int white_arrow_down=0x7f0800cc;
        public static final int white_arrow_left=0x7f0800cd;
        private drawable() {}
    }
    public static final class font {
        public static final int open_sans_bold=0x7f090000;
        public static final int open_sans_condensed_bold=0x7f090001;
        private font() {}
    }
    public static final class id {
        public static final int alertButtonLeft=0x7f0a0049;
        public static final int alertButtonRight=0x7f0a004a;
        public static final int alertContentLayout=0x7f0a004b;
        public static final int alertMainLayout=0x7f0a004c;
        public static final int alertMainTextView=0x7f0a004d;
        public static final int alertSecondTextView=0x7f0a004e;
        public static final int alertTopView=0x7f0a0050;
        public static final int backImageButton=0x7f0a0060;
        public static final int blueButton=0x7f0a0067;
        public static final int bookAmazonImageButton=0x7f0a0068;
        public static final int bookContentLayout=0x7f0a0069;
        public static final int bookMainLayout=0x7f0a006a;
        public static final int bookParaOneTextView=0x7f0a006b;
        public static final int bookParaThreeTextView=0x7f0a006c;
        public static final int bookParaTwoTextView=0x7f0a006d;
        public static final int bookSwipeBarView=0x7f0a006e;
        public static final int bookTitleBarLayout=0x7f0a006f;
        public static final int bookTitleImageView=0x7f0a0070;
        public static final int bookTitleTextView=0x7f0a0071;
        public static final int bookTopView=0x7f0a0072;
        public static final int descriptionScrollView=0x7f0a00ab;
        public static final int editTextSearch=0x7f0a00c6;
        public static final int englishTextView=0x7f0a00cb;
        public static final int exampleMaxisizeLayout=0x7f0a00ce;
        public static final int examplenumTextView=0x7f0a00cf;
        public static final int exerciseHolderContentLayout=0x7f0a00d0;
        public static final int exerciseHolderFeedBackBottomTextView=0x7f0a00d1;
        public static final int exerciseHolderFeedBackImageView=0x7f0a00d2;
        public static final int exerciseHolderFeedBackLayout=0x7f0a00d3;
        public static final int exerciseHolderFeedBackTopTextView=0x7f0a00d4;
        public static final int exerciseHolderFrame=0x7f0a00d5;
        public static final int exerciseHolderFrameProgressBar=0x7f0a00d6;
        public static final int exerciseHolderMainLayout=0x7f0a00d7;
        public static final int exerciseHolderShuffleImageButton=0x7f0a00d8;
        public static final int exerciseHolderSwipeBarView=0x7f0a00d9;
        public static final int exerciseHolderTitleBarLayout=0x7f0a00da;
        public static final int exerciseHolderTitleImageView=0x7f0a00db;
        public static final int exerciseHolderTitleTextView=0x7f0a00dc;
        public static final int exerciseHolderTopView=0x7f0a00dd;
        public static final int freeTrailMainTextView=0x7f0a00f2;
        public static final int freeTrailSubTextView=0x7f0a00f3;
        public static final int helpContentLayout=0x7f0a00ff;
        public static final int helpMainLayout=0x7f0a0100;
        public static final int helpSwipeBarView=0x7f0a0101;
        public static final int helpTitleBarLayout=0x7f0a0102;
        public static final int helpTitleImageView=0x7f0a0103;
        public static final int helpTitleTextView=0x7f0a0104;
        public static final int helpTopView=0x7f0a0105;
        public static final int holderFrameLayout=0x7f0a0107;
        public static final int imageView=0x7f0a0113;
        public static final int imageView2=0x7f0a0114;
        public static final int imageView3=0x7f0a0115;
        public static final int imageView4=0x7f0a0116;
        public static final int imageView5=0x7f0a0117;
        public static final int imageView6=0x7f0a0118;
        public static final int inapppurchaseContentLayout=0x7f0a011a;
        public static final int inapppurchaseMainLayout=0x7f0a011b;
        public static final int inapppurchaseMainTextView=0x7f0a011c;
        public static final int inapppurchaseMonthlyImageView=0x7f0a011d;
        public static final int inapppurchaseMonthlyLayout=0x7f0a011e;
        public static final int inapppurchaseMonthlyNameTextView=0x7f0a011f;
        public static final int inapppurchaseMonthlyProgress=0x7f0a0120;
        public static final int inapppurchaseMonthlyTextLayout=0x7f0a0121;
        public static final int inapppurchasePriceTextView=0x7f0a0122;
        public static final int inapppurchaseRestoreButton=0x7f0a0123;
        public static final int inapppurchaseTopTitleTextView=0x7f0a0124;
        public static final int inapppurchaseTopView=0x7f0a0125;
        public static final int inapppurchaseTrailLayout=0x7f0a0126;
        public static final int instructionsButtonLeft=0x7f0a0129;
        public static final int instructionsContentLayout=0x7f0a012a;
        public static final int instructionsLogoImageWiew=0x7f0a012b;
        public static final int instructionsMainLayout=0x7f0a012c;
        public static final int instructionsTitleTextView=0x7f0a012d;
        public static final int instructionsWebView=0x7f0a012e;
        public static final int keyboardhelpWebView=0x7f0a0135;
        public static final int mainFrameBookButton=0x7f0a0141;
        public static final int mainFrameBottomBarLayout=0x7f0a0142;
        public static final int mainFrameExerciseButton=0x7f0a0143;
        public static final int mainFrameHandsFreeButton=0x7f0a0144;
        public static final int mainFrameHelpButton=0x7f0a0145;
        public static final int mainFrameNextButton=0x7f0a0146;
        public static final int mainFrameOptionsButton=0x7f0a0147;
        public static final int mainFrameQRButton=0x7f0a0148;
        public static final int mainFrameReviewButton=0x7f0a0149;
        public static final int mainFrameSearchButton=0x7f0a014a;
        public static final int mainFrameStudyListButton=0x7f0a014b;
        public static final int mainFrameStudyListText=0x7f0a014c;
        public static final int mainFrameTitleTextView=0x7f0a014d;
        public static final int mainFrameTopicsBarLayout=0x7f0a014e;
        public static final int mainframeLayout=0x7f0a014f;
        public static final int notesTextView=0x7f0a0195;
        public static final int phraseBuilderHolderFrameLayout=0x7f0a01ab;
        public static final int phraseBuilderLinearLayout=0x7f0a01ac;
        public static final int phraseBuilderMeaning=0x7f0a01ad;
        public static final int phraseBuilderMeaningTitle=0x7f0a01ae;
        public static final int phraseBuilderRelativeLayout=0x7f0a01af;
        public static final int phraseBuilderSpeakerImageButton=0x7f0a01b0;
        public static final int phraseBuilderTapTitle=0x7f0a01b1;
        public static final int phraseTextView=0x7f0a01b2;
        public static final int qrCardView=0x7f0a01b8;
        public static final int qrCodeScannerView=0x7f0a01b9;
        public static final int qrContentLayout=0x7f0a01ba;
        public static final int qrMainLayout=0x7f0a01bb;
        public static final int qrSwipeBarView=0x7f0a01bc;
        public static final int qrTextView=0x7f0a01bd;
        public static final int qrTitleBarLayout=0x7f0a01be;
        public static final int qrTitleImageView=0x7f0a01bf;
        public static final int qrTitleTextView=0x7f0a01c0;
        public static final int qrTopView=0x7f0a01c1;
        public static final int roundedRect=0x7f0a01cb;
        public static final int seachTopicBackLayout=0x7f0a01d7;
        public static final int seachTopicDescriptionTextView=0x7f0a01d8;
        public static final int seachTopicImageViewLock=0x7f0a01d9;
        public static final int seachTopicNumTextView=0x7f0a01da;
        public static final int seachTopicPhraseTextView=0x7f0a01db;
        public static final int searchButton=0x7f0a01dc;
        public static final int searchContentLayout=0x7f0a01dd;
        public static final int searchMainLayout=0x7f0a01de;
        public static final int searchRecyclerView=0x7f0a01df;
        public static final int searchSwipeBarView=0x7f0a01e0;
        public static final int searchTitleBarLayout=0x7f0a01e1;
        public static final int searchTitleImageView=0x7f0a01e2;
        public static final int searchTitleTextView=0x7f0a01e3;
        public static final int searchTopView=0x7f0a01e4;
        public static final int selectTopicIntroTextView=0x7f0a01ef;
        public static final int selectTopicLinearLayout=0x7f0a01f0;
        public static final int selectTopicRecyclerView=0x7f0a01f1;
        public static final int settingsChooseButton=0x7f0a01f5;
        public static final int settingsContentLayout=0x7f0a01f6;
        public static final int settingsImageView=0x7f0a01f7;
        public static final int settingsLegalContentLayout=0x7f0a01f8;
        public static final int settingsLegalImageButton=0x7f0a01f9;
        public static final int settingsLegalMainLayout=0x7f0a01fa;
        public static final int settingsLegalSwipeBarView=0x7f0a01fb;
        public static final int settingsLegalTitleBarLayout=0x7f0a01fc;
        public static final int settingsLegalTitleTextView=0x7f0a01fd;
        public static final int settingsLegalTopView=0x7f0a01fe;
        public static final int settingsLegalWebView=0x7f0a01ff;
        public static final int settingsMainLayout=0x7f0a0200;
        public static final int settingsOptionsContentLayout=0x7f0a0201;
        public static final int settingsOptionsImageButton=0x7f0a0202;
        public static final int settingsOptionsLayout=0x7f0a0203;
        public static final int settingsOptionsStudyListSwitch=0x7f0a0204;
        public static final int settingsOptionsSwipeBarView=0x7f0a0205;
        public static final int settingsOptionsTitleBarLayout=0x7f0a0206;
        public static final int settingsOptionsTitleTextView=0x7f0a0207;
        public static final int settingsOptionsTopView=0x7f0a0208;
        public static final int settingsRecyclerView=0x7f0a0209;
        public static final int settingsResetButton=0x7f0a020a;
        public static final int settingsSwipeBarView=0x7f0a020b;
        public static final int settingsTextView=0x7f0a020c;
        public static final int settingsTitleBarLayout=0x7f0a020d;
        public static final int settingsTitleImageView=0x7f0a020e;
        public static final int settingsTitleTextView=0x7f0a020f;
        public static final int settingsTopView=0x7f0a0210;
        public static final int settingsVersionTextView=0x7f0a0211;
        public static final int splashLayout=0x7f0a0223;
        public static final int subscriptionConditionsTextView=0x7f0a0238;
        public static final int textView2=0x7f0a0253;
        public static final int textView3=0x7f0a0254;
        public static final int textView6=0x7f0a0255;
        public static final int textView8=0x7f0a0256;
        public static final int topicBackLayout=0x7f0a0269;
        public static final int topicDescriptionTextView=0x7f0a026a;
        public static final int topicDownloadingProgressBar=0x7f0a026b;
        public static final int topicExampleRowSpeaker=0x7f0a026c;
        public static final int topicExampleRowStudyList=0x7f0a026d;
        public static final int topicExamplesRecyclerView=0x7f0a026e;
        public static final int topicHelpTextView=0x7f0a026f;
        public static final int topicImageViewError=0x7f0a0270;
        public static final int topicImageViewFree=0x7f0a0271;
        public static final int topicImageViewLock=0x7f0a0272;
        public static final int topicLinearLayout=0x7f0a0273;
        public static final int topicLockedButton=0x7f0a0274;
        public static final int topicLockedDescriptionTextView=0x7f0a0275;
        public static final int topicLockedLinearLayout=0x7f0a0276;
        public static final int topicLockedLoadingCardView=0x7f0a0277;
        public static final int topicLockedLoadingProgressBar=0x7f0a0278;
        public static final int topicLockedLoadingTextView=0x7f0a0279;
        public static final int topicLockedLoadingTitleTextView=0x7f0a027a;
        public static final int topicLockedPremiumCardView=0x7f0a027b;
        public static final int topicLockedPremiumTitleTextView=0x7f0a027c;
        public static final int topicLockedTitleTextView=0x7f0a027d;
        public static final int topicNumExamplesTextView=0x7f0a027e;
        public static final int topicTitleTextView=0x7f0a027f;
        public static final int view=0x7f0a028f;
        public static final int whatsnewBottomTextView=0x7f0a0299;
        public static final int whatsnewButtonLeft=0x7f0a029a;
        public static final int whatsnewButtonRight=0x7f0a029b;
        public static final int whatsnewContentLayout=0x7f0a029c;
        public static final int whatsnewExtraImageView=0x7f0a029d;
        public static final int whatsnewLogoImageWiew=0x7f0a029e;
        public static final int whatsnewMainLayout=0x7f0a029f;
        public static final int whatsnewMainTextView=0x7f0a02a0;
        public static final int whatsnewTopTextView=0x7f0a02a1;
        private id() {}
    }
    public static final class layout {
        public static final int activity_main=0x7f0d001c;
        public static final int activity_mainframe=0x7f0d001d;
        public static final int element_searchtopic=0x7f0d002e;
        public static final int element_selecttopic=0x7f0d002f;
        public static final int element_settings=0x7f0d0030;
        public static final int element_topicexamplerow=0x7f0d0031;
        public static final int fragmennt_search=0x7f0d0032;
        public static final int fragment_alert=0x7f0d0033;
        public static final int fragment_book=0x7f0d0034;
        public static final int fragment_exerciseholder=0x7f0d0035;
        public static final int fragment_help=0x7f0d0036;
        public static final int fragment_inapppurchase=0x7f0d0037;
        public static final int fragment_instructions=0x7f0d0038;
        public static final int fragment_phrasebuilder=0x7f0d0039;
        public static final int fragment_qr=0x7f0d003a;
        public static final int fragment_selecttopic=0x7f0d003b;
        public static final int fragment_settings=0x7f0d003c;
        public static final int fragment_settings_legal=0x7f0d003d;
        public static final int fragment_settingsoptions=0x7f0d003e;
        public static final int fragment_topic=0x7f0d003f;
        public static final int fragment_topiclocked=0x7f0d0040;
        public static final int fragment_whatsnew=0x7f0d0041;
        private layout() {}
    }
    public static final class mipmap {
        public static final int amazon_button=0x7f0e0000;
        public static final int audioreview=0x7f0e0001;
        public static final int book_button=0x7f0e0002;
        public static final int button_glow=0x7f0e0003;
        public static final int example_speaker=0x7f0e0004;
        public static final int example_speaker_green=0x7f0e0005;
        public static final int examples=0x7f0e0006;
        public static final int examples_maximise_button=0x7f0e0007;
        public static final int exercise_button=0x7f0e0008;
        public static final int free_wordfile_bordered=0x7f0e0009;
        public static final int grey_star=0x7f0e000a;
        public static final int help_button=0x7f0e000b;
        public static final int ic_launcher=0x7f0e000c;
        public static final int ic_launcher_foreground=0x7f0e000d;
        public static final int ic_launcher_round=0x7f0e000e;
        public static final int locked=0x7f0e000f;
        public static final int main_back_button_2=0x7f0e0010;
        public static final int note_book=0x7f0e0011;
        public static final int note_light=0x7f0e0012;
        public static final int num_phrases=0x7f0e0013;
        public static final int orange_error=0x7f0e0014;
        public static final int playnext=0x7f0e0015;
        public static final int premium=0x7f0e0016;
        public static final int qr_button=0x7f0e0017;
        public static final int russian_book_pages=0x7f0e0018;
        public static final int russian_logo=0x7f0e0019;
        public static final int search_button=0x7f0e001a;
        public static final int settings_button=0x7f0e001b;
        public static final int settings_contactus=0x7f0e001c;
        public static final int settings_options=0x7f0e001d;
        public static final int settings_privacy=0x7f0e001e;
        public static final int settings_share=0x7f0e001f;
        public static final int settings_subs=0x7f0e0020;
        public static final int settings_tac=0x7f0e0021;
        public static final int shuffle=0x7f0e0022;
        public static final int titlelogo_128=0x7f0e0023;
        public static final int white_star=0x7f0e0024;
        public static final int yellow_star=0x7f0e0025;
        private mipmap() {}
    }
    public static final class raw {
        public static final int correct=0x7f100000;
        public static final int incorrect=0x7f100002;
        public static final int next=0x7f100003;
        public static final int russian=0x7f100004;
        public static final int russian_0=0x7f100005;
        public static final int russian_1=0x7f100006;
        public static final int russian_2=0x7f100007;
        public static final int russian_3=0x7f100008;
        public static final int russian_4=0x7f100009;
        public static final int russian_5=0x7f10000a;
        public static final int russian_6=0x7f10000b;
        public static final int russian_7=0x7f10000c;
        public static final int russian_8=0x7f10000d;
        public static final int russian_9=0x7f10000e;
        public static final int russian_words_java=0x7f10000f;
        private raw() {}
    }
    public static final class string {
        public static final int app_name=0x7f11001c;
        public static final int com_google_firebase_crashlytics_mapping_file_id=0x7f110025;
        public static final int default_web_client_id=0x7f110038;
        public static final int gcm_defaultSenderId=0x7f11003d;
        public static final int google_api_key=0x7f11003e;
        public static final int google_app_id=0x7f11003f;
        public static final int google_crash_reporting_api_key=0x7f110040;
        public static final int google_storage_bucket=0x7f110041;
        public static final int project_id=0x7f110081;
        private string() {}
    }
    public static final class style {
        public static final int Theme_BootstrapRussianGrammar=0x7f12019b;
        private style() {}
    }
    public static final class xml {
        public static final int backup_rules=0x7f140000;
        public static final int data_extraction_rules=0x7f140001;
        private xml() {}
    }
}
