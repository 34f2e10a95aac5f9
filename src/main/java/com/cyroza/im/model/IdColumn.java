package com.cyroza.im.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Generated integer primary key shared by the stored models; ormlite picks up the inherited field.
 */
public class IdColumn {

    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
