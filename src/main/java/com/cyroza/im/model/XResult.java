/*
 * Serializable holder pairing an int state with a long value. The fields are public and also
 * exposed by accessors, and the no-argument constructor leaves both at 0.
 */
package com.cyroza.im.model;

import java.io.Serializable;

public class XResult implements Serializable {
    public int state;
    public long val;

    public XResult() {
    }

    public XResult(int state, long val) {
        this.state = state;
        this.val = val;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getVal() {
        return val;
    }

    public void setVal(long val) {
        this.val = val;
    }
}
