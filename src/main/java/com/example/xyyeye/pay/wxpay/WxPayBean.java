/*
 * Holds a WeChat payment order. Each field is a String written through its setter and, except for
 * pack, read through its getter; toString prints all seven fields for logging.
 */
package com.example.xyyeye.pay.wxpay;

// The WeChat pay order fields the backend returns.
public class WxPayBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * Named pack because package is a Java keyword. It has a setter but no getter, so toString,
     * which labels it package, is the only code that reads it.
     */
    private String pack;
    private String noncestr;
    private String sign;
    private String timestamp;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A field that was never set prints as null.
     */
    @Override
    public String toString() {
        return "WxPayBean{appid=" + appid + ", partnerid=" + partnerid + ", prepayid=" + prepayid
                + ", package=" + pack + ", noncestr=" + noncestr + ", sign=" + sign
                + ", timestamp=" + timestamp + "}";
    }
}
