/*
 * Orders DefnInfo entries by where their definition name sits in a fixed list, from "audio" up to
 * "uhd", so sorting runs from lowest to highest definition.
 */
package com.tencent.qqlive.mediaplayer.utils;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DefinitionComparator implements Comparator {
	/**
	 * A name's index in this list is its rank.
	 */
	private static final List<String> definitionOrder = Arrays.asList("audio", "mp4", "msd", "sd",
			"hd", "shd", "fhd", "uhd");

	@Override
	public int compare(Object infoOne, Object infoTwo) {
		return compareDefinition((TVK_NetVideoInfo.DefnInfo) infoOne, (TVK_NetVideoInfo.DefnInfo) infoTwo);
	}

	public int compareDefinition(TVK_NetVideoInfo.DefnInfo infoOne, TVK_NetVideoInfo.DefnInfo infoTwo) {
		// Starts at 1, so if reading either definition throws (for example a null info), the first
		// argument counts as greater.
		int result = 1;
		try {
			String definitionOne = infoOne.getmDefn();
			String definitionTwo = infoTwo.getmDefn();
			// Unknown names give -1 and rank below "audio". Example: "hd" (4) vs "sd" (3) gives 1;
			// "xyz" vs "audio" gives -1 - 0 = -1.
			int definitionOneValue = definitionOrder.indexOf(definitionOne);
			int definitionTwoValue = definitionOrder.indexOf(definitionTwo);
			result = definitionOneValue - definitionTwoValue;
		} catch (Exception e) {
			Logger.log("DefinitionComparator.java", 0, 40, "MediaPlayerMgr", "compare():" + e.toString());
		}
		return result;
	}

}
