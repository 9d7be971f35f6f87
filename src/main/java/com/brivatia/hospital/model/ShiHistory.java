/*
 * Holds a history result: code, message, ok flag and a DataBean whose list has one ListBean per
 * entry. Each entry carries department, doctor, hospital, order ids, amount and start date as
 * strings. Nothing is validated, and toString nests the output of the children.
 */
package com.brivatia.hospital.model;

import java.util.List;

public class ShiHistory{
    public String code;
    public DataBean data;
    public String msg;
    public boolean ok;

    @Override
    public String toString() {
        // Uses square brackets at the top level and in DataBean but braces in ListBean, so log
        // lines mix both styles.
        return "ShiHistory [code=" + code + ", data=" + data + ", msg=" + msg
                + ", ok=" + ok + "]";
    }

    public static class DataBean {
        public List<ListBean> list;
        @Override
        public String toString() {
            return "DataBean [list=" + list + "]";
        }

        public static class ListBean {
            public String deptCode;
            public String deptName;
            public String doctorName;
            public String doctorNo;
            public String doctorTitle;
            /**
             * Three separate order ids are kept side by side (hisOrderId, myOrderId and
             * payOrderId), and none is derived from another here.
             */
            public String hisOrderId;
            public String hospitalId;
            public String hospitalName;
            public String memo;
            public String registerType;
            /**
             * moneyAll is text, so totals need parsing before any sum.
             */
            public String moneyAll;
            public String myOrderId;
            public String payOrderId;
            /**
             * startDate is also text, with no format enforced here.
             */
            public String startDate;

            @Override
            public String toString() {
                return "ListBean{" +
                        "deptCode='" + deptCode + '\'' +
                        ", deptName='" + deptName + '\'' +
                        ", doctorName='" + doctorName + '\'' +
                        ", doctorNo='" + doctorNo + '\'' +
                        ", doctorTitle='" + doctorTitle + '\'' +
                        ", hisOrderId='" + hisOrderId + '\'' +
                        ", hospitalId='" + hospitalId + '\'' +
                        ", hospitalName='" + hospitalName + '\'' +
                        ", memo='" + memo + '\'' +
                        ", registerType='" + registerType + '\'' +
                        ", moneyAll='" + moneyAll + '\'' +
                        ", myOrderId='" + myOrderId + '\'' +
                        ", payOrderId='" + payOrderId + '\'' +
                        ", startDate='" + startDate + '\'' +
                        '}';
            }
        }
    }

}
