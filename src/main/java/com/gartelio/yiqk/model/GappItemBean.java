package com.gartelio.yiqk.model;

public class GappItemBean {
}
