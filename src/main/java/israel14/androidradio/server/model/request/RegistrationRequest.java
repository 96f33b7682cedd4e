/*
 * Gathers the sign-up form values in one object whose SerializedName spellings match the server's
 * parameter names. The spelling in each annotation, not the Java field name, is what the server
 * receives. All fields are public strings and may be left null.
 */
package israel14.androidradio.server.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-up form fields; ServerApi.Auth.registration sends each under the name given here, the two
 * passwords in the POST body and the rest as query parameters.
 */
public class RegistrationRequest {
    @SerializedName("name")
    public String name;
    @SerializedName("email")
    public String email;
    @SerializedName("reemail")
    public String reEmail;
    @SerializedName("password")
    public String password;
    @SerializedName("repassword")
    public String rePassword;
    @SerializedName("phonearea")
    public String phoneArea;
    @SerializedName("phone")
    public String phone;
    @SerializedName("referral")
    public String referral;
    @SerializedName("cookiekey")
    public String cookieKey;
    @SerializedName("captcha")
    public String captcha;
    @SerializedName("sid")
    public String sid;
}
