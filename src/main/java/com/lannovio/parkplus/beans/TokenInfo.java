/*
 * Holds one member token string; unlike AutoLoginInfo it is not Serializable.
 */
package com.lannovio.parkplus.beans;

public class TokenInfo {
    String member_token;

    public String getMember_token() {
        return member_token;
    }

    public void setMember_token(final String member_token) {
        this.member_token = member_token;
    }
}
