// Stand-in for the messaging server's bean of a language text can be translated into.
package org.whispersystems.signalservice.internal.push;

/** A language text can be translated into: its code and its name in English, Chinese and traditional Chinese. */
public class Language {

    private String code;
    private String name;
    private String zhName;
    private String zhTwName;

    public Language() {
    }

    public Language(String code, String name, String zhName, String zhTwName) {
        this.code     = code;
        this.name     = name;
        this.zhName   = zhName;
        this.zhTwName = zhTwName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZhName() {
        return zhName;
    }

    public void setZhName(String zhName) {
        this.zhName = zhName;
    }

    public String getZhTwName() {
        return zhTwName;
    }

    public void setZhTwName(String zhTwName) {
        this.zhTwName = zhTwName;
    }
}
