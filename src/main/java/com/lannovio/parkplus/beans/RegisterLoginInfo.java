/*
 * Holds the member record returned after signing in or registering. member_id, mob_no and
 * open_memid have getters only. The token and the profile fields (head image, nickname, gender,
 * birthday, address, password flag) have setters, so a kept copy can be updated in place instead
 * of being rebuilt.
 */
package com.lannovio.parkplus.beans;

/**
 * A member as login, SMS login and register return it; LoginState keeps it as JSON.
 */
public class RegisterLoginInfo {

    private String member_id;
    /**
     * Unlike member_id, the token can be replaced through setMember_token without changing the
     * member's identity.
     */
    private String member_token;
    private String mob_no;
    private String open_memid;
    private String head_img;
    private String nickname;
    /** "0" 保密, "1" 男, "2" 女 */
    private String gender;
    /** yyyy-MM-dd */
    private String birthday;
    private String address;
    /** true when the member has a login password */
    private boolean password;

    public String getMember_id() {
        return member_id;
    }

    public String getMember_token() {
        return member_token;
    }

    public void setMember_token(String member_token) {
        this.member_token = member_token;
    }

    public String getMob_no() {
        return mob_no;
    }

    public String getOpen_memid() {
        return open_memid;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Reads false when the field was never filled, the same as a member without a password.
     */
    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }
}
