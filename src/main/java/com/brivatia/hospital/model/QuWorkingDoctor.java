/*
 * Holds a working-doctor result: code, message, ok flag and a date. DataBean lists doctors as
 * ListBean entries, and each doctor carries its own list of WorkingListBean entries holding
 * parttime, parttimeId and scheduleId strings. toString walks the whole tree for logging.
 */
package com.brivatia.hospital.model;

import java.util.List;

public class QuWorkingDoctor {

    public String code;
    public DataBean data;
    public String msg;
    public boolean ok;

    /**
     * The date sits beside data at the top level and is printed last by toString.
     */
    public String date;

    @Override
    public String toString() {
        return "QuWorkingDoctor{" +
                "code='" + code + '\'' +
                ", data=" + data +
                ", msg='" + msg + '\'' +
                ", ok=" + ok +
                ", date='" + date + '\'' +

                '}';
    }

    public static class DataBean {

        public List<ListBean> list;

        @Override
        public String toString() {
            return "DataBean{" +
                    "list=" + list +
                    '}';
        }

        /**
         * One doctor row; the fees are kept as Strings, so any arithmetic on them must parse them
         * first.
         */
        public static class ListBean {
            public String clinicfee;
            public String deptcode;
            public String deptname;
            public String doctorname;
            public String doctorno;
            public String doctortitle;
            public String registrationfee;

            /**
             * This nested list has the same name as DataBean.list, and a null here prints as
             * list=null.
             */
            public  List<WorkingListBean> list;

            @Override
            public String toString() {
                return "ListBean{" +
                        "clinicfee='" + clinicfee + '\'' +
                        ", deptcode='" + deptcode + '\'' +
                        ", deptname='" + deptname + '\'' +
                        ", doctorname='" + doctorname + '\'' +
                        ", doctorno='" + doctorno + '\'' +
                        ", doctortitle='" + doctortitle + '\'' +
                        ", registrationfee='" + registrationfee + '\'' +
                        ", list=" + list +
                        '}';
            }

            /**
             * Innermost entry: three strings with only a toString.
             */
            public static class WorkingListBean {

                public String parttime;
                public String parttimeId;
                public String scheduleId;

                @Override
                public String toString() {
                    // Quotes each value, so a null shows as 'null'.
                    return "WorkingListBean{" +
                            "parttime='" + parttime + '\'' +
                            ", parttimeId='" + parttimeId + '\'' +
                            ", scheduleId='" + scheduleId + '\'' +
                            '}';
                }
            }
        }
    }
}
