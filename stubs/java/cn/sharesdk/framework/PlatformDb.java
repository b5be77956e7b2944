package cn.sharesdk.framework;

/**
 * 替身：ShareSDK 的授权资料（原 SDK 在此无法获得），由 Platform.showUser 填写。
 */
public class PlatformDb {

    /**
     * No token or expiry is kept, unlike ShareSDK's PlatformDb.
     */
    String platformName;
    String userId;
    String userName;
    String userIcon;
    String userGender;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    /** 原 SDK 的拼写如此 */
    public String getPlatformNname() {
        return platformName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    /** "m" 男，"f" 女 */
    public String getUserGender() {
        return userGender;
    }
}
