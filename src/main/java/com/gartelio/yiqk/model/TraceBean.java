package com.gartelio.yiqk.model;

public class TraceBean {
}
