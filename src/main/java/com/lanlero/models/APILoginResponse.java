/*
 * Holds the body of a login response: the token fields, status, message and user details, each
 * mapped to its JSON key by Gson annotations. No setter or constructor assigns the fields, so they
 * can only be filled reflectively from JSON and are then read through the getters. toString dumps
 * every field into one string.
 */
package com.lanlero.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class APILoginResponse {

    @Expose
    @SerializedName(value = "access_token")
    private String accessToken;

    @SerializedName(value = "token_type")
    @Expose
    private String tokenType;

    /**
     * Boxed types let a key missing from the JSON leave the field null rather than 0 or false;
     * callers must check for null before unboxing.
     */
    @Expose
    @SerializedName(value = "expires_in")
    private Integer expiresIn;

    @Expose
    @SerializedName(value = "Success")
    private Boolean success;

    @SerializedName(value = "StatusCode")
    @Expose
    private Integer statusCode;

    @Expose
    @SerializedName(value = "Message")
    private String message;

    @Expose
    @SerializedName(value = "userName")
    private String userName;

    /**
     * Kept as the raw string from the response, not a boolean, and returned unchanged by
     * isMidLevel().
     */
    @Expose
    @SerializedName(value = "IsMidLevel")
    private String isMidLevel;

    @Expose
    @SerializedName(value = "UserID")
    private String userID;

    /**
     * The leading dot in these JSON keys makes them invalid Java names, so SerializedName maps
     * them onto issued and expires.
     */
    @Expose
    @SerializedName(value = ".issued")
    private String issued;

    @Expose
    @SerializedName(value = ".expires")
    private String expires;

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final String getTokenType() {
        return this.tokenType;
    }

    public final Integer getExpiresIn() {
        return this.expiresIn;
    }

    public final Boolean getSuccess() {
        return this.success;
    }

    public final Integer getStatusCode() {
        return this.statusCode;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final String isMidLevel() {
        return this.isMidLevel;
    }

    public final String getUserID() {
        return this.userID;
    }

    public final String getIssued() {
        return this.issued;
    }

    public final String getExpires() {
        return this.expires;
    }

    @Override
    public String toString() {
        // Pieces are joined with no separator, so a token "abc" and type "bearer" print as
        // "accessToken: abctokenType: bearer", and a null field prints as "null".
        String str = "accessToken: " + this.accessToken;
        String str2 = "tokenType: " + this.tokenType;
        String str3 = "expiresIn: " + this.expiresIn;
        String str4 = "success: " + this.success;
        String str5 = "statusCode: " + this.statusCode;
        String str6 = "message: " + this.message;
        String str7 = "userName: " + this.userName;
        String str8 = "isMidLevel: " + this.isMidLevel;
        String str9 = "userID: " + this.userID;
        String str10 = "issued: " + this.issued;
        String sb = str + str2 + str3 + str4 + str5 + str6 + str7 + str8 + str9 + str10 + ("expires: " + this.expires);
        // String concatenation cannot produce null, so this check always passes; its message text
        // plays no part in the result.
        Intrinsics.checkExpressionValueIsNotNull(sb, "StringBuilder()\n        \u2026es: $expires\").toString()");
        return sb;
    }
}
