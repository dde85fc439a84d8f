/*
 * Holds a user's profile as strings: address, icon URL, nickname, telephone and user name.
 */
package com.rentanex.model;

import java.io.Serializable;

public class UserData implements Serializable {
    private String address;
    /**
     * Values are stored as given: nothing checks that iconURL is well formed or that telephone
     * matches any format, and each field is null until set.
     */
    private String iconURL;
    private String nickName;
    private String telephone;
    private String userName;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
