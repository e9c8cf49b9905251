/*
 * Holds a configuration tree read into plain Java objects. It stores a version, an expire string,
 * a check string and lists of strings named address, domain and staticX. It also holds two nested
 * lists: InternalBean entries with a URL, regex, key and blockkey, and OssBean entries with a URL
 * and key. All fields start as null and are filled only through setters or the nested
 * constructors. Getters hand back the stored references unchanged.
 */
package com.beltadex.ant.beans;

import java.util.List;

/**
 * Every field is private with a matching getter and setter. Nothing is validated, so any field may
 * still be null when read.
 */
public class AntiSealingBean {

    private String version;
    private String expire;
    private List<InternalBean> internal;
    private List<OssBean> oss;

    private List<String> address;
    private List<String> domain;
    private List<String> staticX;
    /**
     * check : string
     */

    private String check;

    public List<String> getAddress() {
        return address;
    }

    public String getCheck() {
        return check;
    }

    public List<String> getDomain() {
        return domain;
    }

    public String getExpire() {
        return expire;
    }

    public List<InternalBean> getInternal() {
        return internal;
    }

    public List<OssBean> getOss() {
        return oss;
    }

    public List<String> getStaticX() {
        return staticX;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getAddress.
     */
    public void setAddress(List<String> address) {
        this.address = address;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public void setDomain(List<String> domain) {
        this.domain = domain;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    /**
     * Each setter stores the reference passed in. Passing null clears the field.
     */
    public void setInternal(List<InternalBean> internal) {
        this.internal = internal;
    }

    public void setOss(List<OssBean> oss) {
        this.oss = oss;
    }

    public void setStaticX(List<String> staticX) {
        this.staticX = staticX;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * One entry of the internal list. It groups four strings that are set together by the
     * four-argument constructor or one by one through setters.
     */
    public static class InternalBean {

        private String URL;
        private String regex;
        private String key;
        private String blockkey;

        public String getBlockkey() {
            return blockkey;
        }

        public String getKey() {
            return key;
        }

        public String getRegex() {
            return regex;
        }

        public String getURL() {
            return URL;
        }

        public void setBlockkey(String blockkey) {
            this.blockkey = blockkey;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setRegex(String regex) {
            this.regex = regex;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        /**
         * Arguments are taken in the order URL, regex, key, blockkey and stored directly.
         */
        public InternalBean(String URL, String regex, String key, String blockkey) {
            this.URL = URL;
            this.regex = regex;
            this.key = key;
            this.blockkey = blockkey;
        }

        /**
         * Leaves all four fields null, so an entry can be built empty and populated through the
         * setters.
         */
        public InternalBean() {
        }
    }

    /**
     * One entry of the oss list, pairing a URL string with a key string.
     */
    public static class OssBean {

        private String URL;
        private String key;

        public String getKey() {
            return key;
        }

        public String getURL() {
            return URL;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public OssBean(String URL, String key) {
            this.URL = URL;
            this.key = key;
        }

        /**
         * Leaves URL and key null until setters are called.
         */
        public OssBean() {
        }
    }
}
