package com.tencent.qqlive.mediaplayer.logic;

/**
 * TODO
 */
public class StrategyParser {
}
