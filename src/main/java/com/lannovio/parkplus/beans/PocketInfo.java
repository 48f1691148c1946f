/*
 * Holds a certificate id, a user name and a password status string.
 */
package com.lannovio.parkplus.beans;

public class PocketInfo{

    /**
     * pwdStatus holds the text "true" or "false", not booleans; a null status equals neither
     * constant.
     */
    public static final String PWD_OK = "true";
    public static final String PWD_NULL = "false";

    private String certId;
    private String usrName;
    private String pwdStatus;

    public String getCertId() {
        return certId;
    }

    public void setCertId(final String certId) {
        this.certId = certId;
    }

    public String getUsrName() {
        return usrName;
    }

    public void setUsrName(final String usrName) {
        this.usrName = usrName;
    }

    public String getPwdStatus() {
        return pwdStatus;
    }

    public void setPwdStatus(final String pwdStatus) {
        this.pwdStatus = pwdStatus;
    }
}
