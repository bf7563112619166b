package app.constants;

import app.api.ApiEndpoints;

/**
 * Server addresses under the names of the v7 services; every v8 name is inherited.
 */
public class UrlConstants extends ApiEndpoints {

    public static final String ARTICLE_URL = CACHED_DATA_URL;
    public static final String ARTICLE_URL_PERSIST = CACHED_DATA_LOGGED_IN_URL;
    public static final String CATEGORIES_URL = ITEM_URL;
    public static final String ARTICLE_LIST_URL = HOST + "/api/posts?page={0}&category={1}";
    public static final String ARTICLE_PAGE_URL = PAGE_URL;
    public static final String ARTICLES_BY_TYPE_URL = FETCH_LIST_URL;
    public static final String ARTICLE_HIT_URL = REPORT_URL;
    public static final String REMOVE_FAVORITE_URL = UNCOLLECT_URL;
    public static final String COURSE_DETAIL_URL = SWITCH_STATE_URL;
    public static final String COURSE_DETAIL_URL_PERSIST = SWITCH_STATE_LOGGED_IN_URL;
    public static final String BANNERS_URL = ITEM_LIST_URL;
    public static final String RESOURCE_DETAIL_URL = WEB_LOGIN_URL;
    public static final String RESOURCE_DETAIL_USER_URL = WEB_LOGIN_USER_URL;
    public static final String TASKS_URL = TASK_LIST_URL;
    public static final String DO_TASK_URL = TASK_UPDATE_URL;
    public static final String SHARE_PAGE_URL = SHARE_APP_URL;
}
