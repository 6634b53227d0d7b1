/*
 * Holds the numeric status codes a server reply is checked against and the full request address
 * for every server call. SERVER_URL comes from the JVM system property genew.server.url, falling
 * back to a built-in base when the property is unset. Every address field is that base with a
 * fixed path appended, computed once during static initialization in declaration order.
 */
package com.solbelix.genew.config;

public class ServerConfig {
	
	/**
	 * The codes are not contiguous: 2 and 4 through 9 are unassigned, so callers should compare
	 * against these constants rather than test a numeric range.
	 */
	public static final int RET_SUCCESS = 0;
	public static final int RET_FAILED = 1;
	public static final int RET_FORMAT_ERROR = 3;
	public static final int RET_LOGIN_REQUIRED = 10;

	/**
	 * The field is public and not final, but reassigning it after class initialization changes
	 * none of the addresses below, because they were already concatenated from the earlier value.
	 */
	public static String SERVER_URL = System.getProperty("genew.server.url", "https://server.example/app_server");

	/**
	 * Each address is plain string concatenation with no slash handling. For example, a base
	 * ending in /app_server gives /app_server/register, while a base ending in /app_server/ gives
	 * /app_server//register.
	 */
	public static String REGISTER_URI = SERVER_URL + "/register";
	public static String UNREGISTER_URI = SERVER_URL + "/unregister";
	public static String LOGIN_CHECK_URI = SERVER_URL + "/login/check";
	public static String LOGIN_URI = SERVER_URL + "/login";
	public static String LOGIN_GOOGLE_URI = SERVER_URL + "/login/google";
	public static String UPDATE_USER_URI = SERVER_URL + "/user/update";
	public static String USER_PHOTO_URI = SERVER_URL + "/user/photo";

    /**
     * These fields are neither final nor recomputed, so any code that assigns one directly changes
     * only that field, and the base URL stays as it is.
     */
    public static String CREATE_CALENDAR_URI = SERVER_URL + "/calendar/create";
    public static String UPDATE_CALENDAR_URI = SERVER_URL + "/calendar/update";
    public static String CALENDAR_LIST_URI = SERVER_URL + "/calendar/list";
    public static String CALENDAR_DELETE_URI = SERVER_URL + "/calendar/delete";

    /**
     * Several paths nest under others, such as /schedule/like, /schedule/like/list and
     * /schedule/like/cancel, so each call must use its exact field and not build a path from a
     * shorter one.
     */
    public static String CREATE_SCHEDULE_URI = SERVER_URL + "/schedule/create";
    public static String UPDATE_SCHEDULE_URI = SERVER_URL + "/schedule/update";
    public static String SCHEDULE_LIST_URI = SERVER_URL + "/schedule/list";
    public static String SCHEDULE_POPULAR_LIST_URI = SERVER_URL + "/schedule/popular/list";
    public static String SCHEDULE_MEMO_LIST_URI = SERVER_URL + "/schedule/memo/list";
    public static String SCHEDULE_MEMO_DELETE_URI = SERVER_URL + "/schedule/memo/delete";
    public static String SCHEDULE_HOST_COUNT_URI = SERVER_URL + "/schedule/host/count";
    public static String SCHEDULE_HOST_LIST_URI = SERVER_URL + "/schedule/host/list";
    public static String SCHEDULE_ATTEND_COUNT_URI = SERVER_URL + "/schedule/attend/count";
    public static String SCHEDULE_ATTEND_LIST_URI = SERVER_URL + "/schedule/attend/list";
    public static String SCHEDULE_INVITE_USER_LIST_URI = SERVER_URL + "/schedule/invite/user/list";
    public static String SELECT_SCHEDULE_URI = SERVER_URL + "/schedule/select";
    public static String SCHEDULE_INVITE_URI = SERVER_URL + "/schedule/invite";
    public static String SCHEDULE_INVITE_RESPONSE_URI = SERVER_URL + "/schedule/invite/response";
    public static String SCHEDULE_DELETE_URI = SERVER_URL + "/schedule/delete";
    public static String SCHEDULE_STATUS_URI = SERVER_URL + "/schedule/status";
    public static String SCHEDULE_CART_COUNT_URI = SERVER_URL + "/schedule/cart/count";
    public static String SCHEDULE_CART_LIST_URI = SERVER_URL + "/schedule/cart/list";
    public static String SCHEDULE_FEED_LIST_URI = SERVER_URL + "/schedule/feed/list";
    public static String SCHEDULE_SEARCH_LIST_URI = SERVER_URL + "/schedule/search/list";
    public static String SCHEDULE_LIKE_COUNT_URI = SERVER_URL + "/schedule/like/count";
    public static String SCHEDULE_LIKE_LIST_URI = SERVER_URL + "/schedule/like/list";
    public static String SCHEDULE_LIKE_URI = SERVER_URL + "/schedule/like";
    public static String SCHEDULE_LIKE_CANCEL_URI = SERVER_URL + "/schedule/like/cancel";
    public static String SCHEDULE_COMMENT_CREATE_URI = SERVER_URL + "/schedule/comment/create";
    public static String SCHEDULE_COMMENT_DELETE_URI = SERVER_URL + "/schedule/comment/delete";
    public static String SCHEDULE_COMMENT_LIST_URI = SERVER_URL + "/schedule/comment/list";
    public static String SCHEDULE_ALARM_LIST_URI = SERVER_URL + "/schedule/alarm/list";

    /**
     * Diary addresses follow the same create, update, list and delete layout as calendar, with an
     * extra feed list.
     */
    public static String CREATE_DIARY_URI = SERVER_URL + "/diary/create";
    public static String UPDATE_DIARY_URI = SERVER_URL + "/diary/update";
    public static String DIARY_LIST_URI = SERVER_URL + "/diary/list";
    public static String DIARY_DELETE_URI = SERVER_URL + "/diary/delete";
    public static String DIARY_FEED_LIST_URI = SERVER_URL + "/diary/feed/list";

    public static String CREATE_TODO_URI = SERVER_URL + "/todo/create";
    public static String UPDATE_TODO_URI = SERVER_URL + "/todo/update";
    public static String TODO_LIST_URI = SERVER_URL + "/todo/list";
    public static String CHECK_TODO_URI = SERVER_URL + "/todo/check";
    public static String DELETE_TODO_URI = SERVER_URL + "/todo/delete";

    public static String CREATE_GOAL_URI = SERVER_URL + "/goal/create";
    public static String UPDATE_GOAL_URI = SERVER_URL + "/goal/update";
    public static String GOAL_LIST_URI = SERVER_URL + "/goal/list";
    public static String CHECK_GOAL_URI = SERVER_URL + "/goal/check";
    public static String DELETE_GOAL_URI = SERVER_URL + "/goal/delete";

    /**
     * Friend, notice and log addresses are built the same way and depend only on SERVER_URL as it
     * stood at class initialization.
     */
    public static String FRIEND_SEARCH_URI = SERVER_URL + "/friend/search";
    public static String FRIEND_REQUEST_URI = SERVER_URL + "/friend/request";
    public static String FRIEND_RESPONSE_URI = SERVER_URL + "/friend/response";
    public static String FRIEND_LIST_URI = SERVER_URL + "/friend/list";

    public static String NOTICE_COUNT_URI = SERVER_URL + "/notice/count";
    public static String NOTICE_LIST_URI = SERVER_URL + "/notice/list";
    public static String NOTICE_CHECK_URI = SERVER_URL + "/notice/check";

    public static String LOG_LIST_URI = SERVER_URL + "/log/list";
}
