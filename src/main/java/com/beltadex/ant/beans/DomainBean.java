/*
 * Holds three lists of domain strings, for API, emoji and file use, that Jackson binds from JSON.
 * Each list is null until set.
 */
package com.beltadex.ant.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DomainBean {


    /**
     * apiDomains : [string]
     * emojiDomains : [string]
     * fileDomains : [string]
     */

    @JsonProperty
    private List<String> apiDomains;
    @JsonProperty
    private List<String> emojiDomains;
    @JsonProperty
    private List<String> fileDomains;

    public List<String> getApiDomains() {
        return apiDomains;
    }

    public List<String> getEmojiDomains() {
        return emojiDomains;
    }

    public List<String> getFileDomains() {
        return fileDomains;
    }

    public void setApiDomains(List<String> apiDomains) {
        this.apiDomains = apiDomains;
    }

    public void setEmojiDomains(List<String> emojiDomains) {
        this.emojiDomains = emojiDomains;
    }

    public void setFileDomains(List<String> fileDomains) {
        this.fileDomains = fileDomains;
    }
}
