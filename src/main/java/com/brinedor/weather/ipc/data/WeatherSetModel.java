/*
 * Bundles a place's current weather and daily forecast into one Parcelable. Each part is written
 * as a nested Parcelable with writeParcelable and read back in the same order through the CREATOR.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

/**
 * The weather of one place as the main app sends it: the current weather and the daily forecast.
 * Either part may be null.
 */
public class WeatherSetModel implements Parcelable {

  private final WeatherModel weatherModel;
  private final WeatherDailyModel dailyModel;

  public WeatherSetModel(WeatherModel weatherModel, WeatherDailyModel dailyModel) {
    this.weatherModel = weatherModel;
    this.dailyModel = dailyModel;
  }

  protected WeatherSetModel(Parcel in) {
    // Reads in the order writeToParcel writes, current weather first. writeParcelable also records
    // each part's class name, so a null part comes back as null and the given class loader
    // resolves the nested type.
    weatherModel = in.readParcelable(WeatherModel.class.getClassLoader());
    dailyModel = in.readParcelable(WeatherDailyModel.class.getClassLoader());
  }

  public WeatherModel getWeatherModel() {
    return weatherModel;
  }

  public WeatherDailyModel getDailyModel() {
    return dailyModel;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(weatherModel, flags);
    dest.writeParcelable(dailyModel, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<WeatherSetModel> CREATOR = new Creator<WeatherSetModel>() {
    @Override
    public WeatherSetModel createFromParcel(Parcel in) {
      return new WeatherSetModel(in);
    }

    @Override
    public WeatherSetModel[] newArray(int size) {
      return new WeatherSetModel[size];
    }
  };
}
