/*
 * Declares the contract for a credential store: getters for stored tokens, the certificate,
 * identifiers and server settings, plus operations to store a session, remove entries, lock and
 * clear.
 */
package com.norrerex.wavepassport.credentials;

import async.ResumeCallback;

import session.CredentialsSnapshot;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import keys.CredentialKey;

public interface CredentialsRepository {
    Object decryptValue(String value, ResumeCallback callback);

    /**
     * Callers must handle the checked InvalidKeyException and NoSuchAlgorithmException from the
     * Java security API.
     */
    String computeSignature() throws InvalidKeyException, NoSuchAlgorithmException;

    Object unwrapSecret(ResumeCallback callback);

    void clear();

    String getAccessToken();

    String getCertificate();

    String getDeviceId();

    CredentialKey getCredentialKey();

    String getPassword();

    String getRefreshToken();

    /**
     * The return type is a boxed Integer, so null is allowed, and auto-unboxing a null throws
     * NullPointerException.
     */
    Integer getRetryCount();

    String getSerialNumber();

    String getServerUrl();

    String getUserEmail();

    boolean hasPendingUpload();

    boolean isEnrolled();

    void lock();

    void removeEntry(String key);

    void setRegion(String region);

    void storeSession(CredentialsSnapshot credentialsSnapshot);

}
