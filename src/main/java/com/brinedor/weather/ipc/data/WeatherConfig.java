/*
 * Carries one int temperature-unit setting across a Binder call as a Parcelable: writeToParcel
 * writes that int, and the CREATOR rebuilds the object from the parcel through the protected
 * constructor.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The main app's weather settings, handed over by IWeatherProviderService.requestWeatherConfig.
 */
public class WeatherConfig implements Parcelable {

  /**
   * 0 is Celsius, any other value Fahrenheit.
   */
  private final int temperatureUnit;

  public WeatherConfig(int temperatureUnit) {
    this.temperatureUnit = temperatureUnit;
  }

  protected WeatherConfig(Parcel in) {
    // Reads the one int that writeToParcel writes, so any field added to this class must be
    // written and read in the same order.
    temperatureUnit = in.readInt();
  }

  public int getTemperatureUnit() {
    return temperatureUnit;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(temperatureUnit);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<WeatherConfig> CREATOR = new Creator<WeatherConfig>() {
    @Override
    public WeatherConfig createFromParcel(Parcel in) {
      return new WeatherConfig(in);
    }

    @Override
    public WeatherConfig[] newArray(int size) {
      return new WeatherConfig[size];
    }
  };
}
