/*
 * Fetches the current weather for a fixed place and writes it into three text views. newInstance
 * stores the place. Every onResume calls refresh, which sends the place as the "location" option.
 * A reply fills the views only when it is non-null and the fragment is still added. An error is
 * only logged, so the views keep whatever they showed before.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Weather;

/**
 * The current weather at the place the menu entry names (its search query), from WsApi.getWeather.
 */
public class WSCurrentWeather extends WSBaseFragment {
    private static final String TAG = WSCurrentWeather.class.getName();

    private String mLocation = "";

    private View mView;

    public static WSCurrentWeather newInstance(String location) {
        WSCurrentWeather fragment = new WSCurrentWeather();
        fragment.mLocation = location != null ? location : "";
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_current_weather, container, false);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void refresh() {
        ArrayMap<String, String> options = new ArrayMap<>();
        // The option is sent even when the location is empty.
        options.put("location", mLocation);
        WsApi.getWeather(getContext(), options, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Weather>() {
            @Override
            public void onSuccess(Weather weather) {
                if (weather != null && isAdded()) {
                    showWeather(weather);
                }
            }

            @Override
            public void onError(Throwable error) {
                Logger.e(TAG, "Weather not read: " + error);
            }
        });
    }

    /**
     * When the reply names no location, the requested query is shown instead. The temperature goes
     * through a string resource that takes it as its single argument.
     */
    private void showWeather(Weather weather) {
        ((TextView) mView.findViewById(R.id.location)).setText(weather.getLocation().isEmpty() ? mLocation : weather.getLocation());
        ((TextView) mView.findViewById(R.id.temperature)).setText(getString(R.string.weather_temperature, weather.getTemperature()));
        ((TextView) mView.findViewById(R.id.description)).setText(weather.getDescription());
    }
}
