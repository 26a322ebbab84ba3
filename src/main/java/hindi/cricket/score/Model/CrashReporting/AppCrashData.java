/*
 * Plain mutable holder for one crash report. It carries the app version name and code, the device,
 * OS and RAM, the error cause and stack trace, and a timestamp. Every value is a string except the
 * version code, and the setters store whatever they are given without checks.
 */
package hindi.cricket.score.Model.CrashReporting;

public class AppCrashData {

    private String appVersion;
    private String phone;
    private String phoneOS;
    private String phoneRAM;
    private String errorCause;
    private String errorTrace;
    private String timestamp;
    /**
     * The only numeric field; it reads 0 until set.
     */
    private int appVersionCode;

    /**
     * Starts with every string null; callers fill fields through the setters.
     */
    public AppCrashData() {

    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneOS() {
        return phoneOS;
    }

    public void setPhoneOS(String phoneOS) {
        this.phoneOS = phoneOS;
    }

    public String getPhoneRAM() {
        return phoneRAM;
    }

    public void setPhoneRAM(String phoneRAM) {
        this.phoneRAM = phoneRAM;
    }

    public String getErrorCause() {
        return errorCause;
    }

    public void setErrorCause(String errorCause) {
        this.errorCause = errorCause;
    }

    public String getErrorTrace() {
        return errorTrace;
    }

    public void setErrorTrace(String errorTrace) {
        this.errorTrace = errorTrace;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }
}
