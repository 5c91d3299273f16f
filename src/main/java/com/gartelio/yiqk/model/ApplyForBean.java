package com.gartelio.yiqk.model;

public class ApplyForBean {
}
