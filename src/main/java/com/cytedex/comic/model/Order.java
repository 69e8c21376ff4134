/*
 * Maps only purchaseState out of a purchase's JSON.
 */
package com.cytedex.comic.model;

/**
 * A Play purchase as its original JSON reads; purchaseState 0 is purchased.
 */
public class Order {

    public int purchaseState;
}
