/*
 * Central table of backend URLs, JSON keys, query-string fragments, status codes and game limits
 * shared by the network, service and UI code. The base URL is read from a system property when the
 * class initializes, and every final URL constant is concatenated from it at that moment. The rest
 * are fixed strings and numbers, plus one currency map filled in a static block.
 */
package dev.valnotra.ideal.utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

public class Names {
    /**
     * Read once from the system property "ideal.url.base" (the base with a trailing slash), whose
     * default is the real backend; a local run or test sets it before this class loads. The field
     * is not final, but the final URLs below are concatenated once, at class initialisation.
     * Reassigning it later does not change them.
     */
    public static String URL_BASE = System.getProperty("ideal.url.base", "https://api.service.example/");
    /**
     * Strips one trailing slash with the regex /$: a base ending in "/" loses that final
     * character, and a base without one is unchanged. Like URL_BASE, it is computed once and is
     * not final.
     */
    public static String URL_BASE_NOSLASH = URL_BASE.replaceAll("/$", "");

    /**
     * Each URL is the base plus a path. Those under api/ end with a slash, so a query fragment
     * such as PROFILE_DEV_ID_REQUEST can be appended directly.
     */
    public static final String URL_SIGNUP = URL_BASE + "rest-auth/registration";
    public static final String URL_LOGIN = URL_BASE + "rest-auth/login";
    public static final String URL_SOCIAL = URL_BASE + "rest-auth/socials";
    public static final String URL_TERMS_IT = URL_BASE + "terms-and-conditions";
    /**
     * The only URL not built from URL_BASE, so changing the base property does not affect it.
     */
    public static final String URL_PRIVACY_ES = "https://www.iubenda.com/privacy-policy/32858697";
    public static final String URL_PRIZES = URL_BASE + "prizes";
    /**
     * Differs from URL_PRIZES, which has no api/ prefix and no trailing slash.
     */
    public static final String URL_PRIZES_API = URL_BASE + "api/prizes/";
    public static final String URL_BETS = URL_BASE + "api/bets/";
    public static final String URL_PROFILE = URL_BASE + "api/profiles/";
    public static final String URL_TEAM = URL_BASE + "api/team/";
    public static final String URL_LEAGUE = URL_BASE + "api/league/";
    public static final String URL_EVENTS = URL_BASE + "api/events/";
    public static final String URL_PRIVATE_BANNER = URL_BASE + "api/adbanners/";
    public static final String URL_PRIVATE_ADVIDEO = URL_BASE + "api/advideos/";
    /**
     * Read by RankingLoader, which expects a JSON array of profiles from it.
     */
    public static final String URL_RANKNING = URL_BASE + "api/ranking/";
    public static final String URL_REWARDS = URL_BASE + "api/rewards/";
    public static final String URL_MY_REWARDS = URL_BASE + "api/myrewards/";
    public static final String URL_GETREWARDS = URL_BASE + "api/getreward/";
    /**
     * Unlike most surrounding constants, these three are not final, so any code can reassign them.
     */
    public static String REQ_ERROR_USERNAME = "username";
    public static String REQ_ERROR_PASSWORD = "password";
    public static String REQ_ERROR_FIELD = "non_field_errors";

    /**
     * Compile-time int constants, so the values are copied into the classes that use them when
     * those classes are built.
     */
    public static final int WAIT_MINUTES = 13;
    public static final int BETS_PER_WAIT = 5;
    public static final int MAX_EVENTS_PER_BET = 25;
    public static final int MAX_DAILY_BETS = 35;
    /**
     * A public final array: the reference cannot change, but any caller can reassign its elements.
     */
    public static final String[] EVENTS_FAV = {"Italy Serie A",
                            "Spain Primera Division",
                            "Germany Bundesliga 1",
                            "France Ligue 1",
                            "England Premier League",
                            "Portugal Primeira Liga",
                            "Netherlands Eredivisie",
                            "World Champions League",
                            "World Europa League"};

    //Json labels in reply to WEB
    public static final String PROFILE_NICKNAME = "nickname";
    /**
     * Keys RankingLoader reads with getString for each ranking entry; a missing key there ends
     * parsing of the list.
     */
    public static final String PROFILE_BALANCE = "balance";
    public static final String PROFILE_INVITATION_COUNTER = "invitation_counter";
    public static final String PROFILE_WEEKLY_SCORE = "weekly_score";
    public static final String PROFILE_BET_TOT = "bet_tot";
    public static final String PROFILE_BET_WON = "bet_won";
    public static final String PROFILE_BET_LOST = "bet_lost";
    public static final String PROFILE_WEEKLY_BET_TOT = "bet_weekly_tot";
    public static final String PROFILE_WEEKLY_BET_WON = "bet_weekly_won";
    public static final String PROFILE_WEEKLY_BET_LOST = "bet_weekly_lost";
    public static final String PROFILE_BEST_BET_EVER = "best_bet_ever";
    public static final String PROFILE_BEST_BET_WEEKLY = "best_bet_weekly";
    /**
     * The token arrives under the key "key"; SignupTask stores its value as AppData.TOKEN.
     */
    public static final String PROFILE_TOKEN = "key";
    public static final String PROFILE_USER = "user";
    public static final String PROFILE_USERNAME = "username";           //derived from email
    /**
     * SignupTask derives the username from this field's value, not from a separate username key.
     */
    public static final String PROFILE_EMAIL = "email";
    public static final String PROFILE_EMAIL_ENABLED = "email_enabled";
    public static final String PROFILE_PUSH_ENABLED = "push_enabled";
    public static final String PROFILE_COUNTRY = "country";
    /**
     * Compared by CheckDeviceService against the device's ANDROID_ID on every poll.
     */
    public static final String PROFILE_DEV_ID = "device_id";
    public static final String PROFILE_RANK = "weekly_rank";
    public static final String PROFILE_INVITEDBY = "invited_by";
    /**
     * A number held as a String, so callers must treat or parse it as text.
     */
    public static final String PROFILE_INVITATION_MAX = "10";
    /**
     * Query fragments that each begin with "?", so only one of them can be appended to a URL as
     * given. CheckDeviceService adds this one to URL_PROFILE, followed by the device id.
     */
    public static final String PROFILE_DEV_ID_REQUEST = "?device_id=";
    public static final String PROFILE_INVITATION_REQ = "?invitedby=";
    public static final String PROFILE_SET_NICKNAME = "?nickname=";
    public static final String PROFILE_EMAIL_SET_DISABLED = "?enable_email=disabled";
    public static final String PROFILE_EMAIL_SET_ENABLED = "?enable_email=enabled";
    public static final String PROFILE_PUSH_SET_DISABLED = "?enable_push=disabled";
    public static final String PROFILE_PUSH_SET_ENABLED = "?enable_push=enabled";

    public static final String EVENTS_NEXT = "next";
    public static final String EVENTS_TOMORROW = "tomorrow";

    /**
     * Keys of an event JSON object; the str, id, int and logo prefixes are part of the key text
     * and must match exactly.
     */
    public static final String EVENT_LEAGUE = "strLeague";
    public static final String EVENT_HOME_TEAM = "strHomeTeam";
    public static final String EVENT_AWAY_TEAM = "strAwayTeam";
    public static final String EVENT_COUNTRY_LOGO_URL = "logoCountry";
    public static final String EVENT_LEAGUE_ID = "idLeague";
    public static final String EVENT_HOME_ID = "idHomeTeam";
    public static final String EVENT_AWAY_ID = "idAwayTeam";
    public static final String EVENT_HOME_LOGO_URL = "logoHomeTeam";
    public static final String EVENT_AWAY_LOGO_URL = "logoAwayTeam";
    public static final String EVENT_HOME_SCORE = "intHomeScore";
    public static final String EVENT_AWAY_SCORE = "intAwayScore";
    public static final String EVENT_ELAPSED_TIME = "elapsedTime";
    public static final String EVENT_DATE = "eventDateTime";
    public static final String EVENT_ID = "idEvent";
    public static final String EVENT_STATUS = "status";
    public static final String EVENT_STATUS_SHORT = "statusShort";
    /**
     * Status values are strings rather than ints, e.g. "-1" for terminated and "0" for idle.
     */
    public static final String EVENT_STATUS_PLAYNG = "1";
    public static final String EVENT_STATUS_TERMINATED = "-1";
    public static final String EVENT_STATUS_WAITING = "2";
    public static final String EVENT_STATUS_IDLE = "0";
    public static final String EVENT_PST = "PST";
    public static final String EVENT_CANC = "CANC";
    public static final String EVENT_TBD = "TBD";

    /**
     * Float constants, so arithmetic with them is done in float.
     */
    public static final float MAX_POINTS_PER_BET = 25000f;
    public static final float MAX_REPEATING_EVENT = 3f;

    public static final String BET_ID = "idBet";
    public static final String BET_CREATED_ON = "createdOn";
    public static final String BET_AMOUNT = "amount";
    public static final String BET_EVENT = "event";
    public static final String BET_OUTCOME = "outcome";
    public static final String BET_ODD = "score";
    /*New Bet codes*/
    public static final String BET_1 = "1";
    /**
     * Most codes here have an EVENT_ counterpart below, e.g. BET_1X and EVENT_1X, or BET_OVER25,
     * whose value "O25" matches the name EVENT_O25; BET_GIOCATA has none.
     */
    public static final String BET_X = "X";
    public static final String BET_2 = "2";
    public static final String BET_12 = "12";
    public static final String BET_X2 = "X2";
    public static final String BET_1X = "1X";
    public static final String BET_OVER25 = "O25";
    public static final String BET_UNDER25 = "U25";
    public static final String BET_GOAL = "GL";
    public static final String BET_NOGOAL = "NG";
    public static final String BET_GIOCATA = "giocata";
    /*Event Bet codes*/
    public static final String EVENT_1 = "HW_score";
    /**
     * Values are JSON key strings ending in _score. The order here differs from the BET_ codes
     * above, so match them by name.
     */
    public static final String EVENT_12 = "HA_score";
    public static final String EVENT_1X = "HD_score";
    public static final String EVENT_X = "DW_score";
    public static final String EVENT_2 = "AW_score";
    public static final String EVENT_X2 = "AD_score";
    public static final String EVENT_GL = "GL_score";
    public static final String EVENT_NG = "NG_score";
    public static final String EVENT_O25 = "O25_score";
    public static final String EVENT_U25 = "U25_score";
    /**
     * Same numbers as the standard HTTP statuses OK, Created, Bad Request, Unauthorized and Not
     * Acceptable.
     */
    public static final int    STATUS_OK = 200;
    public static final int    STATUS_CREATED = 201;
    public static final int    STATUS_BAD_REQUEST = 400;
    public static final int    STATUS_UNAUTHORIZED = 401;
    public static final int    STATUS_NOTACCEPTABLE = 406;

    /**
     * Query fragments for a day filter, with the values -1, 0, 1 and 2 held as strings.
     */
    public static final String LAST_BET_CODE_ALL = "?day=2";
    public static final String LAST_BET_CODE_TODAY = "?day=0";
    public static final String LAST_BET_CODE_YESTERDAY = "?day=1";
    public static final String LAST_BET_CODE_WAITING = "?day=-1";

    public static final String BETS = "bets"; //Json array label
    public static final String PRIZE_MONTEPREMI = "montepremi";
    public static final String PRIZE_N = "n_prizes";
    public static final String PRIZE_ARRAY = "prizes";
    public static final String REWARD_CODE = "codeReward";
    public static final String REWARD_EXPIRE = "expireDate";
    public static final String REWARD_COUNTRY = "country";
    public static final String REWARD_BADGE = "badge";
    public static final String REWARD_PRICE = "priceReward";
    public static final String REWARD_INFO = "info";
    public static final String REWARD_SUPPLIER = "supplier";
    public static final String REWARD_VALUE = "valueReward";
    public static final String REWARD_RESULT = "result";
    public static final String REWARD_RESPONSE_CODE = "response_code";

    public static final String ADIMAGE_LINK = "strLink";
    public static final String ADIMAGE_IMG = "imgAds";
    public static final String ADIMAGE_ID = "idAds";
    public static final String ADIMAGE_COMPANY = "strCompany";

    /**
     * Shares the value "strLink" with ADIMAGE_LINK, and ADVIDEO_COMPANY shares "strCompany" with
     * ADIMAGE_COMPANY, while the id keys differ: "id" here against "idAds".
     */
    public static final String ADVIDEO_LINK = "strLink";
    public static final String ADVIDEO_PATH = "videoAds";
    public static final String ADVIDEO_ID = "id";
    public static final String ADVIDEO_DURATION = "minDuration";
    public static final String ADVIDEO_ALTERNATE_PATH = "videoUrl";
    public static final String ADVIDEO_COMPANY = "strCompany";

    public static final String PRIVATE_ADS_IMAGE = "base64_image";

    /**
     * MediaType.parse returns null for a malformed string; this one is well formed, so the
     * constant is non-null.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The map reference is final, but the HashMap is mutable and not synchronized. get on an
     * unlisted country returns null, so a caller wanting the fallback reads the "default" entry
     * itself.
     */
    public static final Map<String, String> CURRENCY_MAP;
    static{
        CURRENCY_MAP = new HashMap<>();
        CURRENCY_MAP.put("IT", "EUR");
        // US maps to a symbol, while the other entries map to a currency code.
        CURRENCY_MAP.put("US", "$");
        CURRENCY_MAP.put("ES", "EUR");
        CURRENCY_MAP.put("default", "EUR");
    }
}
