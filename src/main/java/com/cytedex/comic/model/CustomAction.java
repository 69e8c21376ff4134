/*
 * Public fields that a push message's JSON maps onto; the value of action decides whether url or
 * comic is the one read.
 */
package com.cytedex.comic.model;

/**
 * The JSON payload of a push message: action 1 opens url in a browser, 2 opens url in the app's
 * web view, 3 opens comic's detail screen.
 */
public class CustomAction {

    public int action;
    public String url;
    public Comic comic;
}
