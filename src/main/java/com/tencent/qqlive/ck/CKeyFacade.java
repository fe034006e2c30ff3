package com.tencent.qqlive.ck;

/**
 * TODO
 */
public class CKeyFacade {
}
