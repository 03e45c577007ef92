package com.brasaria.gamesdk;

public final class R
{
    private R()
    {
    }
}
