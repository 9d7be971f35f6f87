/*
 * Holds a working-doctor schedule result: code, message, ok flag and date. DataBean lists doctors,
 * and each doctor holds WorkingListBean entries with fields such as outpdate, reserveflag,
 * scheduleid and timeinterval. It matches QuWorkingDoctor at the doctor level but differs in the
 * innermost entry.
 */
package com.brivatia.hospital.model;

import java.util.List;

public class WorkingDoctor {

    public String code;
    public DataBean data;
    public String msg;
    public boolean ok;
    public String date;
    @Override
    public String toString() {
        return "WorkingDoctor{" +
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
            // Labels the list as lists= in the output even though the field is named list.
            return "DataBean [lists=" + list + "]";
        }

        public static class ListBean {
            public String clinicfee;
            public String deptcode;
            public String deptname;
            public String doctorname;
            public String doctorno;
            public String doctortitle;
            public String registrationfee;
            public List<WorkingListBean> list;
            @Override
            public String toString() {
                // Prints the label ListBeans, not the class name.
                return "ListBeans [clinicfee=" + clinicfee + ", deptcode=" + deptcode + ", deptname=" + deptname + ", doctorname=" + doctorname + ", doctorno=" + doctorno + ", doctortitle=" + doctortitle
                        + ", registrationfee=" + registrationfee + ", list=" + list + "]";
            }

            /**
             * Every field is a String, including reserveflag, so callers compare text rather than
             * a boolean.
             */
            public static class WorkingListBean {
                public String hospitalid;
                public String outpdate;
                public String outptypename;
                public String reserveflag;
                public String scheduleid;
                public String schedulelist;
                public String specialty;
                public String timeinterval;
                @Override
                public String toString() {
                    // Prints the label ListBean, which is the outer class's name, so log readers
                    // must go by the set of fields to tell the two apart.
                    return "ListBean [hospitalid=" + hospitalid + ", outpdate=" + outpdate + ", outptypename=" + outptypename + ", reserveflag=" + reserveflag + ", scheduleid=" + scheduleid
                            + ", schedulelist=" + schedulelist + ", specialty=" + specialty + ", timeinterval=" + timeinterval + "]";
                }
            }
        }
    }
}
