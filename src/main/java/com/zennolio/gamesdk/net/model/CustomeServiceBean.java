/*
 * Carries customer-service contact values twice: once as top-level fields with getters and
 * setters, and once inside a nested data object with read-only getters. The two copies are
 * separate fields, so setting a top-level value leaves the nested one unchanged. Each value must
 * be read from the level that was actually filled.
 */
package com.zennolio.gamesdk.net.model;

public class CustomeServiceBean extends BaseData {

    private DataBean data;
    private String pyq;
    private String kfq;
    private String kft;
    private String pyq_key;
    private String contactURL;
    private String sessionid;
    private String kfq_url;
    private String pyq_url;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getKfq() {
        return kfq;
    }

    public void setKfq(String kfq) {
        this.kfq = kfq;
    }

    public String getKft() {
        return kft;
    }

    public void setKft(String kft) {
        this.kft = kft;
    }

    public String getContactURL() {
        return contactURL;
    }

    public void setContactURL(String contactURL) {
        this.contactURL = contactURL;
    }

    public String getPyq() {
        return pyq;
    }

    public void setPyq(String pyq) {
        this.pyq = pyq;
    }

    public String getPyq_key() {
        return pyq_key;
    }

    public void setPyq_key(String pyq_key) {
        this.pyq_key = pyq_key;
    }

    public String getKfq_url() {
        return kfq_url;
    }

    public void setKfq_url(String kfq_url) {
        this.kfq_url = kfq_url;
    }

    public String getPyq_url() {
        return pyq_url;
    }

    public void setPyq_url(String pyq_url) {
        this.pyq_url = pyq_url;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    /**
     * Read-only copy of the contact fields plus gamePlayer; the getters for kfq, kft and
     * contactURL carry a 2 suffix, distinct from the outer getKfq, getKft and getContactURL, and
     * pyq has no getter at this level.
     */
    public static class DataBean {

        private String kfq;
        private String kft;
        private String pyq;
        private String pyq_key;
        private String contactURL;
        private String kfq_url;
        private String pyq_url;

        public String getGamePlayer() {
            return gamePlayer;
        }
        /**
         * Declared after its getter; field order in the class has no effect on what the getter
         * returns.
         */
        private String gamePlayer;

        public String getKfq2() {
            return kfq;
        }

        public String getKft2() {
            return kft;
        }

        public String getContactURL2() {
            return contactURL;
        }

        public String getPyqKey() {
            return pyq_key;
        }

        public String getKfqUrl() {
            return kfq_url;
        }

        public String getPyqUrl() {
            return pyq_url;
        }
    }
}
