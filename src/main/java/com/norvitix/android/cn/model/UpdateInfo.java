/*
 * Holds update details: the latest app version, a compatibility flag, a download URL, a prompt
 * interval in days, a days string and a message in two languages. The language code given to the
 * constructor decides which message getMsg returns. The class is Serializable, so an instance can
 * travel through Java serialization as a whole.
 */
package com.norvitix.android.cn.model;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
    private String currentLanguage;
    private String daysString;
    private int isAppVerCompat;
    private String lastestAppVersion;
    private String msgLang1;
    private String msgLang2;
    private int promptIntervalDays;
    private String url;

    public UpdateInfo(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    /**
     * Returns msgLang2 only when currentLanguage is exactly "2"; any other code, such as "1",
     * yields msgLang1. currentLanguage must be non-null, since equals is called on it.
     */
    public String getMsg() {
        if (this.currentLanguage.equals("2")) {
            return this.msgLang2;
        }
        return this.msgLang1;
    }

    /**
     * Named like a boolean getter, but returns the raw int stored by setAppVerCompat.
     */
    public int isAppVerCompat() {
        return this.isAppVerCompat;
    }

    public void setAppVerCompat(int isAppVerCompat) {
        this.isAppVerCompat = isAppVerCompat;
    }

    public String getLastestAppVersion() {
        return this.lastestAppVersion;
    }

    public void setLastestAppVersion(String lastestAppVersion) {
        this.lastestAppVersion = lastestAppVersion;
    }

    public int getPromptIntervalDays() {
        return this.promptIntervalDays;
    }

    public void setPromptIntervalDays(int promptIntervalDays) {
        this.promptIntervalDays = promptIntervalDays;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMsgLang1() {
        return this.msgLang1;
    }

    public void setMsgLang1(String msgLang1) {
        this.msgLang1 = msgLang1;
    }

    public void setMsgLang2(String msgLang2) {
        this.msgLang2 = msgLang2;
    }

    public void setCurrentLanguage(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    public String getDaysString() {
        return this.daysString;
    }

    public void setDaysString(String daysString) {
        this.daysString = daysString;
    }
}
