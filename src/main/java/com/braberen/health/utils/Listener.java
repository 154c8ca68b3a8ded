package com.braberen.health.utils;

public class Listener {
    /**
     * One sample of the fetal monitor: heart rate, contraction (toco) and fetal movement (afm)
     * values, the status flags and the self-beat mark.
     */
    public static class TimeData {
        /**
         * A plain mutable holder; every field is 0 until it is set.
         */
        public int heartRate;
        public int tocoWave;
        public int afmWave;
        public int status1;
        public int status2;
        public int status3;
        public int selfBeat;
    }
}
