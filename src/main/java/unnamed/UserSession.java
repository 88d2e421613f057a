/*
 * Keeps the user's data in two forms. One is a raw JSON string stored in preferences under
 * "user_info" and mirrored into Constants.userInfo; the other is the parsed currentUser.
 * saveUserInfo writes the string, restoreUser copies the stored string into Constants, and
 * clearUser blanks both and drops currentUser. parseUser and parseFan map server JSON onto
 * UserInfo and Fan, reading each field as a string through HttpClient.getString with a fallback
 * value, and parseFansList groups fans into three lists. parseUser and parseFansList swallow every
 * exception and return null or a partial map instead.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSession {
    /**
     * This class assigns it only in clearUser, which sets it to null.
     */
    public static UserInfo currentUser = null;

    /**
     * Raw JSON last stored by saveUserInfo, or "" after clearUser.
     */
    public static String loadUserInfo(Context context) {
        return PrefsStore.getString(context, "user_info", "");
    }

    /**
     * Returns true only when a non-empty string is stored. The string is copied to
     * Constants.userInfo but not parsed, so currentUser is left unchanged.
     */
    public static boolean restoreUser(Context context) {
        String userInfo = loadUserInfo(context);
        if (!TextUtils.isEmpty(userInfo)) {
            Constants.userInfo = userInfo;
            return true;
        }
        Constants.userInfo = "";
        return false;
    }

    /**
     * Writes "" over the stored entry instead of removing the key; restoreUser then returns false.
     */
    public static void clearUser(Context context) {
        PrefsStore.putString(context, "user_info", "");
        Constants.userInfo = "";
        currentUser = null;
    }

    /**
     * Copies eight fields as strings, with "" as the fallback. It has no try of its own, so a
     * failure reaches the caller's catch.
     */
    public static Fan parseFan(JSONObject object) {
        String id = HttpClient.getString(object, "userId", "");
        String name = HttpClient.getString(object, "nickName", "");
        String avatar = HttpClient.getString(object, "headPicUrl", "");
        String level = HttpClient.getString(object, "level", "");
        String count = HttpClient.getString(object, "fansNum", "");
        String date = HttpClient.getString(object, "createTime", "");
        String phone = HttpClient.getString(object, "phone", "");
        String vip = HttpClient.getString(object, "fansType", "");
        Fan fan = new Fan();
        fan.setUserId(id);
        fan.setNickName(name);
        fan.setHeadPicUrl(avatar);
        fan.setLevel(level);
        fan.setFansNum(count);
        fan.setCreateTime(date);
        fan.setPhone(phone);
        fan.setFansType(vip);
        return fan;
    }

    /**
     * Builds a map with totalFans and totalNum, firstFans, and secondFans. The first two sections
     * each have their own catch, so a missing or bad section only leaves its keys out. A single
     * bad record drops its whole section. Null, empty or non-JSON content gives an empty map.
     */
    public static Map parseFansList(String content) {
        Map result = new HashMap();
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject res = new JSONObject(content);
                try {
                    List<Fan> list = new ArrayList<>();
                    JSONObject object = res.getJSONObject("totalFans");
                    // totalNum comes from the section's total field, not from counting records, so
                    // it need not match the list size; its fallback is "0".
                    String total = HttpClient.getString(object, "total", "0");
                    JSONArray records = object.getJSONArray("records");
                    for (int i = 0; i < records.length(); i++) {
                        list.add(parseFan(records.getJSONObject(i)));
                    }
                    result.put("totalFans", list);
                    result.put("totalNum", total);
                } catch (Exception e) {
                }
                try {
                    List<Fan> list = new ArrayList<>();
                    JSONObject object = res.getJSONObject("firstFans");
                    JSONArray records = object.getJSONArray("records");
                    for (int i = 0; i < records.length(); i++) {
                        list.add(parseFan(records.getJSONObject(i)));
                    }
                    result.put("firstFans", list);
                } catch (Exception e) {
                }
                // No inner try here, so a failure goes to the outer catch. Since this is the last
                // section, the map still holds whatever the earlier sections parsed.
                List<Fan> list = new ArrayList<>();
                JSONObject object = res.getJSONObject("secondFans");
                JSONArray records = object.getJSONArray("records");
                for (int i = 0; i < records.length(); i++) {
                    list.add(parseFan(records.getJSONObject(i)));
                }
                result.put("secondFans", list);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns null for null or empty content or on any exception; otherwise returns a UserInfo
     * with all 29 fields set as strings. Fallbacks differ by field: the counts, point, level,
     * money fields and vipState fall back to "0", the two discount fields to "10", and text fields
     * to "".
     */
    public static UserInfo parseUser(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject object = new JSONObject(content);
                String token = HttpClient.getString(object, "token", "");
                String uid = HttpClient.getString(object, "userId", "");
                String sign = HttpClient.getString(object, "userSig", "");
                String phone = HttpClient.getString(object, "phone", "");
                String nickname = HttpClient.getString(object, "nickName", "");
                String avatar = HttpClient.getString(object, "headPicUrl", "");
                String score = HttpClient.getString(object, "point", "0");
                String level = HttpClient.getString(object, "level", "0");
                String sdTime = HttpClient.getString(object, "vipStartTime", "");
                String edTime = HttpClient.getString(object, "vipEndTime", "");
                // id holds the invitationCode; the user id is uid.
                String id = HttpClient.getString(object, "invitationCode", "");
                String inviter = HttpClient.getString(object, "inviterCode", "");
                String downNum = HttpClient.getString(object, "downloadStrip", "0");
                String parseNum = HttpClient.getString(object, "parsingNum", "0");
                String transNum = HttpClient.getString(object, "transformNum", "0");
                String clipNum = HttpClient.getString(object, "clipNum", "0");
                String rate = HttpClient.getString(object, "incomeRate", "0");
                String chargeOff = HttpClient.getString(object, "rechargeDiscount", "10");
                String getOff = HttpClient.getString(object, "withdrawDiscount", "10");
                String money = HttpClient.getString(object, "balance", "0");
                String total = HttpClient.getString(object, "totalIncome", "0");
                String today = HttpClient.getString(object, "todayIncome", "0");
                String inverName = HttpClient.getString(object, "inviterNickName", "");
                String inverAvatar = HttpClient.getString(object, "inviterHeadPicUrl", "");
                String inverId = HttpClient.getString(object, "inviterId", "");
                String inverWx = HttpClient.getString(object, "inviterWechat", "");
                String inverQR = HttpClient.getString(object, "inviterWechatQrCode", "");
                String vipState = HttpClient.getString(object, "vipState", "0");
                String vipText = HttpClient.getString(object, "vipText", "");
                UserInfo userInfo = new UserInfo();
                userInfo.setToken(token);
                userInfo.setUserId(uid);
                userInfo.setUserSig(sign);
                userInfo.setPhone(phone);
                userInfo.setNickName(nickname);
                userInfo.setHeadPicUrl(avatar);
                userInfo.setPoint(score);
                userInfo.setLevel(level);
                userInfo.setVipStartTime(sdTime);
                userInfo.setVipEndTime(edTime);
                userInfo.setInvitationCode(id);
                userInfo.setInviterCode(inviter);
                userInfo.setDownloadStrip(downNum);
                userInfo.setParsingNum(parseNum);
                userInfo.setTransformNum(transNum);
                userInfo.setClipNum(clipNum);
                userInfo.setIncomeRate(rate);
                userInfo.setRechargeDiscount(chargeOff);
                userInfo.setWithdrawDiscount(getOff);
                userInfo.setInviterNickName(inverName);
                userInfo.setInviterHeadPicUrl(inverAvatar);
                userInfo.setInviterId(inverId);
                userInfo.setInviterWechat(inverWx);
                userInfo.setInviterWechatQrCode(inverQR);
                userInfo.setBalance(money);
                userInfo.setTotalIncome(total);
                userInfo.setTodayIncome(today);
                userInfo.setVipState(vipState);
                userInfo.setVipText(vipText);
                return userInfo;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Only writes to preferences. Constants.userInfo stays as it was until restoreUser copies the
     * new string, and currentUser is not touched.
     */
    public static void saveUserInfo(Context context, String content) {
        PrefsStore.putString(context, "user_info", content);
    }
}
