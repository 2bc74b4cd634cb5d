/*
 * Mutable bean for one user's record, with string fields for names, ids and notice text and int
 * fields for flags. Each field is reached by a getter and setter whose names keep the field's
 * underscores. Nothing is derived or validated; every accessor reads or writes exactly one field.
 */
package com.milero.sdk.bean;

public class UserInfo {

    /**
     * The string fields default to null until their setter is called.
     */
    private String notice_no_popup;
    private String notice_popup;
    /**
     * Kept as a String, not a number, so any parsing into a time value is left to whoever reads
     * it.
     */
    private String remaining_time;
    private String user_name;
    private String user_id;
    private String session_id;
    private String user_phone;
    /**
     * The int flags default to 0 before any setter runs, so an unset flag cannot be told apart
     * from a stored 0.
     */
    private int is_bindphone;
    private int is_idauth;
    private int id_auth;
    private int is_adult;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getNotice_popup() {
        return notice_popup;
    }

    public void setNotice_popup(String notice_popup) {
        this.notice_popup = notice_popup;
    }

    public String getNotice_no_popup() {
        return notice_no_popup;
    }

    public void setNotice_no_popup(String notice_no_popup) {
        this.notice_no_popup = notice_no_popup;
    }

    public String getRemaining_time() {
        return remaining_time;
    }

    public void setRemaining_time(String remaining_time) {
        this.remaining_time = remaining_time;
    }

    public int getIs_bindphone() {
        return is_bindphone;
    }

    public void setIs_bindphone(int is_bindphone) {
        this.is_bindphone = is_bindphone;
    }

    public int getIs_idauth() {
        return is_idauth;
    }

    public void setIs_idauth(int is_idauth) {
        this.is_idauth = is_idauth;
    }

    public int getId_auth() {
        return id_auth;
    }

    public void setId_auth(int id_auth) {
        this.id_auth = id_auth;
    }

    public int getIs_adult() {
        return is_adult;
    }

    public void setIs_adult(int is_adult) {
        this.is_adult = is_adult;
    }

}
