package com.lannebex.vdc;

public final class R {

}
