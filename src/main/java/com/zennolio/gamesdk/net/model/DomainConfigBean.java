/*
 * Holds a configuration response: a list of domain strings, a nested text dictionary, a long
 * heart_time, and several int flags and URL strings. Each top-level field has a plain getter and
 * setter that store and return values as given. They do no checks or conversion, and give no
 * defaults beyond Java's zero and null.
 */
package com.zennolio.gamesdk.net.model;

import java.util.List;

public class DomainConfigBean extends BaseData {
    private List<String> domain_list;
    /**
     * Public and also exposed through getGamedict and setGamedict, so it can be replaced directly
     * without going through the setter.
     */
    public Gamedict gamedict;
    /**
     * Held as long, unlike the int flags, so values above 2147483647 fit without overflow.
     */
    private long heart_time;
    private String agreement_url;
    private String mixed_sdk_url;
    private int domain_status;
    private int agreement_checked;
    private int show_buoy;
    private int use_heart;
    private int gamenotice;

    public int getShow_buoy() {
        return show_buoy;
    }

    public void setShow_buoy(int show_buoy) {
        this.show_buoy = show_buoy;
    }

    public String getMixed_sdk_url() {
        return mixed_sdk_url;
    }

    public void setMixed_sdk_url(String mixed_sdk_url) {
        this.mixed_sdk_url = mixed_sdk_url;
    }

    public int getAgreement_checked() {
        return agreement_checked;
    }

    public void setAgreement_checked(int agreement_checked) {
        this.agreement_checked = agreement_checked;
    }

    public int getUse_heart() {
        return use_heart;
    }

    public void setUse_heart(int use_heart) {
        this.use_heart = use_heart;
    }

    public long getHeart_time() {
        return heart_time;
    }

    public void setHeart_time(long heart_time) {
        this.heart_time = heart_time;
    }

    public String getAgreement_url() {
        return agreement_url;
    }

    public void setAgreement_url(String agreement_url) {
        this.agreement_url = agreement_url;
    }

    public int getDomain_status() {
        return domain_status;
    }

    public void setDomain_status(int domain_status) {
        this.domain_status = domain_status;
    }

    /**
     * Returns the stored list itself, not a copy; adding or removing entries through the result
     * changes this object's list, and the setter likewise keeps the caller's list.
     */
    public List<String> getDomain_list() {
        return domain_list;
    }

    public void setDomain_list(List<String> domain_list) {
        this.domain_list = domain_list;
    }

    public int getGamenotice() {
        return gamenotice;
    }

    public void setGamenotice(int gamenotice) {
        this.gamenotice = gamenotice;
    }

    public Gamedict getGamedict() {
        return gamedict;
    }

    public void setGamedict(Gamedict gamedict) {
        this.gamedict = gamedict;
    }

    /**
     * Nested title and text strings with getters only and no setters, so every field stays null
     * unless something other than these methods writes it.
     */
    public static class Gamedict {

        private String gametitle;
        private String gamepriv;
        private String gametextpriv;
        private String gametext;
        private String gametextment;
        private String gameage;

        public String getGamepriv() {
            return gamepriv;
        }

        public String getGametextpriv() {
            return gametextpriv;
        }

        public String getGametitle() {
            return gametitle;
        }

        public String getGametext() {
            return gametext;
        }

        public String getGametextment() {
            return gametextment;
        }

        public String getGameage() {
            return gameage;
        }
    }
}
