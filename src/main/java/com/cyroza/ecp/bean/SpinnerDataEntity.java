/*
 * Holds a name and value pair; being Serializable, it can be put into a Bundle or an Intent extra.
 */
package com.cyroza.ecp.bean;

import java.io.Serializable;

public class SpinnerDataEntity implements Serializable {
    public String name;
    public String value;

    public SpinnerDataEntity(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
