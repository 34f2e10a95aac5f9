package com.cyroza.ecp.mode;

import com.google.gson.annotations.Expose;
import com.bradania.library.mvp.model.BaseBean;

import java.util.List;

/**
 * The home-page modules (tiles) and whether each is shown. Read from the bundled module.json or
 * from the user's saved choice under "module_list_2"; the JSON keys are the field names.
 */
public class ModuleBean extends BaseBean {

    /**
     * The field names are the JSON keys. Renaming one breaks reading both module.json and the
     * saved choice.
     */
    @Expose
    private List<ArrayEntity> array;

    public List<ArrayEntity> getArray() {
        return array;
    }

    public void setArray(List<ArrayEntity> array) {
        this.array = array;
    }

    /**
     * One module: its title, the name of its drawable (also the key MainActivity routes taps on)
     * and whether it is shown.
     */
    public static class ArrayEntity extends BaseBean {
        @Expose
        private String name;
        @Expose
        private String picName;
        /**
         * When the key is missing from the JSON, show stays false and the module is hidden.
         */
        @Expose
        private boolean show;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPicName() {
            return picName;
        }

        public void setPicName(String picName) {
            this.picName = picName;
        }

        public boolean isShow() {
            return show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }
    }
}
