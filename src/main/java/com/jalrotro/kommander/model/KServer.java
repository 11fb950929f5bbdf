/*
 * Holds one saved or discovered server: its address, login details, product identity and feature
 * flags, with getters that fill in defaults. A raw type code is either set directly or decoded
 * from two protocol bytes by setType(byte, byte), which also fills productName. getModeType,
 * getPlayUrl and isSimilar read that raw code, while getType reports the negative internal codes
 * as KOMMANDER. setIp normalises addresses on the way in, and getPlayUrl rewrites the stored
 * stream address against that ip. A Closeable can be parked in a weak reference and collected once
 * through getObj.
 */
package com.jalrotro.kommander.model;

import android.net.Uri;
import android.text.TextUtils;

import com.github.solon_foot.TLog;
import com.google.gson.annotations.Expose;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Date;
import java.util.Objects;

public class KServer {

    public static final int KOMMANDER = 0;
    public static final int KEX = 10;
    public static final int KS5000E = 5;
    public static final int KS9000Separ = 1;
    public static final int KS9000 = 3;
    public static final int KS9800 = 2;
    public static final int KS8000 = 4;
    public static final int KS_UNKNOW = 255;
    public static final int SV16 = 6;
    public static final int SV8P = 7;
    //协议版本
    public static final int VERSION_MAJOR = 1, VERSION_MINOR = 0;

    /**
     * Negative codes are internal: getModeType maps them to the ZK and lite modes, while getType
     * reports both as KOMMANDER (0).
     */
    private static final int KOMMANDER_LITE = -2;
    private static final int KOMMANDER_ZK = -1;

    /**
     * Mode values returned by getModeType and getSupportMode.
     */
    public static final int KOMMAND_MODE_DEFAULT = 1;
    public static final int KOMMAND_MODE_ZK = 2;
    public static final int KOMMAND_MODE_LITE = 4;

    private String ip;
    private String username;
    private String password;
    private String serverName;
    private String protocolVersion;
    private String productName;
    private Date lastLoginTime;
    /**
     * Raw type code: null, a public code, KS_UNKNOW or one of the negative internal codes.
     */
    private Integer type;
    private boolean isNotTimeLine;
    /**
     * Explicit mode; while null, getModeType derives one from type.
     */
    private Integer modeType;
    //0:禁用主页，1：启用主页
    private boolean homePageSwitch;
    //0：禁用更新，1：启用更新
    private boolean showUpdate;
    private Integer supportMode;
    private String playUrl;
    private boolean showPreediting;
    public boolean showDeleteIcon = false;
    private int role;

    /**
     * Holds the object only weakly, so the garbage collector may clear it before getObj runs; the
     * Expose settings keep it out of Gson output when Gson honours Expose.
     */
    @Expose(serialize = false, deserialize = false)
    private WeakReference<Object> weakReference = null;

    public void setObj(Closeable obj) {
        this.weakReference = new WeakReference<>(obj);
    }

    @SuppressWarnings("unchecked")
    public <E> E getObj() {
        if (weakReference == null) return null;
        try {
            return (E) weakReference.get();
        } finally {
            weakReference = null;
        }
    }

    public boolean isHomePageSwitch() {
        return homePageSwitch;
    }

    public void setHomePageSwitch(boolean homePageSwitch) {
        this.homePageSwitch = homePageSwitch;
    }

    public boolean isNotTimeLine() {
        return isNotTimeLine;
    }

    public void setNotTimeLine(boolean notTimeLine) {
        isNotTimeLine = notTimeLine;
    }

    public void setModeType(Integer modeType) {
        this.modeType = modeType;
    }

    /**
     * An explicit modeType wins; otherwise type is mapped, e.g. type KOMMANDER_ZK (-1) gives
     * KOMMAND_MODE_ZK (2).
     */
    public Integer getModeType() {
        if (this.modeType != null) {
            return this.modeType;
        }
        return defaultTypeToMode(type);
    }

    private static Integer defaultTypeToMode(Integer type) {
        switch (type) {
            case KOMMANDER:
                return KOMMAND_MODE_DEFAULT;
            case KOMMANDER_ZK:
                return KOMMAND_MODE_ZK;
            case KOMMANDER_LITE:
                return KOMMAND_MODE_LITE;
            default:
                // Every other code, the device type codes included, has no mode and yields 0.
                return 0;
        }
    }

    public boolean isShowUpdate() {
        return showUpdate;
    }

    public void setShowUpdate(boolean showUpdate) {
        this.showUpdate = showUpdate;
    }

    /**
     * A null supportMode reads as KOMMAND_MODE_DEFAULT (1).
     */
    public Integer getSupportMode() {
        return supportMode == null ? KOMMAND_MODE_DEFAULT : supportMode;
    }

    public void setSupportMode(Integer supportMode) {
        this.supportMode = supportMode;
    }

    public String getIp() {
        return ip;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setIp(String ip) {
        if (ip != null) {
            String[] ipArr = ip.split("\\.", 4);
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : ipArr) {
                try {
                    stringBuilder.append(Integer.parseInt(s));
                    stringBuilder.append(".");
                } catch (Exception e) {
                    stringBuilder.append("0.");
                }
            }
            // Drops the dot added after the last part; split always returns at least one part, so
            // the builder is never empty here.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);

            ip = stringBuilder.toString();
        }
        this.ip = ip;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getPlayUrl() {
        // A null URL is returned as is, so the type check below is never reached.
        if (null == playUrl) {
            return null;
        }
        // Strips the query string and writes the result back to the field, so the stored URL loses
        // it on the first read.
        playUrl = playUrl.split("\\?")[0];

        // Only KOMMANDER and KOMMANDER_ZK addresses are re-hosted; the raw field is checked
        // because getType would hide the -1.
        if (type != null && (type == KOMMANDER || type == KOMMANDER_ZK)) {
            try {
                Uri uri = Uri.parse(playUrl);
                URI rebuilt = new URI(uri.getScheme(), null,
                        ip, uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment());
                return rebuilt.toString();
            } catch (Exception e) {
                // A malformed URL or ip is logged, and the stripped URL is returned unchanged.
                TLog.e(e);
            }
        }
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getServerName() {
        // Falls back to productName when serverName is null or empty.
        return TextUtils.isEmpty(serverName) ? productName : serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public boolean isShowPreediting() {
        return showPreediting;
    }

    public void setShowPreediting(boolean showPreediting) {
        this.showPreediting = showPreediting;
    }

    public boolean isT3() {
        // True only for that exact product name while the timeline flag is clear.
        return "Kommander T3".equals(productName) && !isNotTimeLine;
    }

    public boolean isKS9000() {
        // Any code other than KOMMANDER (0) counts, the negative internal codes included.
        return type != 0;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isShowDeleteIcon() {
        return showDeleteIcon;
    }

    public void setShowDeleteIcon(boolean showDeleteIcon) {
        this.showDeleteIcon = showDeleteIcon;
    }

    @Override
    public String toString() {
        // Calls getPlayUrl, so printing also strips the stored URL's query string.
        return "KServer{"
                + "ip='" + ip + '\''
                + ", password='" + password + '\''
                + ", lastLoginTime=" + lastLoginTime
                + ",type=" + type
                + ", playUrl='" + getPlayUrl() + '\''
                + ", serverName='" + serverName + '\''
                + ", productName='" + productName + '\''
                + ", protocolVersion='" + protocolVersion + '\''
                + ", showPreediting=" + showPreediting
                + '}';
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Decodes the product byte, and for 160 also the protocol byte, into type and productName.
     * Both bytes are read unsigned through & 0xff, so byte -14 matches case 242. The returned flag
     * differs by model and is left to the caller.
     */
    public boolean setType(byte productType, byte protoType) {
        switch (productType & 0xff) {
            // Names the product but leaves type as it was.
            case 20:
                //KS5000
                productName = "KS5000";
                return false;
            case 21:
                //KS918E
                this.type = KS9000Separ;
                productName = "KS918E";
                return true;
            case 17:
                //KS948
                this.type = KS9000Separ;
                productName = "KS948";
                return true;
            case 18:
                //KS938
                this.type = KS9000Separ;
                productName = "KS938";
                return true;
            case 19:
                //KS928
                this.type = KS9000Separ;
                productName = "KS928";
                return true;
            case 23:
                //KS920Plus
                this.type = KS9000Separ;
                productName = "KS920Plus";
                return true;
            case 26:
                //KS5000E
                this.type = KS5000E;
                productName = "KS5000E";
                return true;
            case 25:
                //KS948E
                this.type = KS9000Separ;
                productName = "KS948E";
                return false;
            case 24:
                //KS928E
                this.type = KS9000Separ;
                productName = "KS928E";
                return false;
            case 22:
                //KS910Plus
                this.type = KS9000Separ;
                productName = "KS910Plus";
                return false;
            case 242:
                //KSV16
                this.type = SV16;
                productName = "KSV16";
                return true;
            case 160:
                //KS9800
                this.type = KS9800;

                // Each inner case returns, so control never falls through into case 152.
                switch (protoType & 0xff) {

                    case 1:
                        //KS9000
                        this.type = KS9000;
                        productName = "KS9000";
                        return true;
                    case 4:
                        //KS8000
                        this.type = KS8000;
                        productName = "KS8000";
                        return true;
                    case 5:
                        //KS9800A
                        productName = "KS9800A";
                        return true;
                    case 7:
                        //KS9800B
                        productName = "KS9800B";
                        return true;
                    case 11:
                        //KS6800B
                        productName = "KS6800B";
                        return true;
                    case 12:
                        //KS8800B
                        productName = "KS8800B";
                        return true;
                    case 8:
                        //KS6800A
                        productName = "KS6800A";
                        return true;
                    case 6:
                        //KS6000E
                        this.type = KS9000;
                        productName = "KS6000E";
                        return false;
                    case 9:
                        //KS8800A
                        productName = "KS8800A";
                        return true;
                    case 10:
                        //GW20A
                        productName = "GW20A";
                        return true;
                    default:
                        // Unknown protocol bytes under 160 get KS_UNKNOW with a family name rather
                        // than the generic unknown name.
                        this.type = KS_UNKNOW;
                        productName = "KSX800";
                        return true;
                }

            case 152:
                //KS8P
                this.type = SV8P;
                productName = "KSV8Pro";
                return true;
            default:
                // Falls out of the switch to the return false below.
                this.type = KS_UNKNOW;
                productName = "KS_UNKNOW";
        }
        return false;
    }

    public Integer getType() {
        // Negative internal codes are reported as 0, so ZK and lite servers look like KOMMANDER to
        // callers; null stays null.
        if (type == null) return null;
        return type < 0 ? 0 : type;
    }

    public boolean isSimilar(KServer server) {
        // Matches on raw type and normalised ip only, ignoring credentials, names and URLs; the
        // raw type keeps ZK (-1) distinct from KOMMANDER (0).
        if (server == null) return false;
        return Objects.equals(type, server.type) && Objects.equals(ip, server.ip);
    }
}
