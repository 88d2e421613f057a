/*
 * Maps the level strings "1" to "6" to fixed display names by exact text match. Any other value,
 * including "0", null or " 2", falls through to the last return.
 */
package unnamed;

/**
 * Display name of a VIP level ("0".."6").
 */
public class VipLevelFormatter {

    public static String getLevelName(String level) {
        if ("1".equals(level)) {
            return "体验会员";
        } else if ("2".equals(level)) {
            return "月卡会员";
        } else if ("3".equals(level)) {
            return "季卡会员";
        } else if ("4".equals(level)) {
            return "年卡会员";
        } else if ("5".equals(level)) {
            return "初级合伙人";
        } else if ("6".equals(level)) {
            return "高级合伙人";
        }
        return "普通用户";
    }
}
