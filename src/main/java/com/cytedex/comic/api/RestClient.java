/*
 * Builds a ComicService from the settings as they are at call time. Each createService call reads
 * the server URL and language once, so a service made earlier keeps its old values. It derives a
 * client from the shared CLIENT, adds an interceptor for the language, and gives Retrofit Gson
 * conversion and RxJava adapters.
 */
package com.cytedex.comic.api;

import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.util.AppPreferences;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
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
        // HttpUrl.get throws IllegalArgumentException for a value that is not an http or https
        // URL. Retrofit also requires the base path to end in "/" so that relative paths such as
        // "comics" append after it.
        final HttpUrl baseUrl = HttpUrl.get(AppPreferences.getInstance(ComicApplication.instance).getServerUrl());
        final String language = AppPreferences.getInstance(ComicApplication.instance).getLanguage();
        // Every request names the chosen content language, unless it is "auto".
        OkHttpClient client = CLIENT.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // For example, with language "en", .../comics?page=1 becomes
                // .../comics?page=1&language=en.
                if (!language.equals("auto")) {
                    request = request.newBuilder()
                            .url(request.url().newBuilder().addQueryParameter("language", language).build())
                            .build();
                }
                return chain.proceed(request);
            }
        }).build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ComicService.class);
    }
}
