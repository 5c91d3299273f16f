package com.gartelio.yiqk.model;

public class UnitBean {
}
