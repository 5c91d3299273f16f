package com.gartelio.yiqk.model;

public class FavorBean2 {
}
