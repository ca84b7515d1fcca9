package com.ralvatra.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from Google Play services on the device: binds its
 * advertising-id service and asks it over the binder. Blocks, so it must not run on the main
 * thread (AGCacheManager calls it on its own thread).
 */
public class AGAdvertisingIdClient {
	private static final String GMS_PACKAGE = "com.google.android.gms";
	private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	public static class Info {
		private final String id;
		private final boolean limitAdTrackingEnabled;

		public Info(String id, boolean limitAdTrackingEnabled) {
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}

	/** Throws IOException when the device has no Google Play services or it does not answer. */
	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		try {
			context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IOException("Google Play services is not available on this device");
		}
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				binders.offer(service);
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent(SERVICE_ACTION).setPackage(GMS_PACKAGE);
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("Google Play services' advertising id service is not available");
		}
		try {
			IBinder binder = binders.poll(10, TimeUnit.SECONDS);
			if (binder == null) {
				throw new IOException("Google Play services did not answer");
			}
			Parcel idReply = ask(binder, 1);
			Parcel limitReply = ask(binder, 2);
			try {
				return new Info(idReply.readString(), limitReply.readInt() != 0);
			} finally {
				idReply.recycle();
				limitReply.recycle();
			}
		} catch (InterruptedException e) {
			throw new IOException("Interrupted while waiting for Google Play services");
		} catch (RemoteException e) {
			throw new IOException("Google Play services failed: " + e.getMessage());
		} finally {
			context.unbindService(connection);
		}
	}

	/** Transaction 1 answers the id; 2 (argument true) whether the user limits ad tracking. */
	private static Parcel ask(IBinder binder, int code) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (code == 2) {
				data.writeInt(1);
			}
			binder.transact(code, data, reply, 0);
			reply.readException();
			return reply;
		} finally {
			data.recycle();
		}
	}
}
