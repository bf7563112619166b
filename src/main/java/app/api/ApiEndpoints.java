/*
 * Holds every server address as a string template built from one base address, grouped by area:
 * account and token, posts and courses, favourites and tasks, store and rewards, and shareable web
 * pages. Callers fill the numbered placeholders in order and swap in the token, so a template's
 * placeholder order is part of its contract with each caller. UrlConstants and ApiUrls extend this
 * class and re-export the same strings under other names, so editing a value here changes it under
 * every alias.
 */
package app.api;

/**
 * Server addresses of the app. {0}..{n} are filled by util().str().format in the order the callers pass them;
 * {TOKEN} is replaced by the access token of the signed-in user.
 */
public class ApiEndpoints {

    /** The one base-address setting; defaults to the backend on this machine. */
    public static String HOST = System.getProperty("gtedu.server", "http://127.0.0.1:8090");

    /**
     * Every constant below is concatenated from HOST once, when the class initialises, so
     * assigning HOST afterwards leaves these strings on the old base address. Example: CONFIG_URL
     * formatted with "3" and "web" ends in /api/config?ver=3&channel=web.
     */
    public static final String CONFIG_URL = HOST + "/api/config?ver={0}&channel={1}";
    public static final String LOGIN_BY_PASSWORD = HOST + "/api/login?type={0}&device={1}";
    public static final String LOGIN_BY_CODE = HOST + "/api/login/code";
    public static final String CHECK_ACCOUNT = HOST + "/api/account/check?account={0}&type={1}";
    public static final String REGISTER = HOST + "/api/register?id={0}";
    /**
     * VERIFY_TOKEN, REFRESH_TOKEN and USER_PROFILE take the token as numbered placeholder {0},
     * passed by the caller, not through the {TOKEN} replacement used from RESET_PASSWORD on.
     */
    public static final String VERIFY_TOKEN = HOST + "/api/token/verify?token={0}";
    public static final String REFRESH_TOKEN = HOST + "/api/token/refresh?token={0}";
    public static final String USER_PROFILE = HOST + "/api/user?token={0}&session={1}";
    public static final String RESET_PASSWORD = HOST + "/api/password/reset?token={TOKEN}";
    public static final String DELETE_ACCOUNT = HOST + "/api/account/delete?token={TOKEN}";
    public static final String PLATFORM_LOGIN = HOST + "/api/login/platform?platform={0}&unionid={1}&nickname={2}&avatar={3}";

    public static final String BANNER_LIST_URL = HOST + "/api/banners?position={0}";
    public static final String POST_URL = HOST + "/api/post?id={0}&ver={1}&channel={2}";
    /**
     * Appends to POST_URL, so {0} to {2} keep their meaning of id, ver and channel and only the
     * token is added.
     */
    public static final String POST_LOGGED_IN_URL = POST_URL + "&token={TOKEN}";
    public static final String POSTS_BY_TYPE_URL = HOST + "/api/posts?type={0}&page={1}&size={2}&category={3}";
    public static final String POSTS_URL = HOST + "/api/posts?category={0}";
    public static final String POST_PAGE_URL = HOST + "/api/posts?page={0}&size={1}&category={2}";
    public static final String FIRST_POSTS_URL = HOST + "/api/posts?size={0}&category={1}";
    public static final String SUBCATEGORIES_URL = HOST + "/api/categories?parent={0}";
    public static final String REPORT_URL = HOST + "/api/post/hit?id={0}";
    /**
     * COURSE_URL and COURSE_LOGGED_IN_URL are the very same strings as the post templates, so
     * courses and posts share one endpoint.
     */
    public static final String COURSE_URL = POST_URL;
    public static final String COURSE_LOGGED_IN_URL = POST_LOGGED_IN_URL;
    /**
     * Same path as POST_URL, but the third value goes to client instead of channel.
     */
    public static final String RESOURCE_URL = HOST + "/api/post?id={0}&ver={1}&client={2}";
    public static final String RESOURCE_USER_URL = RESOURCE_URL + "&token={TOKEN}";

    public static final String ADD_FAVORITE_URL = HOST + "/api/favorite/add?token={TOKEN}";
    public static final String UNCOLLECT_URL = HOST + "/api/favorite/remove?token={TOKEN}";
    public static final String FAVORITE_LIST_URL = HOST + "/api/favorite/list?page={0}&size={1}&token={TOKEN}";
    public static final String TASK_LIST_URL = HOST + "/api/tasks?type={0}&token={TOKEN}";
    public static final String COMPLETE_TASK_URL = HOST + "/api/task/do?action={0}&token={TOKEN}";

    /**
     * The store and reward lists carry a fixed kind and no placeholders, so they are used as they
     * are.
     */
    public static final String CATEGORIES = HOST + "/api/products?kind=vip";
    public static final String LIST = HOST + "/api/products?kind=coin";
    public static final String FEED = HOST + "/api/rewards?kind=vip";
    public static final String SCORE_FEED = HOST + "/api/rewards?kind=score";
    public static final String DETAIL = HOST + "/api/order?id={0}";
    /**
     * Ordering, exchange, unlock and like calls carry only the token in the address;
     * ACTION_REQUEST is the same string as ACTION_DATA.
     */
    public static final String ACTION_DATA = HOST + "/api/order/create?token={TOKEN}";
    public static final String ACTION_REQUEST = ACTION_DATA;
    public static final String UPDATE_STATUS = HOST + "/api/exchange?token={TOKEN}";
    public static final String REMOVE_ITEM = HOST + "/api/unlock?token={TOKEN}";
    public static final String LIKE_POST = HOST + "/api/like?token={TOKEN}";
    /**
     * COMMENTS and PAY_RECORDS carry neither placeholders nor a token parameter.
     */
    public static final String COMMENTS = HOST + "/api/comments";
    public static final String PAY_RECORDS = HOST + "/api/payrecords";

    /**
     * Web pages for sharing; each takes one id in {0}.
     */
    public static final String SHARE_APP_URL = HOST + "/page/share?uid={0}";
    public static final String POST_FORMAT = HOST + "/page/post?id={0}";
    public static final String COURSE_FORMAT = HOST + "/page/course?id={0}";
    public static final String RESOURCE_FORMAT = HOST + "/page/resource?id={0}";
}
