/*
 * Integer codes in two nested groups: TransType for group and friend transitions, CDataType for
 * custom data kinds.
 */
package com.cyroza.im.constants;

public class SystemType {

    public static class TransType {
        /**
         * Values run from 1 to 10 but are declared out of numeric order, with 3 before 2.
         */
        public static final int JoinGroupChk = 1;
        public static final int JoinGroupChkResult = 3;
        public static final int UpdateGroupInfo = 2;
        public static final int LeaveGroup = 4;
        public static final int KickGroup = 5;
        public static final int ChkFriend = 6;
        public static final int ChkFriendResult = 7;
        public static final int DelFriend = 8;
        public static final int DelGroup = 9;
        public static final int CreateGroup = 10;
    }


    public static class CDataType {
        public static final int GrpTimeType = 0;   // 刷新grptime
        public static final int UserData = 1;      // 用户自定义

        /**
         * Command name string, kept apart from the integer GrpTimeType above.
         */
        public static final String GetGrpTime = "getgrptime";  // cmdname
    }

}
