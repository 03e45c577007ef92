package com.sollarix.common.res;

public final class R
{
    private R()
    {

    }
}
