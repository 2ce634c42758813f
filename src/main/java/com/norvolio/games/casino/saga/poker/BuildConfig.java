package com.norvolio.games.casino.saga.poker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
