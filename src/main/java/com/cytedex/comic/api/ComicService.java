/*
 * Retrofit interface for the comic server. Each method returns an RxJava Observable that makes the
 * HTTP call when subscribed, and Gson turns the JSON body into the model types. Relative paths
 * resolve against the base URL that RestClient sets. search takes a whole relative URL through
 * @Url, so callers can pass query strings they have already built.
 */
package com.cytedex.comic.api;

import com.cytedex.comic.model.Category;
import com.cytedex.comic.model.Comic;
import com.cytedex.comic.model.ComicPage;
import com.cytedex.comic.model.FeaturePage;
import com.cytedex.comic.model.ImageUrl;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The comic server's API, as RestClient.createService() builds it. Pages of comics count from 1.
 */
public interface ComicService {

    /**
     * query is an API path such as comics?q[author_eq]=X (what subjects, categories and the author link
     * carry; MainPresenter.search turns typed text into comics?q[name_cont]=text).
     */
    @GET
    Observable<ComicPage> search(@Url String query, @Query("page") int page);

    /** The feature page by name, e.g. "home" or "anime". */
    @GET("features/{name}")
    Observable<FeaturePage> feature(@Path("name") String name);

    @GET("categories")
    Observable<List<Category>> categories();

    /**
     * The sort order is fixed in the path and the page is appended, e.g. page 3 requests
     * comics?q[s]=updateAt+desc&page=3.
     */
    @GET("comics?q[s]=updateAt+desc")
    Observable<ComicPage> latestComics(@Query("page") int page);

    @GET("comics")
    Observable<ComicPage> allComics(@Query("page") int page);

    /** The comic with its chapters and its mirrors (itself among them). */
    @GET("comics/{comicId}")
    Observable<Comic> comic(@Path("comicId") int comicId);

    /**
     * Retrofit repeats an array query parameter once per element, so {1, 5} becomes ids=1&ids=5.
     */
    @GET("comics/batch")
    Observable<List<Comic>> comicsByIds(@Query("ids") int[] comicIds);

    /** The pages of the chapter with that index of a comic. */
    @GET("comics/{comicId}/chapters/{index}")
    Observable<List<ImageUrl>> chapterPages(@Path("comicId") int comicId, @Path("index") int index);
}
