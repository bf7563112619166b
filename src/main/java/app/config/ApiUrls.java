/*
 * Gives the app.service classes their own names for addresses already defined in UrlConstants and
 * ApiEndpoints. Each field is an alias that holds the identical string, and the class inherits
 * every parent name as well.
 */
package app.config;

import app.constants.UrlConstants;

/**
 * Server addresses under the names of the app.service set.
 */
public class ApiUrls extends UrlConstants {

    public static final String ARTICLE_DETAIL = POST_URL;
    public static final String ARTICLE_DETAIL_AUTH = POST_LOGGED_IN_URL;
    public static final String CATEGORY_LIST = SUBCATEGORIES_URL;
    public static final String ARTICLE_LIST_FILTERED = POSTS_BY_TYPE_URL;
    /**
     * Aliases the page-and-category list of UrlConstants. ARTICLE_LIST_PAGED instead aliases
     * POST_PAGE_URL, which adds a size.
     */
    public static final String ARTICLE_LIST_BY_PAGE = ARTICLE_LIST_URL;
    public static final String ARTICLE_LIST_PAGED = POST_PAGE_URL;
    public static final String ARTICLE_VIEW = REPORT_URL;
    /**
     * LESSON_DETAIL is the token variant and LESSON_DETAIL_GUEST the plain one; both are the post
     * detail strings.
     */
    public static final String LESSON_DETAIL = COURSE_LOGGED_IN_URL;
    public static final String LESSON_DETAIL_GUEST = COURSE_URL;
    public static final String COLLECTION_LIST = FAVORITE_LIST_URL;
    public static final String COLLECTION_ADD = ADD_FAVORITE_URL;
    public static final String COLLECTION_REMOVE = UNCOLLECT_URL;
}
