/*
 * Holds one gift entry: identifying strings, dates, text, image, a had count and a remaining
 * share. Getters return fields unchanged; game_id and code_type have no getter and appear only in
 * toString.
 */
package com.zennolio.gamesdk.net.model;

public class GiftDatas {
    private String hd;
    private String game_id;
    private String name;
    /**
     * Kept as a String, so getNum returns the text as given, and any arithmetic needs parsing
     * first.
     */
    private String num;
    private String s_date;
    private String e_date;
    private String content;
    private String usage;
    private String img;
    private String code_type;
    private int had;
    private String code;
    /**
     * Stored as a double with no range enforced here.
     */
    private double remain_per;

    public double getRemainPer() {
        return remain_per;
    }

    public String getHd() {
        return hd;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getSDate() {
        return s_date;
    }

    public String getEDate() {
        return e_date;
    }

    public String getContent() {
        return content;
    }

    public String getUsage() {
        return usage;
    }

    public String getImg() {
        return img;
    }

    public int getHad() {
        return had;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of every field except remain_per; null fields print as the word
        // null.
        return "GiftDatas [hd=" + hd +
                ", game_id=" + game_id + ", " +
                "name=" + name + "," +
                " num=" + num + ", " +
                "s_date=" + s_date + ", " +
                "e_date=" + e_date +
                ", content=" + content + ", " +
                "usage=" + usage +
                ", img=" + img + ", " +
                "code_type=" + code_type + ", " +
                "had=" + had +
                ", code=" + code +"]";
    }

}
