package com.yp.mutilbase;

public final class R {
    private R() {
    }
}
