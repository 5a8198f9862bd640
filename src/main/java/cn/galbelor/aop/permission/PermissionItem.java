package cn.galbelor.aop.permission;

/**
 * The permissions to ask for and the texts around the request: the rationale shown before the
 * system dialog, and the denied message whose setting button opens the app's settings.
 */
public class PermissionItem {
    public String[] permissions;
    public String rationalMessage;
    public String rationalButton;
    public String deniedMessage;
    public String settingText;
    public boolean needGotoSetting;
    /** When set, a denial is answered at once, without the go-to-settings dialog. */
    public boolean runIgnorePermission;

    public PermissionItem(String... permissions) {
        this.permissions = permissions;
    }

    public PermissionItem rationalMessage(String rationalMessage) {
        this.rationalMessage = rationalMessage;
        return this;
    }

    public PermissionItem rationalButton(String rationalButton) {
        this.rationalButton = rationalButton;
        return this;
    }

    public PermissionItem deniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public PermissionItem settingText(String settingText) {
        this.settingText = settingText;
        return this;
    }

    public PermissionItem needGotoSetting(boolean needGotoSetting) {
        this.needGotoSetting = needGotoSetting;
        return this;
    }

    public PermissionItem runIgnorePermission(boolean runIgnorePermission) {
        this.runIgnorePermission = runIgnorePermission;
        return this;
    }
}
