/*
 * Holds a report reply made of a list of YbdwReport rows and one YbdwHead, each behind plain
 * getters and setters. Unlike the other beans here, it does not extend BaseBean and sends no
 * request.
 */
package com.cyroza.ecp.mode;

import com.cyroza.baseapp.entity.YbdwHead;
import com.cyroza.baseapp.entity.YbdwReport;
import com.google.gson.annotations.Expose;

import java.util.List;

public class YbdwBean {

    @Expose
    private List<YbdwReport> rptResult;
    @Expose
    private YbdwHead head;

    public List<YbdwReport> getRptResult() {
        return rptResult;
    }

    public void setRptResult(List<YbdwReport> rptResult) {
        this.rptResult = rptResult;
    }

    public YbdwHead getHead() {
        return head;
    }

    public void setHead(YbdwHead head) {
        this.head = head;
    }
}
