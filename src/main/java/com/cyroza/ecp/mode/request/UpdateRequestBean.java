/*
 * Builds a request whose top level holds a list of entries, each carrying two lists. HEntity items
 * hold one string, and BEntity items hold platform type, version number, device type, version and
 * an app key. Keys here come from @SerializedName, so the JSON names are the annotated strings
 * rather than the Java field names.
 */
package com.cyroza.ecp.mode.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.bradania.library.mvp.model.BaseBean;

import java.util.List;

public class UpdateRequestBean extends BaseBean {

    @Expose
    private List<ReqEntity> req;

    public List<ReqEntity> getReq() {
        return req;
    }

    public void setReq(List<ReqEntity> req) {
        this.req = req;
    }

    public static class ReqEntity extends BaseBean {
        @Expose
        private List<HEntity> h;
        @Expose
        private List<BEntity> b;

        public List<HEntity> getH() {
            return h;
        }

        public void setH(List<HEntity> h) {
            this.h = h;
        }

        public List<BEntity> getB() {
            return b;
        }

        public void setB(List<BEntity> b) {
            this.b = b;
        }

        public static class BEntity extends BaseBean {

            private static final long serialVersionUID = 1L;
            @Expose
            @SerializedName("platformType.s")
            private String platformType = "1";
            /**
             * versionNumber and appKey have no default and stay null until set, and Gson's default
             * settings leave null fields out. The three defaulted fields are written unless a
             * setter replaces them with null.
             */
            @Expose
            @SerializedName("versionNumber.s")
            private String versionNumber;
            @Expose
            @SerializedName("deviceType.s")
            private String deviceType = "android";
            /**
             * version is held as a String defaulting to "1", so it is written as the JSON string
             * "1" whatever its key's suffix.
             */
            @Expose
            @SerializedName("version.i")
            private String version = "1";
            @Expose
            @SerializedName("appKey.s")
            private String appKey;

            public String getPlatformType() {
                return platformType;
            }

            public void setPlatformType(String platformType) {
                this.platformType = platformType;
            }

            public String getVersionNumber() {
                return versionNumber;
            }

            public void setVersionNumber(String versionNumber) {
                this.versionNumber = versionNumber;
            }

            public String getDeviceType() {
                return deviceType;
            }

            public void setDeviceType(String deviceType) {
                this.deviceType = deviceType;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public String getAppKey() {
                return appKey;
            }

            public void setAppKey(String appKey) {
                this.appKey = appKey;
            }
        }

        public static class HEntity extends BaseBean {
            private static final long serialVersionUID = 1L;
            /**
             * HEntity carries only this one string, serialized under the key "u.s".
             */
            @Expose
            @SerializedName("u.s")
            private String u;

            public String getU() {
                return u;
            }

            public void setU(String u) {
                this.u = u;
            }
        }
    }
}
