package com.branotro.MobileCMSLib;

/**
 * Monitor grid layouts. The order is kept: an intent carries a layout by its ordinal.
 */
public enum MonitorScreenLayout {
	Full, TwoByTwo, ThreeByThree, FourByFour
}
