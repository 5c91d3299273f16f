/*
 * Declares a single callback, setDate, that takes a time string.
 */
package com.gartelio.yiqk.content;

interface onDateCallBack {
        public void setDate(String time);
    }
