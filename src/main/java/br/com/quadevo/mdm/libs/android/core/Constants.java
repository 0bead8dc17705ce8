/*
 * Gathers the SDK's shared constants: server hosts, endpoint URLs, file names, payload and XML
 * keys, battery and GPS numbers, and timing values. Each host, and most endpoints, is chosen by
 * comparing two fixed strings, so the release values are the ones in effect. Endpoints on a shared
 * host are built at class initialisation by appending a path to that host, which makes declaration
 * order matter.
 */
package br.com.quadevo.mdm.libs.android.core;

public class Constants {
	/**
	 * Debug and release hosts come in pairs. Each ends with a slash, so the endpoint paths below
	 * are appended without one.
	 */
	private static final String debugServer = "http://manager-mdm.dev.mysdk.example/";
	private static final String releaseServer = "https://mdm-ad.mysdk.example/";

	private static final String debugMonitorServer = "http://manager-mbh.dev.mysdk.example/";
	private static final String releaseMonitorServer = "https://mbh-ad.mysdk.example/";

	private static final String debugPusherServer = "http://manager-pusher.dev.mysdk.example/";
	private static final String releasePusherServer = "https://pusher.mysdk.example/";

	/* Environment - DEBUG */
	private static final String debugEnv = "1";

	/* Environment - RELEASE */
	private static final String releaseEnv = "416";

	/* System Id */
	// The build type check is fixed, so the release values are always selected
	public static final String HANDS_SYSTEM_ID = "release".equals("debug") ? debugEnv : releaseEnv;

	/* File names */
	public static final String APP_CONF_FILENAME = "MDMConfig.properties";
	public static final String SMART_KEY_FILENAME = "MDMAdServerConfig.xml";
	public static final String HANDS_KEY_FILENAME = "hands.key";
	public static final String DEVICES_FILENAME = "devices.ini";
	/**
	 * Holds the same value as APP_CONF_FILENAME, so the two constants name the same file.
	 */
	public static final String MDM_FILENAME = "MDMConfig.properties";
	
	/* Configuration */
	public static final String DEVICE_ID = "duid";
	public static final String PUBLISHER_ID = "publisherId";
	public static final String PREDICTA_ID = "puid";
	/**
	 * Unlike the hosts below, this endpoint has no debug alternative.
	 */
	public static final String CONFIG_API_ENDPOINT = "https://mdm-config.mysdk.example/";

	/* Shared behaviour info */
	public static final String DEVICE_MODEL_ID = "device_model_id";

	/* Classification constants */
	public static final String CLIENT_ID = "clientId";
	/**
	 * Same string as DEVICE_ID above, so both refer to the same field.
	 */
	public static final String DEVICE_ID_KEY = "duid";
	/**
	 * These short strings are field names; changing a value changes every payload that uses it.
	 */
	public static final String DEVICE_KEY = "dev";
	public static final String LOCATION_KEY = "loc";
	public static final String LOCATIONS_KEY = "locs";
	public static final String TIME_KEY = "time";
	public static final String AUDIENCES_KEY = "audiences";
	public static final String DEPARTURE_KEY = "dep";
	public static final String ARRIVAL_KEY = "arr";
	public static final String PRECISION_POINT_KEY = "p";
	public static final String APP_ID_KEY = "apid";
	public static final String EXTERNAL_USER_ID_KEY = "exid";
	public static final String USER_ID_KEY = "euid";
	public static final String DEVICE_BATTERY_STATUS_KEY = "bst";
	public static final String DEVICE_BATTERY_LEVEL_KEY = "bl";

	public static final String NOTIFICATION_KEY = "tkn";
	public static final String ANDROID_ADVERTISER_ID_KEY = "idfa";
	public static final String OS_MOBILE_KEY = "mobile_os";
	public static final String OS_KEY = "os";
    public static final String ACT_KEY = "act";
    public static final String DOORBELL_COMEIN_KEY = "comein";

    public static final int GPS_PERMISSION = 1;
	public static final int MIN_DISTANCE_DEPARTURE_AND_ARRIVAL = 100;
	/**
	 * Battery state codes run from 0 to 3: unknown, unplugged, charging, and full. Each value is
	 * distinct, so the codes can be compared with ==.
	 */
	public static final int UNKNOWN = 0;
	public static final int UNPLUGGED = 1;
	public static final int PLUGGED_AND_CHARGING = 2;
	public static final int PLUGGED_AND_BATTERY_FULL = 3;
	public static final int FULL_BATTERY_LEVEL = 100;

	/**
	 * Pusher payload keys are one or two letters. PUSHER_OS_KEY holds the same string as OS_KEY.
	 */
	public static final String PUSHER_PUID_KEY = "pu";
    public static final String PUSHER_EUID_KEY = "eu";
    public static final String PUSHER_PUSHSET_KEY = "p";
    public static final String PUSHER_APP_KEY = "app";
    public static final String PUSHER_OS_KEY = "os";
    public static final String PUSHER_TIME_KEY = "t";
    public static final String PUSHER_TITLE_KEY = "t";
    public static final String PUSHER_BODY_KEY = "b";
    public static final String PUSHER_CAMPAIGN_KEY = "c";

	public static final String MBH_KEY = "mdm";
	public static final String MBH_DATA_WC = "wc";
	
	/* OS info */
	public static final String OS_NAME_KEY = "os";
	public static final String OS_VERSION_KEY = "osv";
	/**
	 * OS and OS_NAME hold the same value, as do OS_NAME_KEY and OS_KEY.
	 */
	public static final String OS = "android";
	public static final String OS_NAME = "android";

	/**
	 * Element names for XML parsing, given as plural and singular pairs.
	 */
	public static final String XML_SITE = "server";
	public static final String XML_PUBLISHER = "publisher";
	public static final String XML_SCREENS = "screens";
	public static final String XML_SCREEN = "screen";
	public static final String XML_FORMATS = "formats";
	public static final String XML_FORMAT = "format";


	/* Domains */
	public static final String MDM_HOST = "release".equals("debug") ? debugServer : releaseServer;
	/**
	 * These hosts, like MDM_HOST above, come from a method call, so they are not compile-time
	 * constants. They are set in declaration order when the class initialises and are not inlined
	 * into other classes.
	 */
	public static final String MBH_HOST = "release".equals("debug") ? debugMonitorServer : releaseMonitorServer;
	public static final String PUSHER_HOST = "release".equals("debug") ? debugPusherServer : releasePusherServer;
	/**
	 * Reads MDM_HOST, so this declaration must stay below it. Moved above, it would read null, and
	 * the endpoint would begin with the text "null".
	 */
	public static final String HANDS_ENDPOINT = Constants.MDM_HOST + "mdm-ad/app";
	public static final String HANDS_INSTALLED_APPS_ENDPOINT = Constants.MDM_HOST + "mdm-ad/app/installedapps";
	public static final String HANDS_APPS_ENDPOINT = Constants.MDM_HOST + "mdm-ad/appbehavior/conf";
	public static final String DATA_API_BEHAVIOR_ENDPOINT = "";
	public static final String DEVICE_API_BEHAVIOR_ENDPOINT = "https://mdm-device.mysdk.example/behavior/";
	/**
	 * These endpoints carry their own debug and release URLs instead of building on a host
	 * constant. Their debug variants include explicit ports.
	 */
	public static final String START_API_ENDPOINT = "release".equals("debug") ? "http://mdm-start.dev.mysdk.example:30404/init/" : "https://mdm-start.mysdk.example/init/";
	public static final String NOTIFICATION_API_TOKEN_ENDPOINT = "release".equals("debug") ? "http://mdm-notification.dev.mysdk.example:30503/token" : "https://mdm-notification.mysdk.example/token/";
	public static final String NOTIFICATION_API_OPEN_ENDPOINT = "release".equals("debug") ? "http://mdm-report.dev.mysdk.example:30502/open" : "https://mdm-report.mysdk.example/open";
	public static final String NOTIFICATION_API_DELIVER_ENDPOINT = "release".equals("debug") ? "http://mdm-report.dev.mysdk.example:30502/deliver" : "https://mdm-report.mysdk.example/deliver";
	public static final String NOTIFICATION_API_INTERACT_ENDPOINT = "release".equals("debug") ? "http://mdm-report.dev.mysdk.example:30502/interaction" : "https://mdm-report.mysdk.example/interaction";
	/**
	 * The geo, push and pull token, and act endpoints all build on MBH_HOST, so changing that host
	 * moves all of them.
	 */
	public static final String GEOLOCATION_API_ENDPOINT = Constants.MBH_HOST + "mbh-ad/v2/latlng";
	public static final String GEO_LIVE_API_ENDPOINT = Constants.MBH_HOST + "mbh-ad/v1/live";
	public static final String GEO_BEHAVIOR_API_ENDPOINT = Constants.MBH_HOST + "mbh-ad/v1/behavior";
	public static final String NOTIFICATION_PUSH_API_ENDPOINT = Constants.MBH_HOST + "mbh-ad/pushtkn";
	public static final String NOTIFICATION_PULL_API_ENDPOINT = Constants.MBH_HOST + "mbh-ad/pulltkn";
	public static final String ACT_API_ENDPOINT = Constants.MBH_HOST + "mbh-ad/v2/act";
	/**
	 * Both pusher endpoints depend on PUSHER_HOST, which must stay declared above them.
	 */
	public static final String PUSHER_AD_OPEN_ENDPOINT = Constants.PUSHER_HOST + "pusher-ad/push/open";
	public static final String PUSHER_AD_DELIVER_ENDPOINT = Constants.PUSHER_HOST + "pusher-ad/push/deliver";
	/**
	 * LogHandler posts its exception reports here.
	 */
	public static final String GRAYLOG_ENDPOINT = "release".equals("debug") ? "http://graylog.dev.mysdk.example:12201/gelf" : "https://graylog.mysdk.example:12201/gelf";

	/* HTTP Status Code */
	public static final int HTTP_STATUS_OK = 200;

	/* App IDs */
	public static final String PUBLISHER_ID_KEY = "cuid";

	/**
	 * GPS_UPDATE_TIMES and GPS_UPDATE_MAX_TIMES hold the same count, 5.
	 */
	public static final int GPS_UPDATE_TIMES = 5;
	public static final long GPS_UPDATE_TIME = 5000;
	public static final int GPS_UPDATE_MAX_TIMES = 5;
	public static final int MAX_TRIES_REQUEST_MAX_TIMES = 3;
	public static final String CPF = "cpf";
	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	public static final String VALUE = "value";
	public static final String KEY = "key";
	public static final String ATTRIBUTES = "attributes";
	public static final String ENCRYPTED = "encrypted";
	/**
	 * Wrapped in # marks, unlike the other keys. It is not final, so it can be reassigned and is
	 * not a compile-time constant.
	 */
	public static String CURRENT_DATE_KEY = "#currentDate#";


	/**
	 * Computed in int arithmetic as 86,400,000 and only then widened to long. That fits below the
	 * int limit of about 2.1 billion, but one more factor of 25 or more in the product would
	 * overflow before the widening.
	 */
	public static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
	/**
	 * Fifteen times MILLIS_PER_DAY gives 1,296,000,000 ms, and the product is a long because
	 * MILLIS_PER_DAY is one.
	 */
	public static final int UPDATE_DAYS = 15;
	/**
	 * POST and POST_METHOD hold the same HTTP verb.
	 */
	public static final String POST = "POST";
    public static final String POST_METHOD = "POST";
    public static final String DELETE_METHOD = "DELETE";
    /**
     * Evaluates to the int 420,000 (100 × 7 × 60 × 10).
     */
    public static final int VALIDATION_VISIT_TIME = (100 * 7 * 60) * 10;

    public static final String INSTALLED_APPS = "installed_apps";

	/**
	 * The constructor is public, but every member is static, so instances carry no state.
	 */
	public Constants() {
		super();
	}
}
