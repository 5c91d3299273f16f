package com.gartelio.yiqk.model;

public class UserDept2Bean {
}
