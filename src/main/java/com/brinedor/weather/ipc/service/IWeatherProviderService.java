package com.brinedor.weather.ipc.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.brinedor.weather.ipc.data.WeatherConfig;

public interface IWeatherProviderService extends IInterface {

  /**
   * Binder stub that unpacks incoming calls and hands them to the abstract methods; Proxy below
   * does the reverse. Both sides must use the same codes and the same argument order.
   */
  public static abstract class Stub extends Binder implements IWeatherProviderService {

    private static final String DESCRIPTOR = "com.brinedor.weather.ipc.service.IWeatherProviderService";
    /**
     * These codes go over the wire. Changing one breaks clients in other processes that still send
     * the old value.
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
      // Registering under the descriptor lets queryLocalInterface return this object to callers in
      // the same process.
      attachInterface(this, "com.brinedor.weather.ipc.service.IWeatherProviderService");
    }

    /**
     * Returns null for a null binder. A binder from the same process is used directly with no
     * parcelling; any other binder is wrapped in a Proxy.
     */
    public static IWeatherProviderService asInterface(IBinder iBinder) {
      IWeatherProviderService iWeatherProviderService;
      if (iBinder == null) {
        iWeatherProviderService = null;
      } else {
        IInterface iInterface = iBinder.queryLocalInterface(
            "com.brinedor.weather.ipc.service.IWeatherProviderService");
        if (iInterface != null && iInterface instanceof IWeatherProviderService) {
          iWeatherProviderService = (IWeatherProviderService) iInterface;
        } else {
          iWeatherProviderService = new Proxy(iBinder);
        }
      }
      return iWeatherProviderService;
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2)
        throws RemoteException {
      boolean flag;
      switch (i) {
        default:
          flag = super.onTransact(i, parcel, parcel2, i2);
          break;
        // Answers a descriptor query by writing the descriptor string. No interface token is
        // checked on this path.
        case 1598968902:
          parcel2.writeString("com.brinedor.weather.ipc.service.IWeatherProviderService");
          flag = true;
          break;
        case TRANSACTION_join:
          // Rejects a request whose leading token is not this descriptor. Proxy writes that token
          // first, so every read below follows it.
          parcel.enforceInterface("com.brinedor.weather.ipc.service.IWeatherProviderService");
          // Reads must come in the order Proxy writes them: binder, then string, then int.
          join(
              parcel.readStrongBinder(),
              parcel.readString(),
              parcel.readInt()
          );
          parcel2.writeNoException();
          flag = true;
          break;
        case TRANSACTION_leave:
          parcel.enforceInterface("com.brinedor.weather.ipc.service.IWeatherProviderService");
          leave(parcel.readStrongBinder());
          parcel2.writeNoException();
          flag = true;
          break;
        case TRANSACTION_requestData:
          parcel.enforceInterface("com.brinedor.weather.ipc.service.IWeatherProviderService");
          requestData(parcel.readStrongBinder());
          parcel2.writeNoException();
          flag = true;
          break;
        case TRANSACTION_requestCustomTypeData:
          parcel.enforceInterface("com.brinedor.weather.ipc.service.IWeatherProviderService");
          requestCustomTypeData(
              parcel.readStrongBinder(),
              parcel.readString()
          );
          parcel2.writeNoException();
          flag = true;
          break;
        case TRANSACTION_requestWeatherConfig:
          parcel.enforceInterface("com.brinedor.weather.ipc.service.IWeatherProviderService");
          WeatherConfig weatherConfig = requestWeatherConfig();
          parcel2.writeNoException();
          // A leading int of 0 means null and 1 means an object follows.
          // Proxy.requestWeatherConfig reads the same marker.
          if (weatherConfig == null) {
            parcel2.writeInt(0);
          } else {
            parcel2.writeInt(1);
            weatherConfig.writeToParcel(parcel2, 1);
          }
          flag = true;
          break;
        case TRANSACTION_getSupportMiniVersion:
          parcel.enforceInterface("com.brinedor.weather.ipc.service.IWeatherProviderService");
          int i3 = getSupportMiniVersion();
          // The no-exception header is written before the result, so readException on the caller
          // side succeeds first.
          parcel2.writeNoException();
          parcel2.writeInt(i3);
          flag = true;
          break;
        case TRANSACTION_registerWeatherDataListener:
          parcel.enforceInterface("com.brinedor.weather.ipc.service.IWeatherProviderService");
          registerWeatherDataListener(
              parcel.readStrongBinder(),
              IWeatherDataListener.Stub.asInterface(parcel.readStrongBinder())
          );
          parcel2.writeNoException();
          flag = true;
          break;
        case TRANSACTION_unregisterWeatherDataListener:
          parcel.enforceInterface("com.brinedor.weather.ipc.service.IWeatherProviderService");
          unregisterWeatherDataListener(
              parcel.readStrongBinder(),
              IWeatherDataListener.Stub.asInterface(parcel.readStrongBinder())
          );
          parcel2.writeNoException();
          flag = true;
          break;
      }
      return flag;
    }

    private static class Proxy implements IWeatherProviderService {

      private IBinder remote;

      Proxy(IBinder iBinder) {
        remote = iBinder;
      }

      public IBinder asBinder() {
        return remote;
      }

      public String getInterfaceDescriptor() {
        return "com.brinedor.weather.ipc.service.IWeatherProviderService";
      }

      /**
       * Every Proxy call obtains two parcels and recycles both in finally, even when transact
       * throws. Flag 0 makes the call wait for the reply.
       */
      public void join(IBinder iBinder, String s, int i) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
          parcel.writeInterfaceToken("com.brinedor.weather.ipc.service.IWeatherProviderService");
          parcel.writeStrongBinder(iBinder);
          parcel.writeString(s);
          parcel.writeInt(i);
          remote.transact(Stub.TRANSACTION_join, parcel, parcel1, 0);
          // Rethrows any exception the service wrote into the reply before returning.
          parcel1.readException();
        } finally {
          parcel1.recycle();
          parcel.recycle();
        }
      }

      public void leave(IBinder iBinder) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
          parcel.writeInterfaceToken("com.brinedor.weather.ipc.service.IWeatherProviderService");
          parcel.writeStrongBinder(iBinder);
          remote.transact(Stub.TRANSACTION_leave, parcel, parcel1, 0);
          parcel1.readException();
        } finally {
          parcel1.recycle();
          parcel.recycle();
        }
      }

      public void requestData(IBinder iBinder) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
          parcel.writeInterfaceToken("com.brinedor.weather.ipc.service.IWeatherProviderService");
          parcel.writeStrongBinder(iBinder);
          remote.transact(Stub.TRANSACTION_requestData, parcel, parcel1, 0);
          parcel1.readException();
        } finally {
          parcel1.recycle();
          parcel.recycle();
        }
      }

      public void requestCustomTypeData(IBinder iBinder, String s) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
          parcel.writeInterfaceToken("com.brinedor.weather.ipc.service.IWeatherProviderService");
          parcel.writeStrongBinder(iBinder);
          parcel.writeString(s);
          remote.transact(Stub.TRANSACTION_requestCustomTypeData, parcel, parcel1, 0);
          parcel1.readException();
        } finally {
          parcel1.recycle();
          parcel.recycle();
        }
      }

      public WeatherConfig requestWeatherConfig() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
          parcel.writeInterfaceToken("com.brinedor.weather.ipc.service.IWeatherProviderService");
          remote.transact(Stub.TRANSACTION_requestWeatherConfig, parcel, parcel1, 0);
          parcel1.readException();
          WeatherConfig weatherConfig;
          // Mirrors the 0/1 null marker written by onTransact; the object is read only when the
          // marker is non-zero.
          if (parcel1.readInt() != 0) {
            weatherConfig = WeatherConfig.CREATOR.createFromParcel(parcel1);
          } else {
            weatherConfig = null;
          }
          return weatherConfig;
        } finally {
          parcel1.recycle();
          parcel.recycle();
        }
      }

      public int getSupportMiniVersion() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
          parcel.writeInterfaceToken("com.brinedor.weather.ipc.service.IWeatherProviderService");
          remote.transact(Stub.TRANSACTION_getSupportMiniVersion, parcel, parcel1, 0);
          parcel1.readException();
          int i = parcel1.readInt();
          return i;
        } finally {
          parcel1.recycle();
          parcel.recycle();
        }
      }

      public void registerWeatherDataListener(IBinder iBinder, IWeatherDataListener iWeatherDataListener)
          throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
          parcel.writeInterfaceToken("com.brinedor.weather.ipc.service.IWeatherProviderService");
          parcel.writeStrongBinder(iBinder);
          IBinder iBinder1;
          // A null listener is sent as a null binder instead of calling asBinder on null.
          if (iWeatherDataListener != null) {
            iBinder1 = iWeatherDataListener.asBinder();
          } else {
            iBinder1 = null;
          }
          parcel.writeStrongBinder(iBinder1);
          remote.transact(Stub.TRANSACTION_registerWeatherDataListener, parcel, parcel1, 0);
          parcel1.readException();
        } finally {
          parcel1.recycle();
          parcel.recycle();
        }
      }

      public void unregisterWeatherDataListener(IBinder iBinder, IWeatherDataListener iWeatherDataListener)
          throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
          parcel.writeInterfaceToken("com.brinedor.weather.ipc.service.IWeatherProviderService");
          parcel.writeStrongBinder(iBinder);
          IBinder iBinder1;
          if (iWeatherDataListener != null) {
            iBinder1 = iWeatherDataListener.asBinder();
          } else {
            iBinder1 = null;
          }
          parcel.writeStrongBinder(iBinder1);
          remote.transact(Stub.TRANSACTION_unregisterWeatherDataListener, parcel, parcel1, 0);
          parcel1.readException();
        } finally {
          parcel1.recycle();
          parcel.recycle();
        }
      }
    }
  }

  public abstract void join(IBinder iBinder, String s, int i) throws RemoteException;

  public abstract void leave(IBinder iBinder) throws RemoteException;

  public abstract void registerWeatherDataListener(IBinder iBinder, IWeatherDataListener iWeatherDataListener)
      throws RemoteException;

  public abstract void requestCustomTypeData(IBinder iBinder, String s) throws RemoteException;

  public abstract void requestData(IBinder iBinder) throws RemoteException;

  public abstract WeatherConfig requestWeatherConfig() throws RemoteException;

  public abstract void unregisterWeatherDataListener(IBinder iBinder, IWeatherDataListener iWeatherDataListener)
      throws RemoteException;

  public abstract int getSupportMiniVersion() throws RemoteException;
}
