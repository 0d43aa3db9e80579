/*
 * Value holder that pairs a LogConfig with the message text and an optional custom tag; all three
 * fields are final and set only in the constructor.
 */
package com.xd.intl.account.log.entities;

public class LogMessage {

    public final LogConfig logConfig;
    public final String message;

    // 自定义tag
    public final String customTag;

    public LogMessage(LogConfig logConfig, String message, String customTag) {
        this.logConfig = logConfig;
        this.message = message;
        this.customTag = customTag;
    }

    @Override
    public String toString() {
        // Fields that are null print as the text null, and logConfig is rendered through its own
        // toString.
        return "LogMessage{" +
                "logConfig=" + logConfig +
                ", message='" + message + '\'' +
                ", customTag='" + customTag + '\'' +
                '}';
    }
}
