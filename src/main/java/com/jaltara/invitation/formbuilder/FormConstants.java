/*
 * Groups string key constants in two nested classes: Duration holds keys for activity type, tag,
 * time spent, start and end times and duration, and INTENTDATA holds keys for pause time and
 * orientation.
 */
package com.jaltara.invitation.formbuilder;

public class FormConstants {

    public class Duration{
        public  static final String ACTIVITY_TYPE = "activity_type";
        public  static final String TAG = "tag";
        public  static final String DURATION_SPENT = "duration_spent";
        public  static final String START_TIME = "start_time";
        public  static final String END_TIME = "end_time";
        public  static final String DURATION = "duration";

    }
    public class INTENTDATA{

        public static final String PAUSE_TIME = "pause_time";
        public static final String ORIENTATION = "orientation";
    }
}
