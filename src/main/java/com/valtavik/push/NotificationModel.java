/*
 * Carries one push message's fields as a plain bean of getters and setters. It is filled when the
 * message is parsed and carried as a serialized object in the notification's intent.
 */
package com.valtavik.push;

import java.io.Serializable;

/**
 * One push message, as MyGcmListenerService parses it. It travels inside the notification's
 * content intent, so it must stay Serializable.
 */
public class NotificationModel implements Serializable {
    /**
     * The UID is fixed at 1, so a stream written before fields were added or removed still reads
     * back, with missing fields taking default values, instead of failing on a computed UID
     * mismatch.
     */
    private static final long serialVersionUID = 1L;

    private int messageId;
    private String title;
    private String message;
    private String chipsValue;
    private String game;
    private int type;
    private int pushId;
    /**
     * The URL is stored as given; nothing here checks or loads it.
     */
    private String backgroundImageUrl;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getChipsValue() {
        return chipsValue;
    }

    public void setChipsValue(String chipsValue) {
        this.chipsValue = chipsValue;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPushId() {
        return pushId;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }
}
