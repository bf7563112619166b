/*
 * Re-exports the ApiEndpoints templates under the names the v7 services use, as plain aliases that
 * hold identical strings. ARTICLE_LIST_URL is the only address defined here, and because ApiUrls
 * extends this class, both sets of names reach it.
 */
package app.constants;

import app.api.ApiEndpoints;

/**
 * Server addresses under the names of the v7 services; every v8 name is inherited.
 */
public class UrlConstants extends ApiEndpoints {

    public static final String ARTICLE_URL = POST_URL;
    public static final String ARTICLE_URL_PERSIST = POST_LOGGED_IN_URL;
    public static final String CATEGORIES_URL = SUBCATEGORIES_URL;
    /**
     * Built from HOST at class initialisation, like the parent's templates. {0} is the page and
     * {1} the category; unlike POST_PAGE_URL it has no size placeholder.
     */
    public static final String ARTICLE_LIST_URL = HOST + "/api/posts?page={0}&category={1}";
    public static final String ARTICLE_PAGE_URL = POST_PAGE_URL;
    public static final String ARTICLES_BY_TYPE_URL = POSTS_BY_TYPE_URL;
    public static final String ARTICLE_HIT_URL = REPORT_URL;
    public static final String REMOVE_FAVORITE_URL = UNCOLLECT_URL;
    public static final String COURSE_DETAIL_URL = COURSE_URL;
    public static final String COURSE_DETAIL_URL_PERSIST = COURSE_LOGGED_IN_URL;
    public static final String BANNERS_URL = BANNER_LIST_URL;
    public static final String RESOURCE_DETAIL_URL = RESOURCE_URL;
    public static final String RESOURCE_DETAIL_USER_URL = RESOURCE_USER_URL;
    /**
     * TASKS_URL and DO_TASK_URL keep their parents' {TOKEN} as well as the numbered placeholder.
     */
    public static final String TASKS_URL = TASK_LIST_URL;
    public static final String DO_TASK_URL = COMPLETE_TASK_URL;
    public static final String SHARE_PAGE_URL = SHARE_APP_URL;
}
