/*
 * A static utility hub backed by one private SharedPreferences file. initInstance has to be called
 * first, because every stored value goes through sharedUtil and several helpers use the stored
 * context. UserInformation and SecretInformation persist strings under fixed keys, and
 * UserInformation also keeps the current UserInfo in memory, mirrored as JSON in the preferences.
 * MatchRule normalizes Chinese mobile numbers and builds letter indexes, size and time text;
 * ContactPinYin derives dialpad keys; CountDownUtil schedules 61 broadcasts on the main looper;
 * BitmapUtil holds avatar options and crops bitmaps.
 */
package com.obvonix.wowchat.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.data.contact.CompanyContactInfo;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.data.entity.PhoneNumberInfo;
import com.obvonix.wowchat.uc.data.UserInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.rallera.base.util.ApplicationUtil;

/**
 * 应用公共工具: 当前用户和密钥信息 (保存在 SharedPreferences, 重启后仍在), 号码规则,
 * 拼音键, 验证码倒计时, 头像图片处理
 */
public class AppCommonUtil {
    /**
     * Name of the preferences file; with a different name, previously stored values would no
     * longer be found.
     */
    private static final String PREFERENCES_NAME = "AppCommonUtil";

    /**
     * Application context set by initInstance; until then getUUID, the metadata readers and the
     * countdown broadcasts have no context to use.
     */
    private static Context context = null;

    /**
     * Public, so code outside this class reads the same file directly; MoreFragment, for example,
     * reads ChatApi.USER_AVATAR through it.
     */
    public static SharedUtil sharedUtil = null;

    public static void initInstance(Context ctx) {
        // Prefers the application context so the static field does not hold an activity; a second
        // call replaces both fields.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        sharedUtil = new SharedUtil(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    private static String getValue(String key) {
        // A missing key reads as "", the same as a value that was cleared.
        return sharedUtil.getString(key, "");
    }

    private static void putValue(String key, String value) {
        // Null is stored as "", which keeps it in line with getValue's empty default.
        sharedUtil.put(key, value == null ? "" : value);
    }

    /**
     * SharedPreferences 的简单包装
     */
    public static class SharedUtil {
        private SharedPreferences sp;

        SharedUtil(SharedPreferences sp) {
            this.sp = sp;
        }

        /**
         * Booleans are stored as booleans and every other value as its toString(), so an Integer 5
         * is stored as the string "5". commit writes synchronously on the calling thread, and its
         * result is ignored.
         */
        public void put(String key, Object value) {
            SharedPreferences.Editor editor = sp.edit();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                // putString with a null value removes the key, so put(key, null) deletes the
                // entry.
                editor.putString(key, value == null ? null : value.toString());
            }
            editor.commit();
        }

        public String getString(String key, String defValue) {
            return sp.getString(key, defValue);
        }
    }

    /**
     * 当前登录用户
     */
    public static class UserInformation {
        private static final String ACCOUNT = "account";
        private static final String USER_INFO = "userInfo";
        private static final String DEPARTMENT_ID = "departmentId";
        private static final String COMPANY_CONTACT_VERSION = "companyContactVersion";
        private static final String FREE_TIME = "freeTime";

        /**
         * In-memory copy of the current user, filled lazily from JSON and replaced by setUserInfo;
         * both accessors synchronize on UserInformation.class, so the copy and the stored JSON
         * change under one lock.
         */
        private static UserInfo userInfo = null;

        public static String getAccount() {
            return getValue(ACCOUNT);
        }

        public static void setAccount(String account) {
            putValue(ACCOUNT, account);
        }

        /**
         * Parses the stored JSON only while the cache is null; once it is set, the cached object
         * is returned without reading the preferences again. An empty or unparsable string leaves
         * the result null, and parsing is tried again on the next call. Callers get the cached
         * object itself, so changing it changes what later callers see without being saved.
         */
        public static synchronized UserInfo getUserInfo() {
            if (userInfo == null) {
                String json = getValue(USER_INFO);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject object = new JSONObject(json);
                        UserInfo info = new UserInfo();
                        // optString(name, null) keeps absent keys as null rather than "".
                        info.setAccount(object.optString("account", null));
                        info.setNickName(object.optString("nickName", null));
                        info.setPhoneNumber(object.optString("phoneNumber", null));
                        info.setAvatar(object.optString("avatar", null));
                        info.setFreeppId(object.optString("freeppId", null));
                        info.setEmail(object.optString("email", null));
                        info.setToken(object.optString("token", null));
                        userInfo = info;
                    } catch (Exception e) {
                        userInfo = null;
                    }
                }
            }
            return userInfo;
        }

        public static synchronized void setUserInfo(UserInfo info) {
            // The cache is set first. If building the JSON throws, the stored copy becomes ""
            // while the cache still holds info, so this user lasts only until the process
            // restarts.
            userInfo = info;
            if (info == null) {
                putValue(USER_INFO, "");
                return;
            }
            try {
                JSONObject object = new JSONObject();
                // JSONObject.put with a null value stores no entry, and getUserInfo reads the
                // missing key back as null, so null fields survive the round trip.
                object.put("account", info.getAccount());
                object.put("nickName", info.getNickName());
                object.put("phoneNumber", info.getPhoneNumber());
                object.put("avatar", info.getAvatar());
                object.put("freeppId", info.getFreeppId());
                object.put("email", info.getEmail());
                object.put("token", info.getToken());
                putValue(USER_INFO, object.toString());
            } catch (Exception e) {
                putValue(USER_INFO, "");
            }
        }

        public static String getToken() {
            UserInfo info = getUserInfo();
            // The token inside UserInfo wins; when there is no user or that token is empty, it
            // falls back to the separate SecretInformation "token" key, which may itself be "".
            if (info != null && !TextUtils.isEmpty(info.getToken())) {
                return info.getToken();
            }
            return SecretInformation.getToken();
        }

        public static String getDepartmentId() {
            return getValue(DEPARTMENT_ID);
        }

        public static void setDepartmentId(String departmentId) {
            putValue(DEPARTMENT_ID, departmentId);
        }

        /** 当前用户属于某个企业部门 */
        public static boolean isPersonHasCompany() {
            return !TextUtils.isEmpty(getDepartmentId());
        }

        public static String getCompanyContactVersion() {
            return getValue(COMPANY_CONTACT_VERSION);
        }

        public static void storeCompanyContactVersion(String version) {
            putValue(COMPANY_CONTACT_VERSION, version);
        }

        public static String getFreeTime() {
            return getValue(FREE_TIME);
        }

        public static void setFreeTime(String freeTime) {
            putValue(FREE_TIME, freeTime);
        }

        /** 当前用户作为联系人 */
        public static FreePpContactInfo getCurrentUserFreeInfo() {
            // Builds a new contact on each call, or returns null when no user is stored.
            UserInfo info = getUserInfo();
            if (info == null) {
                return null;
            }
            FreePpContactInfo freePpContactInfo = new FreePpContactInfo();
            freePpContactInfo.setAccount(info.getAccount());
            freePpContactInfo.setFreePpId(info.getFreeppId());
            freePpContactInfo.setContactName(info.getNickName());
            freePpContactInfo.setContactAvatarPath(info.getAvatar());
            PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo();
            phoneNumberInfo.setFreePpId(info.getFreeppId());
            String mobile = info.getPhoneNumber();
            // phoneNumber drops the first three characters and matchNumber keeps the whole number.
            // Example: "+8613800000000" gives "13800000000" and "+8613800000000"; a null number,
            // or one of three characters or fewer, is kept as it is.
            phoneNumberInfo.setPhoneNumber(mobile != null && mobile.length() > 3 ? mobile.substring(3) : mobile);
            phoneNumberInfo.setMatchNumber(mobile);
            freePpContactInfo.setPhoneNumberInfo(phoneNumberInfo);
            return freePpContactInfo;
        }

        public static boolean isCurrentUserAccount(String account) {
            UserInfo info = getUserInfo();
            // Exact, case-sensitive comparison; a null account or no stored user gives false.
            return info != null && account != null && account.equals(info.getAccount());
        }

        public static boolean isCurrentUserFreePpId(String freePpId) {
            UserInfo info = getUserInfo();
            // Same rule as isCurrentUserAccount, applied to the stored freeppId.
            return info != null && freePpId != null && freePpId.equals(info.getFreeppId());
        }

        public static boolean isCurrentUserNumber(String number) {
            UserInfo info = getUserInfo();
            if (info == null) {
                return false;
            }
            // Both sides are normalized with mathPhoneNumber, so "138 0000 0000" matches a stored
            // "+8613800000000". A number that does not normalize gives "" and never matches, even
            // against an equally invalid stored number.
            String match = MatchRule.mathPhoneNumber(number);
            return !TextUtils.isEmpty(match) && match.equals(MatchRule.mathPhoneNumber(info.getPhoneNumber()));
        }

        /**
         * Both callers wipe the local data when this returns false (isDifferentUser =
         * !isDifferentWithCurrent(phone)), so it answers true when phone is the stored account
         * (same user: data kept) and false for another user or none (data wiped).
         */
        public static boolean isDifferentWithCurrent(String phone) {
            // Compares with the raw stored account string, without number normalization, so
            // "+8613800000000" and "13800000000" count as different.
            return !TextUtils.isEmpty(phone) && phone.equals(getAccount());
        }

        /** 清除用户数据 (切换用户时) */
        public static void clean() {
            // Clears the cached user and four other user keys; the token and vcode in
            // SecretInformation stay until cleanSecretInformation runs.
            setUserInfo(null);
            setAccount("");
            setDepartmentId("");
            storeCompanyContactVersion("");
            setFreeTime("");
        }
    }

    /**
     * 令牌, 验证码, 设备标识和 manifest 中的 meta-data
     */
    public static class SecretInformation {
        /**
         * These keys share the file with UserInformation's keys, so key names must stay distinct;
         * this "token" is separate from the token inside the userInfo JSON.
         */
        private static final String TOKEN = "token";
        private static final String AUTH_TOKEN = "authToken";
        private static final String VCODE = "vcode";

        public static String getToken() {
            return getValue(TOKEN);
        }

        public static void setToken(String token) {
            putValue(TOKEN, token);
        }

        public static String getAuthToken() {
            return getValue(AUTH_TOKEN);
        }

        public static void setAuthToken(String authToken) {
            putValue(AUTH_TOKEN, authToken);
        }

        public static String getVcode() {
            return getValue(VCODE);
        }

        public static void setVcode(String vcode) {
            putValue(VCODE, vcode);
        }

        public static String getUUID() {
            return ApplicationUtil.getUuidString(context);
        }

        /** 回拨功能开关: meta-data "callBackEnable" (没有时关闭) */
        public static boolean getCallBackEnable() {
            Bundle metaData = getMetaData();
            // No metadata or no key gives false, and getBoolean also returns the default when the
            // value is not a boolean.
            return metaData != null && metaData.getBoolean("callBackEnable", false);
        }

        /**
         * Integer values are returned directly; any other value goes through String.valueOf and
         * parseInt. So the string "12" gives 12, a missing key becomes "null" and gives 0, a float
         * such as 1.5 gives 0, and missing metadata gives 0.
         */
        public static int getMataDateInt(String key) {
            Bundle metaData = getMetaData();
            if (metaData == null) {
                return 0;
            }
            Object value = metaData.get(key);
            if (value instanceof Integer) {
                return (Integer) value;
            }
            try {
                return Integer.parseInt(String.valueOf(value));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public static String getMataDateString(String key) {
            Bundle metaData = getMetaData();
            // No metadata or no key gives ""; any other value is turned into text, so an integer
            // 12 becomes "12".
            if (metaData == null || metaData.get(key) == null) {
                return "";
            }
            return String.valueOf(metaData.get(key));
        }

        /**
         * Reads this app's own ApplicationInfo with GET_META_DATA on every call; any failure, a
         * null context included, is turned into null.
         */
        private static Bundle getMetaData() {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                return info.metaData;
            } catch (Exception e) {
                return null;
            }
        }

        /** 注销时清除登录令牌和验证码 */
        public static void cleanSecretInformation() {
            // Only token and vcode are cleared; authToken is kept.
            setToken("");
            setVcode("");
        }
    }

    /**
     * 号码, 字母索引和时间格式规则
     */
    public static class MatchRule {
        /**
         * 规范为 "+86" 加 11 位手机号; 不是手机号时返回 ""
         */
        public static String mathPhoneNumber(String phone) {
            if (phone == null) {
                return "";
            }
            // Spaces, hyphens and parentheses are removed first, so "(+86) 138-0000-0000" becomes
            // "+8613800000000".
            String number = phone.replaceAll("[\\s\\-()]", "");
            if (number.startsWith("+86")) {
                number = number.substring(3);
            } else if (number.startsWith("0086")) {
                number = number.substring(4);
            } else if (number.startsWith("86") && number.length() == 13) {
                number = number.substring(2);
            }
            // Only 11 digits starting with 1 are accepted. Example: "0086 13800000000" gives
            // "+8613800000000", while "010-12345678" becomes "01012345678" and gives "".
            if (number.matches("1\\d{10}")) {
                return "+86" + number;
            }
            return "";
        }

        /** 拼音的分组字母, A-Z 以外为 "#" */
        public static String getStringAlpha(String pinyin) {
            if (TextUtils.isEmpty(pinyin)) {
                return "#";
            }
            // Leading blanks are skipped; an all-blank string falls back to '#', which fails the
            // A-Z test and also yields "#". Example: " li" gives "L" and "3d" gives "#".
            char c = Character.toUpperCase(pinyin.trim().length() > 0 ? pinyin.trim().charAt(0) : '#');
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
            return "#";
        }

        /** 字母 -> 该字母第一行的位置 */
        public static Map<String, Integer> matchContactInfoListKey(List<ContactInfo> list) {
            // Records only the first index of each letter, so the list must already be sorted by
            // pinyin for each entry to mark a section start. Letters with no contacts are absent,
            // and a null list gives an empty map. Example: [an, bo, bi] gives {A=0, B=1}.
            Map<String, Integer> map = new HashMap<String, Integer>();
            for (int i = 0; list != null && i < list.size(); i++) {
                String alpha = getStringAlpha(list.get(i).getPinYin());
                if (!map.containsKey(alpha)) {
                    map.put(alpha, i);
                }
            }
            return map;
        }

        public static Map<String, Integer> matchDepartmentContactInfoKey(List<CompanyContactInfo> list) {
            // Same first-index rule as matchContactInfoListKey, but the letter comes from
            // getFirstKey, that is pinYinSpell.
            Map<String, Integer> map = new HashMap<String, Integer>();
            for (int i = 0; list != null && i < list.size(); i++) {
                String alpha = getStringAlpha(list.get(i).getFirstKey());
                if (!map.containsKey(alpha)) {
                    map.put(alpha, i);
                }
            }
            return map;
        }

        public static String fileSize(File file) {
            // File.length() is 0 for a missing file, so both a null file and a missing one give
            // "0B".
            long size = file == null ? 0 : file.length();
            // Binary units with one decimal in the default locale. Example: 1536 bytes gives
            // "1.5KB" (or "1,5KB" where a comma is the separator), and 1023 gives "1023B".
            DecimalFormat format = new DecimalFormat("0.0");
            if (size < 1024) {
                return size + "B";
            } else if (size < 1024 * 1024) {
                return format.format(size / 1024.0) + "KB";
            } else if (size < 1024L * 1024 * 1024) {
                return format.format(size / (1024.0 * 1024)) + "MB";
            }
            return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
        }

        /** 通话时长 (毫秒) -> mm:ss 或 hh:mm:ss */
        public static String formatCallTime(long millis) {
            // Truncates to whole seconds, and hours appear only when there is at least one.
            // Example: 3725000 ms is 3725 s and gives "01:02:05"; 65999 ms is 65 s and gives
            // "01:05".
            long seconds = millis / 1000;
            long hours = seconds / 3600;
            long minutes = (seconds % 3600) / 60;
            long secs = seconds % 60;
            if (hours > 0) {
                return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
            }
            return String.format(Locale.US, "%02d:%02d", minutes, secs);
        }

        /** 时间 (秒) -> 今天 "HH:mm", 今年 "MM-dd HH:mm", 否则 "yyyy-MM-dd HH:mm" */
        public static String formatTimeString(long seconds) {
            // Input is epoch seconds, widened by multiplying with a long; the year and day
            // comparisons use the device's default time zone, so yesterday at 23:59 shows as
            // "MM-dd HH:mm".
            Date date = new Date(seconds * 1000);
            Calendar now = Calendar.getInstance();
            Calendar time = Calendar.getInstance();
            time.setTime(date);
            String pattern;
            if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
                pattern = "yyyy-MM-dd HH:mm";
            } else if (now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
                pattern = "MM-dd HH:mm";
            } else {
                pattern = "HH:mm";
            }
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        }
    }

    /**
     * 拼音转拨号键
     */
    public static class ContactPinYin {
        public static String changePinyin2Num(String pinyin) {
            return PinYinUtil.changePinyin2Num(pinyin);
        }

        /** 每个音节的第一个拨号键 */
        public static String checkPinyinKey2Short(String pinyin, String fullKey) {
            // Splits fullKey on runs of whitespace and keeps the first character of each piece;
            // pinyin is only checked for null. Example: "94264 726" gives "97", a key without
            // spaces gives one character, and a blank key gives "".
            if (pinyin == null || fullKey == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            String[] syllables = fullKey.trim().split("\\s+");
            for (String syllable : syllables) {
                if (syllable.length() > 0) {
                    sb.append(syllable.charAt(0));
                }
            }
            return sb.toString();
        }
    }

    /**
     * 验证码倒计时 (60 秒), 每秒广播剩余秒数, 结束时为 0
     */
    public static class CountDownUtil {
        private static final int COUNT = 60;
        /**
         * Created lazily on the main looper and then reused, so every tick runs on the main
         * thread.
         */
        private static Handler handler = null;

        public static void startLoginCodeCountDown() {
            start("IMSDKLogonCountDownTimer");
        }

        public static void startRegisterCodeCountDown() {
            start("IMSDKRegisterCountDownTimer");
        }

        private static synchronized void start(final String action) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // Posts all 61 runnables at once, at delays of 0 to 60 seconds, carrying 60 down to 0:
            // the one at i * 1000 ms holds COUNT - i, so after 15 s the tick carries 45.
            for (int i = 0; i <= COUNT; i++) {
                final int second = COUNT - i;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(action);
                        // Restricted to this app's package, so only this app's receivers get the
                        // ticks.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("countDownTicker", second);
                        context.sendBroadcast(intent);
                    }
                }, i * 1000L);
            }
        }
    }

    /**
     * 头像显示选项和圆形/圆角处理
     */
    public static class BitmapUtil {
        /**
         * The same default head drawable is shown while loading, for an empty URI and on failure,
         * and images are cached in memory and on disk; the field is public and static, so
         * reassigning it affects every caller.
         */
        public static DisplayImageOptions defaultHeadImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.imsdk_default_head_135)
                .showImageForEmptyUri(R.drawable.imsdk_default_head_135)
                .showImageOnFail(R.drawable.imsdk_default_head_135)
                .cacheInMemory(true).cacheOnDisk(true).build();

        /**
         * Same rules as defaultHeadImage, with the round default head.
         */
        public static DisplayImageOptions defaultRoundHeadImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.imsdk_default_round_head)
                .showImageForEmptyUri(R.drawable.imsdk_default_round_head)
                .showImageOnFail(R.drawable.imsdk_default_round_head)
                .cacheInMemory(true).cacheOnDisk(true).build();

        /**
         * Draws a rounded rectangle as a mask, then draws the source with SRC_IN so that only
         * pixels inside the mask remain. The radius is one eighth of the shorter side, so 120x80
         * gives 10. Returns a new ARGB_8888 bitmap of the same size; the input is only read.
         */
        public static Bitmap roundCornerImage(Bitmap bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float radius = Math.min(width, height) / 8f;
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Rect rect = new Rect(0, 0, width, height);
            canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
            // The mode is set only after the mask has been drawn with the default mode, so SRC_IN
            // clips the bitmap to the mask.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        }

        /**
         * Crops the centred square of side min(width, height) and masks it to a circle. Example:
         * 200x100 gives size 100, left 50 and top 0, so the source rect (50,0)-(150,100) fills the
         * 100x100 circle.
         */
        public static Bitmap roundImage(Bitmap bitmap) {
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            int left = (bitmap.getWidth() - size) / 2;
            int top = (bitmap.getHeight() - size) / 2;
            canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
            return output;
        }
    }
}
