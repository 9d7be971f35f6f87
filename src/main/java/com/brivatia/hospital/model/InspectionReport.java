/*
 * Plain holder for an inspection report result: a code, message and ok flag around a DataBean that
 * pairs one ReportInfoBean with a list of ReportListBean entries. No field is checked or filled
 * here. Each toString nests the toString of its children, so logging the top object prints the
 * whole tree.
 */
package com.brivatia.hospital.model;

import java.util.List;

public class InspectionReport {

    @Override
    public String toString() {
        return "InspectionReport{" +
                "code='" + code + '\'' +
                ", data=" + data +
                ", msg='" + msg + '\'' +
                ", ok=" + ok +
                '}';
    }
    public String code;
    public DataBean data;
    public String msg;
    public boolean ok;

    /**
     * Groups the patient header with the report rows; either field stays null if never assigned.
     */
    public static class DataBean {
        @Override
        public String toString() {
            // ReportList prints through List.toString, which calls each ReportListBean.toString in
            // turn.
            return "DataBean{" +
                    "ReportInfo=" + ReportInfo +
                    ", ReportList=" + ReportList +
                    '}';
        }
        public ReportInfoBean ReportInfo;
        public List<ReportListBean> ReportList;

        /**
         * Patient header fields, all strings except AdmDr.
         */
        public static class ReportInfoBean {
            @Override
            public String toString() {
                return "ReportInfoBean{" +
                        "Address='" + Address + '\'' +
                        ", AppLoc='" + AppLoc + '\'' +
                        ", PatAge='" + PatAge + '\'' +
                        ", PatType='" + PatType + '\'' +
                        ", PatSex='" + PatSex + '\'' +
                        ", AdmDr=" + AdmDr +
                        ", IpNo='" + IpNo + '\'' +
                        ", RegNo='" + RegNo + '\'' +
                        ", PatName='" + PatName + '\'' +
                        '}';
            }
            public String Address;
            public String AppLoc;
            public String PatAge;
            public String PatType;
            public String PatSex;
            /**
             * AdmDr is the only int here, so it defaults to 0 and toString prints it without
             * quotes, unlike the other fields.
             */
            public int AdmDr;
            public String IpNo;
            public String RegNo;
            public String PatName;
        }

        /**
         * One report row in which every field is a String, so dates and times stay in whatever
         * text form was stored in them.
         */
        public static class ReportListBean {
            @Override
            public String toString() {
                // An unset field prints as 'null' inside quotes, the same as a field holding the
                // text null.
                return "ReportListBean{" +
                        "OrderTime='" + OrderTime + '\'' +
                        ", VerifyDoc='" + VerifyDoc + '\'' +
                        ", AppDoc='" + AppDoc + '\'' +
                        ", OrderDate='" + OrderDate + '\'' +
                        ", StudyNo='" + StudyNo + '\'' +
                        ", EyeSee='" + EyeSee + '\'' +
                        ", RegDate='" + RegDate + '\'' +
                        ", RegTime='" + RegTime + '\'' +
                        ", RptDate='" + RptDate + '\'' +
                        ", Diagnose='" + Diagnose + '\'' +
                        ", RptTime='" + RptTime + '\'' +
                        ", OrderDr='" + OrderDr + '\'' +
                        ", ExamDesc='" + ExamDesc + '\'' +
                        ", OrderName='" + OrderName + '\'' +
                        ", PayType='" + PayType + '\'' +
                        ", RegDoc='" + RegDoc + '\'' +
                        '}';
            }
            public String OrderTime;
            public String VerifyDoc;
            public String AppDoc;
            public String OrderDate;
            public String StudyNo;
            public String EyeSee;
            public String RegDate;
            public String RegTime;
            public String RptDate;
            public String Diagnose;
            public String RptTime;
            public String OrderDr;
            public String ExamDesc;
            public String OrderName;
            public String PayType;
            public String RegDoc;
        }
    }
}
