/*
 * Holds login values (project name, user name, project code, password) and a growing list of
 * strings. Unlike most beans in this package it is not Serializable.
 */
package com.rentanex.model;

import java.util.ArrayList;
import java.util.List;

public class AccountLoginData {
    private String projectName;
    private String userName;
    private String projectCode;
    private String password;

    /**
     * Starts empty and is never null. setData appends rather than replaces, and getDatas returns
     * this live list, so changes made through it alter the object.
     */
    private List<String> datas = new ArrayList<String>();

    public List<String> getDatas() {
        return datas;
    }

    public void setData(String data) {
        datas.add(data);
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
