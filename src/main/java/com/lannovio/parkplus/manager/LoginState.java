/*
 * Keeps the logged-in member in a static RegisterLoginInfo cache backed by JSON in the user_state
 * preferences. The same file also holds the phone number and per-member first-login flags.
 * getLoginUser fills the cache from storage whenever the cached record lacks a member id, and
 * saveLoginUser sets both cache and storage. Each field-update method therefore reads, changes and
 * saves the whole record. FileUploadUtils reads the token and member id from here when it builds
 * upload paths and callback vars.
 */
package com.lannovio.parkplus.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lannovio.parkplus.beans.RegisterLoginInfo;
import com.lannovio.parkplus.utils.DebugTool;
import com.google.gson.Gson;

/**
 * 保存和读取用户登录状态
 */
public class LoginState {
    static DebugTool DT = DebugTool.getLogger(LoginState.class);
    //用户登录状态SharedPreferences名称
    private static final String USER_STATE = "user_state";
    //会员信息 SharedPreferences的key
    private static final String MEMBER_INFO = "member_info";
    //用户登录后手机号的SharedPreferences的id
    private static final String MOB_NO = "mob_no";
    //用于判断是不是第一次登录
    private static final String FIRST_LOGIN_HINT = "first_login_hint_";

    /**
     * 保存会员登录成功返回信息
     */
    private static RegisterLoginInfo loginUser = new RegisterLoginInfo();

    /**
     * 判断用户是否已经登录成功
     * @param activity
     * @return
     */
    public static boolean isLogin(Context activity){
        // True only when a record exists and its member id is non-empty. getLoginUser is called
        // twice, and the second call returns the cached record.
        if(LoginState.getLoginUser(activity)!=null) {
            String member_id = LoginState.getLoginUser(activity).getMember_id();
            if (!TextUtils.isEmpty(member_id))
                return true;
        }
        return false;
    }

    /**
     * 保存是否是第一次登录的状态
     * @param ctx
     * @param firstLoginHint
     */
    public static void setFirstLoginHint(Context ctx,int firstLoginHint){
        if (ctx!=null){
            SharedPreferences sp = ctx.getSharedPreferences(USER_STATE, Context.MODE_PRIVATE);
            sp.edit().clear();
            // The key is specific to each member: for member id "123" it is
            // "first_login_hint_123". With nobody logged in, getMemberId returns "" and the key is
            // the bare prefix.
            sp.edit().putInt(FIRST_LOGIN_HINT+getMemberId(ctx),firstLoginHint).commit();
        }
    }
    /**
     * 获得是否是第一次登录的状态
     * @param ctx
     * @return
     */
    public static int getFirstLoginHint(Context ctx){
        // The value defaults to 1 both for a null context and for a member with no stored hint.
        int firstLoginHint = 1;
        if (ctx!=null){
            SharedPreferences sp = ctx.getSharedPreferences(USER_STATE, Context.MODE_PRIVATE);
            firstLoginHint = sp.getInt(FIRST_LOGIN_HINT+getMemberId(ctx),1);
        }
        return firstLoginHint;
    }

    /**
     * 保存手机号的信息到SharedPreferences中
     * @param ctx
     * @param mob_no
     */
    public static void setMobNo(Context ctx,String mob_no){
        if (ctx!=null){
            SharedPreferences sp = ctx.getSharedPreferences(USER_STATE, Context.MODE_PRIVATE);
            sp.edit().clear();
            sp.edit().putString(MOB_NO,mob_no).commit();
        }
    }

    /**
     * 获得存储在SharedPreferences中的手机号
     * @param ctx
     * @return
     */
    public static String getMobNo(Context ctx){
        // Returns null for a null context and "" when no number is stored.
        String mob_no = null;
        if (ctx!=null){
            SharedPreferences sp = ctx.getSharedPreferences(USER_STATE, Context.MODE_PRIVATE);
            mob_no = sp.getString(MOB_NO,"");
        }
        return mob_no;
    }


    /**
     * 获得用户登录成功后返回的Token用于后续接口调用
     * @param ctx
     * @return
     */
    public static String getToken(Context ctx){
        RegisterLoginInfo user = getLoginUser(ctx);
        // "" only when there is no record. A record whose member_token is null yields null.
        String token = "";
        if(user!=null){
            token = user.getMember_token();
        }

        return token;
    }

    public static void saveToken(Context ctx, String token){
        // getLoginUser returns null only when the cache is null and nothing is stored. Before any
        // login, this can therefore save the initially created record with just a token.
        RegisterLoginInfo user = getLoginUser(ctx);
        if(user!=null){
            user.setMember_token(token);
            saveLoginUser(ctx,user);
        }
    }

    /**
     * 获得用户登录成功后的memberId
     * @param ctx
     * @return
     */
    public static String getMemberId(Context ctx){
        RegisterLoginInfo user = getLoginUser(ctx);
        if(user!=null&&user.getMember_id()!=null){
            return user.getMember_id();
        }
        return "";
    }

    /**
     * 获得用户登录成功后的手机号
     * @param ctx
     * @return
     */
    public static String getMobile(Context ctx){
        RegisterLoginInfo user = getLoginUser(ctx);
        if(user!=null){
            return user.getMob_no();
        }
        return "";
    }

    /**
     * 当用户退出时，清除用户登录状态信息
     * @param activity
     */
    public static void clearLoginState(Context activity){
        // The context is used without a null check. Only MEMBER_INFO is removed, so the phone
        // number and first-login flags stay. Until the next save, getLoginUser returns null unless
        // a record is stored again.
        SharedPreferences sp = activity.getSharedPreferences(USER_STATE, Context.MODE_PRIVATE);
        sp.edit().clear();
        loginUser = null;
        sp.edit().remove(MEMBER_INFO).commit();
    }

    /**
     * 获得登录后的会员信息
     * @param ctx
     * @return
     */
    public static RegisterLoginInfo getLoginUser(Context ctx){
        // A cached record with a member id is returned without touching storage. Otherwise the
        // stored JSON, if any, replaces the cache. When nothing is stored, the current cache is
        // returned as is: the initial record, or null after clearLoginState.
        if(loginUser!=null&&!TextUtils.isEmpty(loginUser.getMember_id())){
            return loginUser;
        }else{
            if(ctx!=null){
                SharedPreferences sp = ctx.getSharedPreferences(USER_STATE, Context.MODE_PRIVATE);
                String content = sp.getString(MEMBER_INFO, null);
                if(!TextUtils.isEmpty(content)){
                    loginUser = new Gson().fromJson(content,RegisterLoginInfo.class);
                }
            }

        }
        return loginUser;
    }

    /**
     * 保存用户登录信息
     * @param ctx
     * @param userInfo
     */
    public static void saveLoginUser(Context ctx, RegisterLoginInfo userInfo){
        if (ctx!=null&&userInfo!=null){
            // The cache holds the caller's own object. Later changes to it are visible through
            // getLoginUser even without another save.
            loginUser = userInfo;
            SharedPreferences sp = ctx.getSharedPreferences(USER_STATE, Context.MODE_PRIVATE);
            sp.edit().putString(MEMBER_INFO,new Gson().toJson(userInfo)).commit();
        }
    }

    /**
     * This and the update methods below ignore null or empty values. Each one rewrites the whole
     * JSON record through saveLoginUser.
     */
    public static void updateHeadUrl(Context ctx, String headImg){
        RegisterLoginInfo user = getLoginUser(ctx);
        if(user != null && !TextUtils.isEmpty(headImg)) {
            user.setHead_img(headImg);
            saveLoginUser(ctx, user);
        }
    }

    public static void updateNickname(Context ctx, String nickname){
        RegisterLoginInfo user = getLoginUser(ctx);
        if(user != null && !TextUtils.isEmpty(nickname)) {
            user.setNickname(nickname);
            saveLoginUser(ctx, user);
        }
    }

    public static void updateGender(Context ctx, String gender){
        RegisterLoginInfo user = getLoginUser(ctx);
        if(user != null && !TextUtils.isEmpty(gender)) {
            user.setGender(gender);
            saveLoginUser(ctx, user);
        }
    }

    public static void updateBirthday(Context ctx, String birthday){
        RegisterLoginInfo user = getLoginUser(ctx);
        if(user != null && !TextUtils.isEmpty(birthday)) {
            user.setBirthday(birthday);
            saveLoginUser(ctx, user);
        }
    }

    public static void updateAddress(Context ctx, String address){
        RegisterLoginInfo user = getLoginUser(ctx);
        if(user != null && !TextUtils.isEmpty(address)) {
            user.setAddress(address);
            saveLoginUser(ctx, user);
        }
    }
}
