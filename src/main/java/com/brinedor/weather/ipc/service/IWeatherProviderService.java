/*
 * Defines the Binder IPC contract for a weather provider service and both ends of it. On the
 * service side, Stub decodes each incoming transaction by its code and dispatches it to the
 * abstract methods an implementation supplies. On the client side, Proxy writes the arguments into
 * a Parcel, sends them with transact, then rethrows any reported exception and reads the result.
 * asInterface picks between the two: the local Stub when caller and service share a process,
 * otherwise a Proxy. Both ends must agree on the transaction codes and on the exact order of every
 * write and read.
 */
package com.brinedor.weather.ipc.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.brinedor.weather.ipc.data.WeatherConfig;

public interface IWeatherProviderService extends IInterface {

  public static abstract class Stub extends Binder implements IWeatherProviderService {

    /**
     * Proxy writes this descriptor as the interface token and each Stub case checks it with
     * enforceInterface, so a caller sending a different token is rejected before any argument is
     * read.
     */
    private static final String DESCRIPTOR = "com.brinedor.weather.ipc.service.IWeatherProviderService";
    /**
     * These codes identify each call on the wire and are used by both Proxy and onTransact; they
     * do not follow declaration order (join is 1, getSupportMiniVersion is 6), and changing one
     * breaks callers built against the old value.
     */
    static final int TRANSACTION_getSupportMiniVersion = 6;
    static final int TRANSACTION_join = 1;
    static final int TRANSACTION_leave = 2;
    static final int TRANSACTION_registerWeatherDataListener = 7;
    static final int TRANSACTION_requestCustomTypeData = 4;
    static final int TRANSACTION_requestData = 3;
    static final int TRANSACTION_requestWeatherConfig = 5;
    static final int TRANSACTION_unregisterWeatherDataListener = 8;

    public Stub() {
      // Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
      // return it directly for callers in the same process.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null; a binder whose local interface is this Stub is returned as is with
     * no marshalling; any other binder is wrapped in a new Proxy.
     */
    public static IWeatherProviderService asInterface(IBinder binder) {
      IWeatherProviderService iWeatherProviderService;
      if (binder == null) {
        iWeatherProviderService = null;
      } else {
        IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (iInterface != null && iInterface instanceof IWeatherProviderService) {
          iWeatherProviderService = (IWeatherProviderService) iInterface;
        } else {
          iWeatherProviderService = new Proxy(binder);
        }
      }
      return iWeatherProviderService;
    }

    public IBinder asBinder() {
      return this;
    }

    /**
     * Unknown codes fall through to Binder's default handling, and INTERFACE_TRANSACTION answers
     * with the descriptor; each handled case checks the token, reads the arguments in the order
     * Proxy wrote them, calls the implementation, then writes the no-exception marker before any
     * result and returns true.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      boolean flag;
      switch (code) {
        default:
          flag = super.onTransact(code, data, reply, flags);
          break;
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          flag = true;
          break;
        case TRANSACTION_join:
          data.enforceInterface(DESCRIPTOR);
          // Read order matches Proxy.join: client binder, then package name, then flags; swapping
          // any two would misread the Parcel.
          join(
              data.readStrongBinder(),
              data.readString(),
              data.readInt()
          );
          reply.writeNoException();
          flag = true;
          break;
        case TRANSACTION_leave:
          data.enforceInterface(DESCRIPTOR);
          leave(data.readStrongBinder());
          reply.writeNoException();
          flag = true;
          break;
        case TRANSACTION_requestData:
          data.enforceInterface(DESCRIPTOR);
          requestData(data.readStrongBinder());
          reply.writeNoException();
          flag = true;
          break;
        case TRANSACTION_requestCustomTypeData:
          data.enforceInterface(DESCRIPTOR);
          requestCustomTypeData(
              data.readStrongBinder(),
              data.readString()
          );
          reply.writeNoException();
          flag = true;
          break;
        case TRANSACTION_requestWeatherConfig:
          data.enforceInterface(DESCRIPTOR);
          WeatherConfig weatherConfig = requestWeatherConfig();
          reply.writeNoException();
          // A nullable result is encoded with a presence int: 0 means null, 1 means the
          // WeatherConfig fields follow, which is what Proxy.requestWeatherConfig checks first.
          if (weatherConfig == null) {
            reply.writeInt(0);
          } else {
            reply.writeInt(1);
            weatherConfig.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          flag = true;
          break;
        case TRANSACTION_getSupportMiniVersion:
          data.enforceInterface(DESCRIPTOR);
          int supportMiniVersion = getSupportMiniVersion();
          reply.writeNoException();
          reply.writeInt(supportMiniVersion);
          flag = true;
          break;
        case TRANSACTION_registerWeatherDataListener:
          data.enforceInterface(DESCRIPTOR);
          // Two binders are read in order, the client token and then the listener, and the second
          // is turned into an IWeatherDataListener before the call.
          registerWeatherDataListener(
              data.readStrongBinder(),
              IWeatherDataListener.Stub.asInterface(data.readStrongBinder())
          );
          reply.writeNoException();
          flag = true;
          break;
        case TRANSACTION_unregisterWeatherDataListener:
          data.enforceInterface(DESCRIPTOR);
          unregisterWeatherDataListener(
              data.readStrongBinder(),
              IWeatherDataListener.Stub.asInterface(data.readStrongBinder())
          );
          reply.writeNoException();
          flag = true;
          break;
      }
      return flag;
    }

    /**
     * Each method obtains a data and a reply Parcel, writes the token and its arguments, transacts
     * with flags 0 so the caller blocks until the service replies, and recycles both parcels in
     * finally even when transact or readException throws.
     */
    private static class Proxy implements IWeatherProviderService {

      /**
       * The service's binder that every call transacts on; asBinder returns it, not this Proxy.
       */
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

      public void join(IBinder client, String packageName, int flags) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(client);
          data.writeString(packageName);
          data.writeInt(flags);
          remote.transact(Stub.TRANSACTION_join, data, reply, 0);
          // Rethrows an exception the service wrote into the reply; on success it consumes only
          // the no-exception marker.
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      public void leave(IBinder client) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(client);
          remote.transact(Stub.TRANSACTION_leave, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      public void requestData(IBinder client) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(client);
          remote.transact(Stub.TRANSACTION_requestData, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      public void requestCustomTypeData(IBinder client, String type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(client);
          data.writeString(type);
          remote.transact(Stub.TRANSACTION_requestCustomTypeData, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      public WeatherConfig requestWeatherConfig() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(Stub.TRANSACTION_requestWeatherConfig, data, reply, 0);
          reply.readException();
          WeatherConfig weatherConfig;
          // Mirrors the service side: a nonzero presence int means CREATOR rebuilds the object
          // from the remaining reply bytes, and zero yields null.
          if (reply.readInt() != 0) {
            weatherConfig = WeatherConfig.CREATOR.createFromParcel(reply);
          } else {
            weatherConfig = null;
          }
          return weatherConfig;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      public int getSupportMiniVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(Stub.TRANSACTION_getSupportMiniVersion, data, reply, 0);
          reply.readException();
          // The single int written after the no-exception marker is the whole result.
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      public void registerWeatherDataListener(IBinder client, IWeatherDataListener listener)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(client);
          IBinder listenerBinder;
          // A null listener is sent as a null binder, so the field is always written and the
          // service's two reads stay aligned.
          if (listener != null) {
            listenerBinder = listener.asBinder();
          } else {
            listenerBinder = null;
          }
          data.writeStrongBinder(listenerBinder);
          remote.transact(Stub.TRANSACTION_registerWeatherDataListener, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      public void unregisterWeatherDataListener(IBinder client, IWeatherDataListener listener)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(client);
          IBinder listenerBinder;
          if (listener != null) {
            listenerBinder = listener.asBinder();
          } else {
            listenerBinder = null;
          }
          data.writeStrongBinder(listenerBinder);
          remote.transact(Stub.TRANSACTION_unregisterWeatherDataListener, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  public abstract void join(IBinder client, String packageName, int flags) throws RemoteException;

  public abstract void leave(IBinder client) throws RemoteException;

  public abstract void registerWeatherDataListener(IBinder client, IWeatherDataListener listener)
      throws RemoteException;

  public abstract void requestCustomTypeData(IBinder client, String type) throws RemoteException;

  public abstract void requestData(IBinder client) throws RemoteException;

  /**
   * May return null; the Stub turns null into a presence int of 0 rather than writing an object.
   */
  public abstract WeatherConfig requestWeatherConfig() throws RemoteException;

  public abstract void unregisterWeatherDataListener(IBinder client, IWeatherDataListener listener)
      throws RemoteException;

  public abstract int getSupportMiniVersion() throws RemoteException;
}
