/*
 * Carries one city's name, description, icon number and current temperature across Binder as a
 * Parcelable. The four fields are written in a fixed order that the parcel constructor reads back,
 * and the Fahrenheit getter borrows WeatherDailyModel's conversion so that both models convert the
 * same way.
 */
package com.brinedor.weather.ipc.data.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The current weather of a city. Temperatures are held in Celsius; the Fahrenheit getter converts.
 */
public class WeatherModel implements Parcelable {

  private final String city;
  private final String weatherDesc;
  /**
   * 0 to 19, as WidgetProvider.getLayoutForIcon maps them.
   */
  private final int weatherIconID;
  private final double currentTemp;

  public WeatherModel(String city, String weatherDesc, int weatherIconID, double currentTemp) {
    this.city = city;
    this.weatherDesc = weatherDesc;
    this.weatherIconID = weatherIconID;
    this.currentTemp = currentTemp;
  }

  protected WeatherModel(Parcel in) {
    // Fields come back in exactly the order writeToParcel writes them: two strings, an int, then a
    // double; swapping any pair would misread the rest.
    city = in.readString();
    weatherDesc = in.readString();
    weatherIconID = in.readInt();
    currentTemp = in.readDouble();
  }

  public String getCity() {
    return city;
  }

  public String getWeatherDesc() {
    return weatherDesc;
  }

  public int getWeatherIconID() {
    return weatherIconID;
  }

  public double getCurrentTemp() {
    return currentTemp;
  }

  public double getCurrentTempFah() {
    // For the sample 21.9 °C this gives 21.9 * 9 / 5 + 32 = 71.42 °F.
    return WeatherDailyModel.toFahrenheit(currentTemp);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(city);
    dest.writeString(weatherDesc);
    dest.writeInt(weatherIconID);
    dest.writeDouble(currentTemp);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<WeatherModel> CREATOR = new Creator<WeatherModel>() {
    @Override
    public WeatherModel createFromParcel(Parcel in) {
      return new WeatherModel(in);
    }

    @Override
    public WeatherModel[] newArray(int size) {
      return new WeatherModel[size];
    }
  };
}
