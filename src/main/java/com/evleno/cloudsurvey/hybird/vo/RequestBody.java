/*
 * Wraps a typed request body with the app credentials, the login details, a timestamp and a
 * signature. The constructor fills appId and appSecret from AppConstants and stamps the current
 * time. setLoginname then signs the current app id, login name and timestamp with a salt. Because
 * the signature is computed only at that moment, the order of setter calls decides what it covers.
 */
package com.evleno.cloudsurvey.hybird.vo;

import com.evleno.cloudsurvey.hybird.config.constants.AppConstants;
import com.evleno.cloudsurvey.hybird.utils.CryptoHelper;

import java.io.Serializable;

public class RequestBody<T> implements Serializable {
    private String appId = "";
    private String appSecret = "";
    private String loginName;
    private String password;
    /**
     * body is exposed through getParams and setParams rather than accessors named after the field.
     */
    private T body;
    private String signature;
    private long timestamp;
    private String userName;
    private String token;

    /**
     * The timestamp is System.currentTimeMillis() at construction, in milliseconds, and it is the
     * value a later setLoginname call signs unless setTimestamp changes it first.
     */
    public RequestBody() {
        this.appId = AppConstants.appId;
        this.appSecret = AppConstants.appSecret;
        this.timestamp = System.currentTimeMillis();
    }

    public String getAppid() {
        return appId;
    }

    public String getAppsecret() {
        return appSecret;
    }

    public String getLoginname() {
        return loginName;
    }

    public T getParams() {
        return body;
    }

    public String getPassword() {
        return password;
    }

    public String getSignature() {
        return signature;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public void setAppid(String appId) {
        this.appId = appId;
    }

    public void setAppsecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * The signature is recomputed on every call from the appId and timestamp held at that moment,
     * so setAppid or setTimestamp calls made afterwards are not reflected. For example, appId "A",
     * login "bob" and timestamp 1700 give the text "Abob1700" plus the salt. A null login name
     * adds the text "null" through string concatenation.
     */
    public void setLoginname(String loginName) {
        this.loginName = loginName;

        // The signature covers app id, login name, timestamp and the shared salt
        CryptoHelper crypto = new CryptoHelper();
        this.signature = crypto.sign(getAppid() + getLoginname() + getTimestamp() + AppConstants.signSalt);
    }

    public void setParams(T body) {
        this.body = body;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * setSignature replaces whatever setLoginname computed, and a later setLoginname call replaces
     * it again.
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
