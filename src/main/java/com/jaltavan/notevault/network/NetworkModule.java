package com.jaltavan.notevault.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltavan.notevault.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the one Retrofit of the app, for the server at R.string.server_url.
 */
public class NetworkModule {
    private static Retrofit retrofit;

    /**
     * The first call needs a context to read the server's address. Callbacks run on the main
     * thread.
     */
    public static synchronized Retrofit getRetrofitInstance(Context context) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }
}
