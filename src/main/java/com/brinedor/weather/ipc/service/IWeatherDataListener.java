/*
 * Defines the callback that the main app uses to push weather data, configuration changes and
 * errors to a client across processes, as a Binder interface. The Stub receives transactions in
 * onTransact, checks the interface token, unpacks the arguments and calls the matching abstract
 * method. The Proxy does the reverse: it writes the token and arguments into a parcel and sends it
 * through the remote binder. asInterface chooses between the local object and a Proxy, and the
 * nullable helpers give both sides one shared format for object arguments.
 */
package com.brinedor.weather.ipc.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherPager;
import com.brinedor.weather.ipc.data.WeatherSetModel;

/**
 * The client's callback, registered with IWeatherProviderService.registerWeatherDataListener. The
 * main app calls it with the data and the events that the client asked for.
 */
public interface IWeatherDataListener extends IInterface {

  public static abstract class Stub extends Binder implements IWeatherDataListener {

    /**
     * Both sides write and check this string as the interface token, so it must be the same on
     * caller and callee; enforceInterface rejects a parcel whose token differs.
     */
    private static final String DESCRIPTOR = "com.brinedor.weather.ipc.service.IWeatherDataListener";
    /**
     * These codes go over the wire, like those of IWeatherProviderService.
     */
    static final int TRANSACTION_onLoadedData = 1;
    static final int TRANSACTION_onWeatherConfigSettingChanged = 2;
    static final int TRANSACTION_onLoadWeatherPager = 3;
    static final int TRANSACTION_onLoadWeatherData = 4;
    static final int TRANSACTION_onRequestError = 5;

    public Stub() {
      // attachInterface lets queryLocalInterface find this object by the descriptor, which is how
      // asInterface returns it directly within its own process.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, the listener itself for one from this process, and a Proxy
     * for any other.
     */
    public static IWeatherDataListener asInterface(IBinder binder) {
      if (binder == null) {
        return null;
      }
      IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (iInterface != null && iInterface instanceof IWeatherDataListener) {
        return (IWeatherDataListener) iInterface;
      }
      return new Proxy(binder);
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          // INTERFACE_TRANSACTION asks which interface the binder implements; it is answered with
          // the descriptor and no exception header.
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_onLoadedData:
          data.enforceInterface(DESCRIPTOR);
          onLoadedData(data.readInt(), data.readString());
          break;
        case TRANSACTION_onWeatherConfigSettingChanged:
          data.enforceInterface(DESCRIPTOR);
          // The object, then the code, in the order Proxy writes them.
          WeatherConfig config = readNullable(data, WeatherConfig.CREATOR);
          onWeatherConfigSettingChanged(config, data.readInt());
          break;
        case TRANSACTION_onLoadWeatherPager:
          data.enforceInterface(DESCRIPTOR);
          onLoadWeatherPager(readNullable(data, WeatherPager.CREATOR));
          break;
        case TRANSACTION_onLoadWeatherData:
          data.enforceInterface(DESCRIPTOR);
          onLoadWeatherData(readNullable(data, WeatherSetModel.CREATOR));
          break;
        case TRANSACTION_onRequestError:
          data.enforceInterface(DESCRIPTOR);
          onRequestError(data.readInt());
          break;
        default:
          // Unknown codes go to Binder's own handling, which returns false for codes it does not
          // know.
          return super.onTransact(code, data, reply, flags);
      }
      // Each handled call ends with an empty exception header, which the Proxy's readException
      // reads before returning.
      reply.writeNoException();
      return true;
    }

    /**
     * A leading int of 0 means null and 1 means an object follows, as in IWeatherProviderService.
     */
    static <T> T readNullable(Parcel parcel, Parcelable.Creator<T> creator) {
      // For example, 1 followed by WeatherConfig's int 0 reads back as a Celsius config, while a
      // lone 0 gives null without calling the creator.
      return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }

    static void writeNullable(Parcel parcel, Parcelable parcelable) {
      if (parcelable == null) {
        parcel.writeInt(0);
      } else {
        parcel.writeInt(1);
        // The object writes its fields straight into the parcel, with no class name, so the
        // reading side must already know which CREATOR to use, as each onTransact case does.
        parcelable.writeToParcel(parcel, 0);
      }
    }

    private static class Proxy implements IWeatherDataListener {

      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      public IBinder asBinder() {
        return remote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      /**
       * Sends one call and waits for the reply; both parcels are recycled even when transact
       * throws.
       */
      private void call(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
          // Flags 0 makes this a two-way call, so transact blocks until the Stub has run the
          // method and filled the reply.
          remote.transact(code, parcel, reply, 0);
          // Rethrows any exception the remote side wrote into the reply; otherwise it consumes the
          // empty header that onTransact writes.
          reply.readException();
        } finally {
          reply.recycle();
          parcel.recycle();
        }
      }

      private Parcel request() {
        Parcel parcel = Parcel.obtain();
        // Every request starts with the interface token that enforceInterface checks on the
        // receiving side.
        parcel.writeInterfaceToken(DESCRIPTOR);
        return parcel;
      }

      public void onLoadedData(int code, String msg) throws RemoteException {
        Parcel parcel = request();
        parcel.writeInt(code);
        parcel.writeString(msg);
        call(TRANSACTION_onLoadedData, parcel);
      }

      public void onWeatherConfigSettingChanged(WeatherConfig config, int code)
          throws RemoteException {
        Parcel parcel = request();
        writeNullable(parcel, config);
        parcel.writeInt(code);
        call(TRANSACTION_onWeatherConfigSettingChanged, parcel);
      }

      public void onLoadWeatherPager(WeatherPager pager) throws RemoteException {
        Parcel parcel = request();
        writeNullable(parcel, pager);
        call(TRANSACTION_onLoadWeatherPager, parcel);
      }

      public void onLoadWeatherData(WeatherSetModel weatherSet) throws RemoteException {
        Parcel parcel = request();
        writeNullable(parcel, weatherSet);
        call(TRANSACTION_onLoadWeatherData, parcel);
      }

      public void onRequestError(int code) throws RemoteException {
        Parcel parcel = request();
        parcel.writeInt(code);
        call(TRANSACTION_onRequestError, parcel);
      }
    }
  }

  public abstract void onLoadedData(int code, String msg) throws RemoteException;

  public abstract void onWeatherConfigSettingChanged(WeatherConfig config, int code)
      throws RemoteException;

  public abstract void onLoadWeatherPager(WeatherPager pager) throws RemoteException;

  public abstract void onLoadWeatherData(WeatherSetModel weatherSet) throws RemoteException;

  public abstract void onRequestError(int code) throws RemoteException;
}
