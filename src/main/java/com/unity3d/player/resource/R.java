package com.unity3d.player.resource;

public final class R
{
    private R()
    {
    }
}
