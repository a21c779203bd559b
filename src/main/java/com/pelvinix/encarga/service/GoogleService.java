package com.pelvinix.encarga.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.pelvinix.encarga.R;
import com.pelvinix.encarga.beans.ConfApp;
import com.pelvinix.encarga.volley.ControllerSingleton;

/**
 * Tracks the messenger's location while he is operative. It is always started with
 * startForegroundService: "StartLocation" requests GPS and network updates and keeps the last
 * location, "StopLocation" stops the service. Each start goes to the foreground first, as
 * startForegroundService requires.
 */
public class GoogleService extends Service {
    private static final int NOTIFICATION_ID_UBICACION = 1;
    private LocationManager locationManager;
    private Location mLocation;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocation = location;
        }

        // Abstract before API 29, so they stay implemented for older devices.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = new NotificationCompat.Builder(this, ControllerSingleton.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_icono_solo_blanco)
                .setContentTitle("Encarga: ubicación activa")
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID_UBICACION, notification);

        String action = intent == null ? null : intent.getAction();
        if ("StartLocation".equals(action)) {
            iniciarUbicacion();
        } else if ("StopLocation".equals(action)) {
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * The interval is ConfApp.indTimeLocMensajero in seconds, or 60 while no ConfApp is set. Without
     * the location permission no updates are requested.
     */
    private void iniciarUbicacion() {
        ConfApp confApp = ControllerSingleton.getConfApp();
        long segundos = confApp != null ? Long.parseLong(confApp.getIndTimeLocMensajero()) : 60;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, segundos * 1000, 0, locationListener);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
