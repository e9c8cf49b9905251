/*
 * Holds three strings named content, hertz and lanuage, with getters, setters and a toString that
 * prints all three; every field starts as null.
 */
package com.beltadex.ant.beans;

public class SpeechBean {

    /**
     * content : string
     * hertz : string
     * lanuage : string
     */

    private String content;
    private String hertz;
    private String lanuage;

    public String getContent() {
        return content;
    }

    public String getHertz() {
        return hertz;
    }

    public String getLanuage() {
        return lanuage;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHertz(String hertz) {
        this.hertz = hertz;
    }

    public void setLanuage(String lanuage) {
        this.lanuage = lanuage;
    }

    @Override
    public String toString() {
        return "SpeechBean{" +
                "content='" + content + '\'' +
                ", hertz='" + hertz + '\'' +
                ", lanuage='" + lanuage + '\'' +
                '}';
    }
}
