/*
 * Immutable holder for one agreement entry parsed from the agreement list reply: its id, title and
 * url, set once in the constructor and read through getters.
 */
package com.dradatro.topsdk.api.bean;

/**
 * 渠道用户协议
 */
public class TOPAgreementData {

    private final String id;
    private final String title;
    private final String url;

    public TOPAgreementData(String id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
