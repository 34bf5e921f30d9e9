package com.example.athree_BDoCPC;

public final class R {
    private R() {}
}
