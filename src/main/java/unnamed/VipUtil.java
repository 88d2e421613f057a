/*
 * Both checks read the shared static UserSession.currentUser at call time, so their answers change
 * as soon as that field is replaced.
 */
package unnamed;

/**
 * Membership checks on the signed-in user (UserSession.currentUser): a running membership
 * (vipState "1"), and for some features a level of annual card or above (level 4 and up).
 */
public class VipUtil {

    public static boolean isVip() {
        UserInfo user = UserSession.currentUser;
        return user != null && "1".equals(user.getVipState());
    }

    public static boolean isVipAllowed() {
        if (!isVip()) {
            return false;
        }
        try {
            // The level must parse as an integer of at least 4: "4" passes and "3" fails, while
            // null or "4 " throws and gives false.
            return Integer.parseInt(UserSession.currentUser.getLevel()) >= 4;
        } catch (Exception e) {
            return false;
        }
    }
}
