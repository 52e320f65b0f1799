/*
 * Holds a user's email, avatar number, user name and two string flags. The two-argument
 * constructor derives the user name from the email and sets connected and requestFrom to "no". The
 * empty constructor leaves the fields unset for the setters.
 */
package com.midenix.numberschallenge.models;

import com.midenix.numberschallenge.activities.InvitationActivity;

public class User {
    private String email;
    private int avatar;
    private String userName;
    private String connected;
    private String requestFrom;

    public User(String mail, int avatar){
        this.email = mail;
        // This reads the email field assigned on the line above, so that assignment must come
        // first or beforeAt receives null.
        this.userName = InvitationActivity.beforeAt(email);
        this.connected = "no";
        this.requestFrom = "no";
        this.avatar = avatar;
    }

    public User(){}

    public int getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getUserName() {
        return userName;
    }

    public String getConnected() {
        return connected;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setConnected(String connected) {
        this.connected = connected;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }
}
