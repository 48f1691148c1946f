package com.lannovio.parkplus.beans;

import com.google.gson.annotations.SerializedName;

/**
 * OSS STS credentials (parkplus.upload.policy). Accepts both key styles.
 */
public class UploadpolicyInfo {

    @SerializedName(value = "accessKeyId", alternate = {"AccessKeyId"})
    private String accessKeyId;
    @SerializedName(value = "accessKeySecret", alternate = {"AccessKeySecret"})
    private String accessKeySecret;
    @SerializedName(value = "securityToken", alternate = {"SecurityToken"})
    private String securityToken;
    @SerializedName(value = "expiration", alternate = {"Expiration"})
    private String expiration;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getExpiration() {
        return expiration;
    }
}
