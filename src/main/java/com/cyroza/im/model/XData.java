package com.cyroza.im.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Local key/value row; (type, key) identifies it. Types: 0 sync time, 1 pending read report,
 * 2 pending pin, 3 pending shield, 4 pending channel read sequence.
 */
@DatabaseTable(tableName = "x_data")
public class XData extends IdColumn {

    @DatabaseField(columnName = "type")
    private int type;

    @DatabaseField(columnName = "key")
    private String key;

    @DatabaseField(columnName = "value")
    private String value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
