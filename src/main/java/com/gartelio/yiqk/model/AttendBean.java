package com.gartelio.yiqk.model;

public class AttendBean {
}
