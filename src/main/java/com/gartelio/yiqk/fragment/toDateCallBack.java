/*
 * Lets a holder pass a new period string that triggers a reload.
 */
package com.gartelio.yiqk.fragment;

interface toDateCallBack{
  public void setDate(String date);
}
