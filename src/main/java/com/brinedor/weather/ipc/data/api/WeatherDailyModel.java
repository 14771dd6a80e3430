/*
 * Carries the daily forecast across Binder as a count followed by one maximum/minimum pair of
 * doubles per day. WeatherDailyInfo is not Parcelable itself, so the outer class flattens and
 * rebuilds it. WeatherModel reuses the Celsius-to-Fahrenheit helper defined here.
 */
package com.brinedor.weather.ipc.data.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily forecast, today first. Temperatures are held in Celsius; the Fahrenheit getters convert.
 */
public class WeatherDailyModel implements Parcelable {

  private final List<WeatherDailyInfo> weathers;

  public WeatherDailyModel(List<WeatherDailyInfo> weathers) {
    this.weathers = weathers;
  }

  protected WeatherDailyModel(Parcel in) {
    // The count written first sizes the list and bounds the loop; each pair is read max then min,
    // matching writeToParcel.
    int size = in.readInt();
    weathers = new ArrayList<WeatherDailyInfo>(size);
    for (int i = 0; i < size; i++) {
      weathers.add(new WeatherDailyInfo(in.readDouble(), in.readDouble()));
    }
  }

  public List<WeatherDailyInfo> getWeathers() {
    return weathers;
  }

  static double toFahrenheit(double celsius) {
    // For example 23.6 °C gives 23.6 * 9 / 5 + 32 = 74.48 °F; the double operand keeps the
    // division from truncating.
    return celsius * 9 / 5 + 32;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The list the receiver gets is always a new ArrayList, whatever list type the sender passed.
    dest.writeInt(weathers.size());
    for (WeatherDailyInfo info : weathers) {
      dest.writeDouble(info.tempMax);
      dest.writeDouble(info.tempMin);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<WeatherDailyModel> CREATOR = new Creator<WeatherDailyModel>() {
    @Override
    public WeatherDailyModel createFromParcel(Parcel in) {
      return new WeatherDailyModel(in);
    }

    @Override
    public WeatherDailyModel[] newArray(int size) {
      return new WeatherDailyModel[size];
    }
  };

  /**
   * One day's highest and lowest temperature.
   */
  public static class WeatherDailyInfo {

    private final double tempMax;
    private final double tempMin;

    public WeatherDailyInfo(double tempMax, double tempMin) {
      this.tempMax = tempMax;
      this.tempMin = tempMin;
    }

    public double getTempMax() {
      return tempMax;
    }

    public double getTempMin() {
      return tempMin;
    }

    public double getTempMaxFah() {
      return toFahrenheit(tempMax);
    }

    public double getTempMinFah() {
      return toFahrenheit(tempMin);
    }
  }
}
