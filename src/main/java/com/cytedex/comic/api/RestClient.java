package com.cytedex.comic.api;

import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.util.AppPreferences;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client of the comic server, at the base URL of the settings (AppPreferences.getServerUrl()).
 */
public class RestClient {

    /** The app's one HTTP client (its connections and threads); others derive theirs from it. */
    public static final OkHttpClient CLIENT = new OkHttpClient();

    public ComicService createService() {
        final HttpUrl baseUrl = HttpUrl.get(AppPreferences.getInstance(ComicApplication.instance).getServerUrl());
        OkHttpClient client = CLIENT;
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ComicService.class);
    }
}
