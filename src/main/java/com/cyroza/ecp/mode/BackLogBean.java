/*
 * Plain data holder: an int picUrl and six public String fields, with no behaviour.
 */
package com.cyroza.ecp.mode;

public class BackLogBean {

    public int picUrl;
    public String title;
    public String num;
    public String suppCode;
    public String orderType;
    public String model;
    public String status;

}
