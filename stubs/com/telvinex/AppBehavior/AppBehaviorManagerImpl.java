package com.telvinex.AppBehavior;

import android.content.Context;

import com.telvinex.AppPlayerCommonFeatures.voLog;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the player SDK sample's behaviour manager (not available). loadCfgFile reads the
 * behaviour configuration from the app's assets with the sample's own SAX handlers:
 * appbehavior/options.xml (OptionXMLAnalysis), appbehavior/events.xml (EventXMLAnalysis) and,
 * when present, appbehavior/returncodes.xml (ReturnCodeXMLAnalysis). An enabled event or return
 * code whose Action is 1 hands its AppBehavior to the player delegate (downloader events, DLEvent,
 * to the downloader delegate) with its Description as the reason, ending in "[code]id param1": the
 * form TelviNexServiceMediaPlayer reads the error code and extra from.
 */
public class AppBehaviorManagerImpl implements AppBehaviorManager {
    public static final String TAG = "@@@AppBehaviorManager";
    public static final String OPTIONS_FILE = "appbehavior/options.xml";
    public static final String EVENTS_FILE = "appbehavior/events.xml";
    public static final String RETURN_CODES_FILE = "appbehavior/returncodes.xml";

    /** Option ids; the configuration's OptionId elements hold these values. */
    public enum OPTION_ID {
            OPTION_2ND_PLAYER_URL_ENADLED_ID(1),
            OPTION_2ND_PLAYER_URL_INPUT_ID(2),
            OPTION_AD_CALL_URL(3),
            OPTION_AD_CALL_URL_TYPE(4),
            OPTION_ANALYTICSADDINFO_ID(5),
            OPTION_ANALYTICSAGENT_ID(6),
            OPTION_ANALYTICSFOUNDATION_ID(7),
            OPTION_ANALYTICS_EXPORT_ID(8),
            OPTION_ANALYTICS_TOTP_ID(9),
            OPTION_ANTI_MIRROR_ID(10),
            OPTION_AUDIODECODERTYPE_ID(11),
            OPTION_AUDIOONLY_ADAPTION_ID(12),
            OPTION_BITRATERANGE_ID(13),
            OPTION_CPUADAPTION_ID(14),
            OPTION_DEBLOCK_ID(15),
            OPTION_DOLBY_FEATURES_AUDIO_PROGRAM(16),
            OPTION_DOLBY_FEATURES_DIALOGUE_ENHANCEMENT(17),
            OPTION_DOLBY_FEATURES_DUAL_DECODING_MIXING(18),
            OPTION_DOLBY_FEATURES_ENABLE_JOC(19),
            OPTION_DOLBY_FEATURES_ENDPOINT(20),
            OPTION_DOLBY_FEATURES_INPUTMODE(21),
            OPTION_DOLBY_FEATURES_MIXING_BALANCE(22),
            OPTION_DOLBY_FEATURES_POSTPROCESSING(23),
            OPTION_DOLBY_ID(24),
            OPTION_DOWNLOADDIRECTORY_ID(25),
            OPTION_DOWNLOADHTTP302REDIRECT_ID(26),
            OPTION_DSPCLOCK_ID(27),
            OPTION_ENABLEANALYTICSDISPLAYTIME_ID(28),
            OPTION_ENABLEANALYTICSFOUNDATIONLOCATION_ID(29),
            OPTION_ENABLEDEFAULTAUDIOLANGUAGE_ID(30),
            OPTION_ENABLEDEFAULTSUBTITLELANGUAGE_ID(31),
            OPTION_ENABLEHTTPGZIPREQUEST_ID(32),
            OPTION_ENABLEHTTPHEADER_ID(33),
            OPTION_ENABLEHTTPPROXY_ID(34),
            OPTION_ENABLELOWLATENCYVIDEO_ID(35),
            OPTION_ENABLEPRESENTATIONDELAYTIME_ID(36),
            OPTION_ENABLEPUSHPD_ID(37),
            OPTION_ENABLERENDEROPTIMIZATIONFORBA_ID(38),
            OPTION_ENABLERTSPCONNECTIONTIMEOUT_ID(39),
            OPTION_ENABLERTSPHTTPPORT_ID(40),
            OPTION_ENABLERTSPHTTPVERIFICATIONINFO_ID(41),
            OPTION_ENABLERTSPSOCKETERROR_ID(42),
            OPTION_ENABLESEIPOSIPROCESSVIDEO_ID(43),
            OPTION_ENABLETUNNELING_ID(44),
            OPTION_ENABLE_ADAPTIVE_NIGHT_VISION(45),
            OPTION_ENABLE_ADOBE_HEARTBEAT(46),
            OPTION_ENABLE_AD_FLOW(47),
            OPTION_ENABLE_CINGO_EFFECT(48),
            OPTION_ENABLE_CLIENT_DVR_ID(49),
            OPTION_ENABLE_COMSCORE(50),
            OPTION_ENABLE_DOLBY_FEATURES(51),
            OPTION_ENABLE_DVR_POSITION_ID(52),
            OPTION_ENABLE_DW(53),
            OPTION_ENABLE_HW_DECODER_MAX_RESOLUTION(54),
            OPTION_ENABLE_NIELSEN(55),
            OPTION_ENABLE_PREPARE_CONTENT(56),
            OPTION_ENABLE_RECORDING_ID(57),
            OPTION_ENABLE_URL_QUERY_STRING_ID(58),
            OPTION_ENGINETYPE_ID(59),
            OPTION_HDCPPOLICY_ID(60),
            OPTION_HTTPRETRYTIMEOUT_ID(61),
            OPTION_HW_DECODER_MAX_HEIGHT(62),
            OPTION_HW_DECODER_MAX_WIDTH(63),
            OPTION_INITIALBITRATE_ID(64),
            OPTION_INITIALBUFFERINGTIME_ID(65),
            OPTION_LOWERBITRATERANGE_ID(66),
            OPTION_MAXBUFFERINGTIME_ID(67),
            OPTION_NIGHT_VISION_DEMO_MODE(68),
            OPTION_NTS_ENABLED_ID(69),
            OPTION_NTS_MIN_POSITION_ID(70),
            OPTION_NTS_URL_ID(71),
            OPTION_PLAYBACKBUFFERINGTIME_ID(72),
            OPTION_PLAYER_TIME_LISTENER_ID(73),
            OPTION_PREPARE_CONTENT_LIST(74),
            OPTION_PRESENTATIONDELAYTIME_ID(75),
            OPTION_PREVIOUS_SEEK_ENABLED_ID(76),
            OPTION_PREVIOUS_VALUE_TO_SEEK_ID(77),
            OPTION_QUERY_STRING_ID(78),
            OPTION_REQUEST_AUDIOFOCUS(79),
            OPTION_RTSP_ID(80),
            OPTION_SDKPREFERENCEAUDIOSWITCHIMMEDIATELY_ID(81),
            OPTION_SDKPREFERENCEBASTARTFASTID(82),
            OPTION_SDKPREFERENCEDECODE1STFRAMEASAP_ID(83),
            OPTION_SDKPREFERENCESEEKPRECISE_ID(84),
            OPTION_SDKPREFERENCESTOPKEEPLASTFRAME_ID(85),
            OPTION_SDKPREFERENCESUBTITLESWITCHIMMEDIATELY_ID(86),
            OPTION_SDKPREFERENCE_CARDBOARD_STYLE_ID(87),
            OPTION_SDKPREFERENCE_CONNECTION_IPV4_PRIOR_ID(88),
            OPTION_SDKPREFERENCE_IDR_KEYFRAMES(89),
            OPTION_SDKPREFERENCE_IFRAME_FPS_ID(90),
            OPTION_SDKPREFERENCE_LIMITBA_BY_VIEWSIZE_ID(91),
            OPTION_SDKPREFERENCE_LIVE_LOW_LATENCY(92),
            OPTION_SDKPREFERENCE_POST_PROCESS_LOW_RES_ID(93),
            OPTION_SDKPREFERENCE_SUBTITLE_TO_EVENT_ID(94),
            OPTION_SDKPREFERENCE_TIMEZONE_UTCTIME_ID(95),
            OPTION_SETANALYTICSAGENTCUID_ID(96),
            OPTION_SETANALYTICSDISPLAYTIME_ID(97),
            OPTION_SETANALYTICSFOUNDATIONCUID_ID(98),
            OPTION_SETDEFAULTAUDIOLANGUAGE_ID(99),
            OPTION_SETDEFAULTSUBTITLELANGUAGE_ID(100),
            OPTION_SETHTTPHEADER_NAME_ID(101),
            OPTION_SETHTTPHEADER_VALUE_ID(102),
            OPTION_SETHTTPPROXYHOST_ID(103),
            OPTION_SETHTTPPROXYPORT_ID(104),
            OPTION_SETHTTPRETRYTIMEOUT_ID(105),
            OPTION_SETINITIALBITRATE_ID(106),
            OPTION_SETPUSHPDOPENDURATION_ID(107),
            OPTION_SETRTSPCONNECTIONTIMEOUT_ID(108),
            OPTION_SETRTSPHTTPPORT_ID(109),
            OPTION_SETRTSPHTTPVERIFICATIONPASSWORD_ID(110),
            OPTION_SETRTSPHTTPVERIFICATIONUSERNAME_ID(111),
            OPTION_SETRTSPSOCKETERROR_ID(112),
            OPTION_SET_CLIENT_DVR_STORAGE_LIMIT_ID(113),
            OPTION_SET_CLIENT_DVR_TIME_LIMIT_ID(114),
            OPTION_SPECIAL_CONFIGURATION_ID(115),
            OPTION_ST_BGCOLORLIST_ID(116),
            OPTION_ST_BGCOLOROPACITY_ID(117),
            OPTION_ST_BOLDFONT_ID(118),
            OPTION_ST_COLORLIST_ID(119),
            OPTION_ST_EDGECOLORLIST_ID(120),
            OPTION_ST_EDGECOLOROPACITY_ID(121),
            OPTION_ST_EDGETYPELIST_ID(122),
            OPTION_ST_ENABLEAUTOADJUSTMENT(123),
            OPTION_ST_ENABLEFONTTRIM_ID(124),
            OPTION_ST_FONTCOLOROPACITY_ID(125),
            OPTION_ST_FONTGRAVITY_ID(126),
            OPTION_ST_FONTLIST_ID(127),
            OPTION_ST_FONTPOSITION_ID(128),
            OPTION_ST_FONTSIZE_ID(129),
            OPTION_ST_IMAGESIZE_ID(130),
            OPTION_ST_ITALICFONT_ID(131),
            OPTION_ST_SETBGCOLORLIST_ID(132),
            OPTION_ST_SETBGCOLOROPACITY_ID(133),
            OPTION_ST_SETBOLDFONT_ID(134),
            OPTION_ST_SETCOLORLIST_ID(135),
            OPTION_ST_SETEDGECOLORLIST_ID(136),
            OPTION_ST_SETEDGECOLOROPACITY_ID(137),
            OPTION_ST_SETEDGETYPELIST_ID(138),
            OPTION_ST_SETFONTBOTTOMPOSITION_ID(139),
            OPTION_ST_SETFONTCOLOROPACITY_ID(140),
            OPTION_ST_SETFONTHORIZONTALPOSITION_ID(141),
            OPTION_ST_SETFONTLEFTPOSITION_ID(142),
            OPTION_ST_SETFONTLIST_ID(143),
            OPTION_ST_SETFONTRIGHTPOSITION_ID(144),
            OPTION_ST_SETFONTSIZE_ID(145),
            OPTION_ST_SETFONTTOPPOSITION_ID(146),
            OPTION_ST_SETFONTTRIM_ID(147),
            OPTION_ST_SETFONTVERTICALPOSITION_ID(148),
            OPTION_ST_SETIMAGESIZE_ID(149),
            OPTION_ST_SETITALICFONT_ID(150),
            OPTION_ST_SETUNDERLINEFONT_ID(151),
            OPTION_ST_SETWINBGCOLORLIST_ID(152),
            OPTION_ST_SETWINBGCOLOROPACITY_ID(153),
            OPTION_ST_UNDERLINEFONT_ID(154),
            OPTION_ST_WINBGCOLORLIST_ID(155),
            OPTION_ST_WINBGCOLOROPACITY_ID(156),
            OPTION_SUBTITLESETTINGS_ID(157),
            OPTION_SUBTITLEURL_ID(158),
            OPTION_SUBTITLE_ID(159),
            OPTION_UPPERBITRATERANGE_ID(160),
            OPTION_VIDEODECODERTYPE_ID(161),
            OPTION_VIDEORENDERTYPE_ID(162);

        private final int value;

        OPTION_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Context mContext;
    private AppBehaviorManagerDelegate mPlayerDelegate;
    private AppBehaviorManagerDelegate mDownloaderDelegate;
    private List mOptionItems = new ArrayList();
    private HashMap mPlayerEvents = new HashMap();
    private HashMap mDownloaderEvents = new HashMap();
    private HashMap mAppEvents = new HashMap();
    private List mReturnCodeItems = new ArrayList();

    public AppBehaviorManagerImpl(Context context) {
        mContext = context;
    }

    @Override
    public void loadCfgFile() {
        OptionXMLAnalysis options = new OptionXMLAnalysis();
        if (parse(OPTIONS_FILE, options)) {
            mOptionItems = options.getOptionItems();
        }
        EventXMLAnalysis events = new EventXMLAnalysis();
        if (parse(EVENTS_FILE, events)) {
            mPlayerEvents = events.getOSMPEventItem();
            mDownloaderEvents = events.getDownloadEventItem();
            mAppEvents = events.getAppEventItem();
        }
        ReturnCodeXMLAnalysis returnCodes = new ReturnCodeXMLAnalysis();
        if (parse(RETURN_CODES_FILE, returnCodes)) {
            mReturnCodeItems = returnCodes.getReturnCodeItems();
        }
    }

    private boolean parse(String asset, DefaultHandler handler) {
        try (InputStream in = mContext.getAssets().open(asset)) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // the handlers compare local names
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(in, handler);
            return true;
        } catch (Exception e) {
            voLog.i(TAG, "No behaviour configuration " + asset + ": " + e);
            return false;
        }
    }

    @Override
    public OptionItem getOptionItemByID(int id) {
        for (Object o : mOptionItems) {
            OptionItem item = (OptionItem) o;
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public VO_OSMP_RETURN_CODE processEvent(int eventId, int param1, int param2, Object obj) {
        AppBehaviorManagerDelegate delegate = mPlayerDelegate;
        EventItem item = (EventItem) mPlayerEvents.get(eventId);
        if (item == null) {
            item = (EventItem) mAppEvents.get(eventId);
        }
        if (item == null) {
            item = (EventItem) mDownloaderEvents.get(eventId);
            delegate = mDownloaderDelegate;
        }
        if (item == null || !item.isEnable()) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
        String detail = item.describeParams(param1, param2);
        String text = (detail == null) ? item.getDescription() : item.getDescription() + " (" + detail + ")";
        voLog.i(TAG, "[APP][EVENT] 0x%08X %s, param1 %d, param2 %d", eventId, text, param1, param2);
        return handOn(delegate, item, text + " [code]" + eventId + " " + param1);
    }

    @Override
    public int processReturnCode(String apiName, int returnCode) {
        for (Object o : mReturnCodeItems) {
            ReturnCodeItem item = (ReturnCodeItem) o;
            if (item.getId() == returnCode && item.isEnable()) {
                voLog.i(TAG, "[APP][RC] %s returned 0x%08X: %s", apiName, returnCode, item.getDescription());
                handOn(mPlayerDelegate, item, apiName + ": " + item.getDescription() + " [code]" + returnCode + " 0");
                return item.getType();
            }
        }
        return 0;
    }

    private VO_OSMP_RETURN_CODE handOn(AppBehaviorManagerDelegate delegate, BaseItemImpl item, String reason) {
        if (item.getType() != 1 || item.getAppBehavior() == null || delegate == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
        return delegate.handleBehaviorEvent(item.getAppBehavior(), reason);
    }

    @Override
    public void setPlayerDelegate(AppBehaviorManagerDelegate delegate) {
        mPlayerDelegate = delegate;
    }

    @Override
    public void setDownloaderDelegate(AppBehaviorManagerDelegate delegate) {
        mDownloaderDelegate = delegate;
    }
}
