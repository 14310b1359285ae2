package uts.sdk.modules.tswLuyinUts;

public final class R {
    private R() {}
}
