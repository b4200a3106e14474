package com.lanlero.shared.sendemail;

/**
 * Told on the main thread whether the logs e-mail was sent.
 */
public interface SendEmailTaskListener {
    void onEmailSent(boolean success);
}
