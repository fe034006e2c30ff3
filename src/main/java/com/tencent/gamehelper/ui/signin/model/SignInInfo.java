/*
 * Plain holder for one sign-in entry's state, date and day number; date starts as an empty string,
 * not null.
 */
package com.tencent.gamehelper.ui.signin.model;

public class SignInInfo {

  private int state;
  private String date = "";
  private int day;

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public int getDay() {
    return day;
  }

  public void setDay(int day) {
    this.day = day;
  }
}
