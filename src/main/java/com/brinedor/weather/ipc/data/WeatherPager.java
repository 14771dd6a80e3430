package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page of weather that the main app may send to IWeatherDataListener.onLoadWeatherPager. The
 * widget only logs it, so it carries no fields of its own.
 */
public class WeatherPager implements Parcelable {

  public WeatherPager() {
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<WeatherPager> CREATOR = new Creator<WeatherPager>() {
    @Override
    public WeatherPager createFromParcel(Parcel in) {
      return new WeatherPager();
    }

    @Override
    public WeatherPager[] newArray(int size) {
      return new WeatherPager[size];
    }
  };
}
