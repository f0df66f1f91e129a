/*
 * A serializable holder for a push message's fields, so the whole message can travel as one Intent
 * extra and be read back with getSerializableExtra.
 */
package com.ralvania.android.receiver.gcm;

import java.io.Serializable;

/**
 * One push message as received, carried in the notification's Intent to GCMNotificationSender.
 * payload is the text shown, link the URL-decoded target link, extradata the article id.
 */
public class GCMMessage implements Serializable {

    /**
     * The explicit id keeps serialized messages readable across builds, as long as the set of
     * fields stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field starts as null, and each getter returns null for a field that was never set,
     * except getSound.
     */
    private String payload;
    private String extradata;
    private String link;
    private String sound;
    private String collapse_key;
    private String timeStamp;
    private String text;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getExtradata() {
        return extradata;
    }

    public void setExtradata(String extradata) {
        this.extradata = extradata;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * "" when the message named no sound, so callers can switch on it.
     */
    public String getSound() {
        return sound == null ? "" : sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setCollapse_key(String collapse_key) {
        this.collapse_key = collapse_key;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setText(String text) {
        this.text = text;
    }
}
