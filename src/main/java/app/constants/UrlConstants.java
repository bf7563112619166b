package app.constants;

import app.api.ApiEndpoints;

/**
 * Server addresses under the names of the v7 services; every v8 name is inherited.
 */
public class UrlConstants extends ApiEndpoints {

    public static final String ARTICLE_URL = POST_URL;
    public static final String CONFIG_URL_PERSIST = POST_LOGGED_IN_URL;
    public static final String BY_ID_URL = SUBCATEGORIES_URL;
    public static final String BY_KEY_URL = HOST + "/api/posts?page={0}&category={1}";
    public static final String PAGED_URL = POST_PAGE_URL;
    public static final String RANGE_URL = POSTS_BY_TYPE_URL;
    public static final String REPORT_EVENT_URL = REPORT_URL;
    public static final String REMOVE_FAVORITE_URL = UNCOLLECT_URL;
    public static final String TOGGLE_URL = COURSE_URL;
    public static final String TOGGLE_URL_PERSIST = COURSE_LOGGED_IN_URL;
    public static final String COURSE_LIST_URL = BANNER_LIST_URL;
    public static final String SHARE_LINK_URL = RESOURCE_URL;
    public static final String SHARE_LINK_USER_URL = RESOURCE_USER_URL;
    public static final String PRODUCT_LIST_URL = TASK_LIST_URL;
    public static final String PRODUCT_KEY_URL = COMPLETE_TASK_URL;
    public static final String SHARE_TUTORIAL_URL = SHARE_APP_URL;
}
