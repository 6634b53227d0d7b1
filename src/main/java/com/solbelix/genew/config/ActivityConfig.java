package com.solbelix.genew.config;

/**
 * Request codes and result codes are separate sets; callers compare these exact values, so
 * renumbering breaks existing handlers.
 */
public class ActivityConfig {

    public static final int REQUEST_SCHEDULE_DIARY = 1; //스케쥴(일기) 수정.
    public static final int REQUEST_TODO_GOAL = 2;      //할일 수정.
    public static final int REQUEST_PROFILE_PHOTO = 3; //프로필 사진 관련.
    public static final int REQUEST_HOST = 4; //스케쥴 주최 리스트.
    public static final int REQUEST_ATTEND = 5; //스케쥴 참석 리스트.
    public static final int REQUEST_DIARY_DETAIL = 12; //일기 상세화면.
    public static final int REQUEST_SCHEDULE_DETAIL = 11; //일정 상세화면.
    public static final int REQUEST_TODO_DETAIL = 13; //할일.
    public static final int REQUEST_GOAL_DETAIL = 14; //목표.
    public static final int REQUEST_SCHEDULE_INVITATION = 15; //일정 초대 판단.
    public static final int REQUEST_SCHEDULE_MEETING = 16; //일정 투표.

    /**
     * Results start at 1, which keeps them clear of the platform's RESULT_OK (-1) and
     * RESULT_CANCELED (0). RESULT_CANCEL (6) is not RESULT_CANCELED.
     */
    public static final int RESULT_CREATE = 1;
    public static final int RESULT_UPDATE = 2;
    public static final int RESULT_DELETE = 3;
    public static final int RESULT_CLOSE = 4;
    public static final int RESULT_MODIFY = 5;
    public static final int RESULT_CANCEL = 6;
}
