/*
 * Holds only string constants: one storage name and the keys for session, login and member values.
 * The class is abstract, so it cannot be instantiated and its members are read statically. Data
 * saved under one of these strings can only be found again while the string text stays the same.
 */
package seltavio.seltavio.data;

public abstract class AppDataString {
    public static final String SHARED_PREFERENCES = "seltavio.appdata";
    public static final String SESSION_ID = "session_id";
    public static final String IS_LOGIN = "member_login";
    public static final String IS_AGENT = "is_agent";
    public static final String DATA_WRITTEN = "data_written";

    public static final String MEMBER_ID = "member_id";
    public static final String MEMBER_CATEGORY_CODE = "member_category_code";
    public static final String MEMBER_CATEGORY_NAME = "member_category_name";
    public static final String MEMBER_CODE = "member_code";
    public static final String MEMBER_USERNAME = "member_username";
    public static final String MEMBER_FIRST_NAME = "member_first_name";
    public static final String MEMBER_LAST_NAME = "member_last_name";
    public static final String MEMBER_GENDER = "member_gender";
    public static final String MEMBER_BIRTHDATE = "member_birthdate";
    public static final String MEMBER_MOBILE_AREA = "member_mobile_area_code";
    public static final String MEMBER_MOBILE = "member_mobile";
    /**
     * The text of this key and the next three ends in "1" while the constant names do not. Code
     * should refer to the constant and not retype the text.
     */
    public static final String MEMBER_PHONEAREA = "member_phone_area_code1";
    public static final String MEMBER_PHONE = "member_phone1";
    public static final String MEMBER_EMAIL = "member_email1";
    public static final String MEMBER_FULL_PHONE = "member_full_phone1";
    public static final String MEMBER_BALANCE = "member_balance";

    public static final String MEMBER_PARENT_ID = "member_parent_id";
    public static final String MEMBER_PARENT_REFERENCE = "member_parent_reference";
}
