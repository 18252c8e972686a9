/*
 * Email login credentials: the inherited key holds the email and secret holds the password hash.
 * Alongside them sit a verification stage, a verify-before deadline, and codes for verification,
 * cancellation and password reset. Every field is set through a plain setter with no checks
 * between them.
 */
package com.renreria.bambooloop.data.gson;

import java.util.Date;

@SuppressWarnings("unused")
public class EmailCredentials extends Credentials {
    private DateTime verfiyBeforeTime;
    private EmailVerificationStage verificationStage;
    private String verificationCode;
    private String cancellationCode;
    private String resetPasswordCode;

    public EmailCredentials() {
    }

    public EmailCredentials(String email, String passwordHash) {
        setEmail(email);
        setPasswordHash(passwordHash);
    }

    public Date getVerfiyBeforeTime() {
        return verfiyBeforeTime;
    }

    /**
     * Stores a fresh DateTime copy of the time, so later changes to the caller's Date do not reach
     * this object; null clears the deadline.
     */
    public void setVerfiyBeforeTime(Date verfiyBeforeTime) {

        this.verfiyBeforeTime =
                verfiyBeforeTime == null ? null : new DateTime(verfiyBeforeTime.getTime());
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public EmailVerificationStage getVerificationStage() {
        return verificationStage;
    }

    public void setVerificationStage(EmailVerificationStage verificationStage) {
        this.verificationStage = verificationStage;
    }

    public String getEmail() {
        return key;
    }

    public void setEmail(String email) {
        key = email;
    }

    public String getPasswordHash() {
        return secret;
    }

    public void setPasswordHash(String password) {
        secret = password;
    }

    public String getCancellationCode() {
        return cancellationCode;
    }

    public void setResetPasswordCode(String resetPasswordCode) {
        this.resetPasswordCode = resetPasswordCode;
    }

    public String getResetPasswordCode() {
        return resetPasswordCode;
    }

    public void setCancellationCode(String cancellationCode) {
        this.cancellationCode = cancellationCode;
    }

    /**
     * Progress of verifying the email address; a newly built object holds null rather than None.
     */
    public enum EmailVerificationStage {
        None,
        Pending,
        Verified
    }
}
