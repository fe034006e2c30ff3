/*
 * Builds two static lookup tables for game icons: gameNamesById maps a numeric game id to a short
 * name, and drawableIdsByName maps an icon key to an Android drawable resource id. Both tables
 * start empty and are filled by populateTables, so a lookup made before that call finds nothing
 * and gets null back. Each group of icon keys begins with the name registered for its game just
 * above it. The exception is the final smoba_star group, which has no id entry. Some keys point at
 * another game's drawables, and several suffix runs have gaps, so a key's existence cannot be
 * inferred from its neighbours.
 */
package com.tencent.gamehelper.ui.account;

import android.util.SparseArray;

import com.tencent.gamehelper.codol.R;

import java.util.HashMap;

/**
 * Holds only static state shared process-wide through the class. Neither HashMap nor SparseArray
 * is safe for concurrent writes and reads, and nothing here locks them, so populateTables has to
 * finish before other threads start reading.
 */
public class GameIconTable {

  /**
   * Keys are icon names such as "cod7" and values are R.drawable ids. HashMap.get returns null for
   * an absent key, so unboxing the result straight into an int throws NullPointerException.
   */
  public static HashMap<String, Integer> drawableIdsByName = new HashMap<String, Integer>();
  /**
   * SparseArray keyed by game id. get returns null for an unknown id, and the keys are kept sorted
   * internally, so the order of the put calls below does not matter.
   */
  public static SparseArray<String> gameNamesById = new SparseArray<String>();

  /**
   * Running this again is harmless: every put repeats the same key and value, so a second pass
   * overwrites entries with identical data and neither table grows. Nothing is cleared first, so
   * entries added to the public maps from elsewhere survive a repeat call.
   */
  public static void populateTables() {
    // Id 10023 gets the name jifeng. Its keys run 1 to 14, then 16 and 17, so a request for
    // jifeng15 finds no entry.
    gameNamesById.put(10023,"jifeng");
    drawableIdsByName.put("jifeng1", R.drawable.jifeng1);
    drawableIdsByName.put("jifeng2", R.drawable.jifeng2);
    drawableIdsByName.put("jifeng3", R.drawable.jifeng3);
    drawableIdsByName.put("jifeng4", R.drawable.jifeng4);
    drawableIdsByName.put("jifeng5", R.drawable.jifeng5);
    drawableIdsByName.put("jifeng6", R.drawable.jifeng6);
    drawableIdsByName.put("jifeng7", R.drawable.jifeng7);
    drawableIdsByName.put("jifeng8", R.drawable.jifeng8);
    drawableIdsByName.put("jifeng9", R.drawable.jifeng9);
    drawableIdsByName.put("jifeng10", R.drawable.jifeng10);
    drawableIdsByName.put("jifeng11", R.drawable.jifeng11);
    drawableIdsByName.put("jifeng12", R.drawable.jifeng12);
    drawableIdsByName.put("jifeng13", R.drawable.jifeng13);
    drawableIdsByName.put("jifeng14", R.drawable.jifeng14);
    drawableIdsByName.put("jifeng16", R.drawable.jifeng16);
    drawableIdsByName.put("jifeng17", R.drawable.jifeng17);
    // The tiandao keys start at 0 and run 0 to 5, then 7, so tiandao6 has no entry.
    gameNamesById.put(10002,"tiandao");
    drawableIdsByName.put("tiandao0", R.drawable.tiandao0);
    drawableIdsByName.put("tiandao1", R.drawable.tiandao1);
    drawableIdsByName.put("tiandao2", R.drawable.tiandao2);
    drawableIdsByName.put("tiandao3", R.drawable.tiandao3);
    drawableIdsByName.put("tiandao4", R.drawable.tiandao4);
    drawableIdsByName.put("tiandao5", R.drawable.tiandao5);
    drawableIdsByName.put("tiandao7", R.drawable.tiandao7);
    // The cod keys cover 0 to 30 and 41 to 69, which makes 60 entries. Any suffix from 31 to 40
    // finds nothing.
    gameNamesById.put(10010,"cod");
    drawableIdsByName.put("cod0", R.drawable.cod0);
    drawableIdsByName.put("cod1", R.drawable.cod1);
    drawableIdsByName.put("cod2", R.drawable.cod2);
    drawableIdsByName.put("cod3", R.drawable.cod3);
    drawableIdsByName.put("cod4", R.drawable.cod4);
    drawableIdsByName.put("cod5", R.drawable.cod5);
    drawableIdsByName.put("cod6", R.drawable.cod6);
    drawableIdsByName.put("cod7", R.drawable.cod7);
    drawableIdsByName.put("cod8", R.drawable.cod8);
    drawableIdsByName.put("cod9", R.drawable.cod9);
    drawableIdsByName.put("cod10", R.drawable.cod10);
    drawableIdsByName.put("cod11", R.drawable.cod11);
    drawableIdsByName.put("cod12", R.drawable.cod12);
    drawableIdsByName.put("cod13", R.drawable.cod13);
    drawableIdsByName.put("cod14", R.drawable.cod14);
    drawableIdsByName.put("cod15", R.drawable.cod15);
    drawableIdsByName.put("cod16", R.drawable.cod16);
    drawableIdsByName.put("cod17", R.drawable.cod17);
    drawableIdsByName.put("cod18", R.drawable.cod18);
    drawableIdsByName.put("cod19", R.drawable.cod19);
    drawableIdsByName.put("cod20", R.drawable.cod20);
    drawableIdsByName.put("cod21", R.drawable.cod21);
    drawableIdsByName.put("cod22", R.drawable.cod22);
    drawableIdsByName.put("cod23", R.drawable.cod23);
    drawableIdsByName.put("cod24", R.drawable.cod24);
    drawableIdsByName.put("cod25", R.drawable.cod25);
    drawableIdsByName.put("cod26", R.drawable.cod26);
    drawableIdsByName.put("cod27", R.drawable.cod27);
    drawableIdsByName.put("cod28", R.drawable.cod28);
    drawableIdsByName.put("cod29", R.drawable.cod29);
    drawableIdsByName.put("cod30", R.drawable.cod30);

    drawableIdsByName.put("cod41", R.drawable.cod41);
    drawableIdsByName.put("cod42", R.drawable.cod42);
    drawableIdsByName.put("cod43", R.drawable.cod43);
    drawableIdsByName.put("cod44", R.drawable.cod44);
    drawableIdsByName.put("cod45", R.drawable.cod45);
    drawableIdsByName.put("cod46", R.drawable.cod46);
    drawableIdsByName.put("cod47", R.drawable.cod47);
    drawableIdsByName.put("cod48", R.drawable.cod48);
    drawableIdsByName.put("cod49", R.drawable.cod49);
    drawableIdsByName.put("cod50", R.drawable.cod50);
    drawableIdsByName.put("cod51", R.drawable.cod51);
    drawableIdsByName.put("cod52", R.drawable.cod52);
    drawableIdsByName.put("cod53", R.drawable.cod53);
    drawableIdsByName.put("cod54", R.drawable.cod54);
    drawableIdsByName.put("cod55", R.drawable.cod55);
    drawableIdsByName.put("cod56", R.drawable.cod56);
    drawableIdsByName.put("cod57", R.drawable.cod57);
    drawableIdsByName.put("cod58", R.drawable.cod58);
    drawableIdsByName.put("cod59", R.drawable.cod59);
    drawableIdsByName.put("cod60", R.drawable.cod60);
    drawableIdsByName.put("cod61", R.drawable.cod61);
    drawableIdsByName.put("cod62", R.drawable.cod62);
    drawableIdsByName.put("cod63", R.drawable.cod63);
    drawableIdsByName.put("cod64", R.drawable.cod64);
    drawableIdsByName.put("cod65", R.drawable.cod65);
    drawableIdsByName.put("cod66", R.drawable.cod66);
    drawableIdsByName.put("cod67", R.drawable.cod67);
    drawableIdsByName.put("cod68", R.drawable.cod68);
    drawableIdsByName.put("cod69", R.drawable.cod69);
    // The bns keys run 1 to 8, with no zero suffix, unlike tiandao and cod.
    gameNamesById.put(10001,"bns");
    drawableIdsByName.put("bns1", R.drawable.bns1);
    drawableIdsByName.put("bns2", R.drawable.bns2);
    drawableIdsByName.put("bns3", R.drawable.bns3);
    drawableIdsByName.put("bns4", R.drawable.bns4);
    drawableIdsByName.put("bns5", R.drawable.bns5);
    drawableIdsByName.put("bns6", R.drawable.bns6);
    drawableIdsByName.put("bns7", R.drawable.bns7);
    drawableIdsByName.put("bns8", R.drawable.bns8);
    // The nz keys run without breaks from 1 to 30 and from 41 to 101, skipping 31 to 40 as cod
    // does. A sparser pattern follows below.
    gameNamesById.put(10012,"nz");

    drawableIdsByName.put("nz1", R.drawable.nz1);
    drawableIdsByName.put("nz2", R.drawable.nz2);
    drawableIdsByName.put("nz3", R.drawable.nz3);
    drawableIdsByName.put("nz4", R.drawable.nz4);
    drawableIdsByName.put("nz5", R.drawable.nz5);
    drawableIdsByName.put("nz6", R.drawable.nz6);
    drawableIdsByName.put("nz7", R.drawable.nz7);
    drawableIdsByName.put("nz8", R.drawable.nz8);
    drawableIdsByName.put("nz9", R.drawable.nz9);
    drawableIdsByName.put("nz10", R.drawable.nz10);
    drawableIdsByName.put("nz11", R.drawable.nz11);
    drawableIdsByName.put("nz12", R.drawable.nz12);
    drawableIdsByName.put("nz13", R.drawable.nz13);
    drawableIdsByName.put("nz14", R.drawable.nz14);
    drawableIdsByName.put("nz15", R.drawable.nz15);
    drawableIdsByName.put("nz16", R.drawable.nz16);
    drawableIdsByName.put("nz17", R.drawable.nz17);
    drawableIdsByName.put("nz18", R.drawable.nz18);
    drawableIdsByName.put("nz19", R.drawable.nz19);
    drawableIdsByName.put("nz20", R.drawable.nz20);
    drawableIdsByName.put("nz21", R.drawable.nz21);
    drawableIdsByName.put("nz22", R.drawable.nz22);
    drawableIdsByName.put("nz23", R.drawable.nz23);
    drawableIdsByName.put("nz24", R.drawable.nz24);
    drawableIdsByName.put("nz25", R.drawable.nz25);
    drawableIdsByName.put("nz26", R.drawable.nz26);
    drawableIdsByName.put("nz27", R.drawable.nz27);
    drawableIdsByName.put("nz28", R.drawable.nz28);
    drawableIdsByName.put("nz29", R.drawable.nz29);
    drawableIdsByName.put("nz30", R.drawable.nz30);

    drawableIdsByName.put("nz41", R.drawable.nz41);
    drawableIdsByName.put("nz42", R.drawable.nz42);
    drawableIdsByName.put("nz43", R.drawable.nz43);
    drawableIdsByName.put("nz44", R.drawable.nz44);
    drawableIdsByName.put("nz45", R.drawable.nz45);
    drawableIdsByName.put("nz46", R.drawable.nz46);
    drawableIdsByName.put("nz47", R.drawable.nz47);
    drawableIdsByName.put("nz48", R.drawable.nz48);
    drawableIdsByName.put("nz49", R.drawable.nz49);
    drawableIdsByName.put("nz50", R.drawable.nz50);
    drawableIdsByName.put("nz51", R.drawable.nz51);
    drawableIdsByName.put("nz52", R.drawable.nz52);
    drawableIdsByName.put("nz53", R.drawable.nz53);
    drawableIdsByName.put("nz54", R.drawable.nz54);
    drawableIdsByName.put("nz55", R.drawable.nz55);
    drawableIdsByName.put("nz56", R.drawable.nz56);
    drawableIdsByName.put("nz57", R.drawable.nz57);
    drawableIdsByName.put("nz58", R.drawable.nz58);
    drawableIdsByName.put("nz59", R.drawable.nz59);
    drawableIdsByName.put("nz60", R.drawable.nz60);
    drawableIdsByName.put("nz61", R.drawable.nz61);
    drawableIdsByName.put("nz62", R.drawable.nz62);
    drawableIdsByName.put("nz63", R.drawable.nz63);
    drawableIdsByName.put("nz64", R.drawable.nz64);
    drawableIdsByName.put("nz65", R.drawable.nz65);
    drawableIdsByName.put("nz66", R.drawable.nz66);
    drawableIdsByName.put("nz67", R.drawable.nz67);
    drawableIdsByName.put("nz68", R.drawable.nz68);
    drawableIdsByName.put("nz69", R.drawable.nz69);
    drawableIdsByName.put("nz70", R.drawable.nz70);
    drawableIdsByName.put("nz71", R.drawable.nz71);
    drawableIdsByName.put("nz72", R.drawable.nz72);
    drawableIdsByName.put("nz73", R.drawable.nz73);
    drawableIdsByName.put("nz74", R.drawable.nz74);
    drawableIdsByName.put("nz75", R.drawable.nz75);
    drawableIdsByName.put("nz76", R.drawable.nz76);
    drawableIdsByName.put("nz77", R.drawable.nz77);
    drawableIdsByName.put("nz78", R.drawable.nz78);
    drawableIdsByName.put("nz79", R.drawable.nz79);
    drawableIdsByName.put("nz80", R.drawable.nz80);
    drawableIdsByName.put("nz81", R.drawable.nz81);
    drawableIdsByName.put("nz82", R.drawable.nz82);
    drawableIdsByName.put("nz83", R.drawable.nz83);
    drawableIdsByName.put("nz84", R.drawable.nz84);
    drawableIdsByName.put("nz85", R.drawable.nz85);
    drawableIdsByName.put("nz86", R.drawable.nz86);
    drawableIdsByName.put("nz87", R.drawable.nz87);
    drawableIdsByName.put("nz88", R.drawable.nz88);
    drawableIdsByName.put("nz89", R.drawable.nz89);
    drawableIdsByName.put("nz90", R.drawable.nz90);
    drawableIdsByName.put("nz91", R.drawable.nz91);
    drawableIdsByName.put("nz92", R.drawable.nz92);
    drawableIdsByName.put("nz93", R.drawable.nz93);
    drawableIdsByName.put("nz94", R.drawable.nz94);
    drawableIdsByName.put("nz95", R.drawable.nz95);
    drawableIdsByName.put("nz96", R.drawable.nz96);
    drawableIdsByName.put("nz97", R.drawable.nz97);
    drawableIdsByName.put("nz98", R.drawable.nz98);
    drawableIdsByName.put("nz99", R.drawable.nz99);
    drawableIdsByName.put("nz100", R.drawable.nz100);
    drawableIdsByName.put("nz101", R.drawable.nz101);
    // Past nz101 the suffix grows by ten at each step (111, 121 and so on up to 191). So nz102 or
    // nz115 finds no entry while nz111 and nz121 do, which makes 100 nz keys in all.
    drawableIdsByName.put("nz111", R.drawable.nz111);
    drawableIdsByName.put("nz121", R.drawable.nz121);
    drawableIdsByName.put("nz131", R.drawable.nz131);
    drawableIdsByName.put("nz141", R.drawable.nz141);
    drawableIdsByName.put("nz151", R.drawable.nz151);
    drawableIdsByName.put("nz161", R.drawable.nz161);
    drawableIdsByName.put("nz171", R.drawable.nz171);
    drawableIdsByName.put("nz181", R.drawable.nz181);
    drawableIdsByName.put("nz191", R.drawable.nz191);
    // xuanwu has exactly two keys, suffixes 1 and 0. The same two drawables are reused for id
    // 10030 further down.
    gameNamesById.put(10021,"xuanwu");
    drawableIdsByName.put("xuanwu1",R.drawable.xuanwu1);
    drawableIdsByName.put("xuanwu0",R.drawable.xuanwu0);

    // Ids 10022 and 10025 follow the same name-plus-suffix pattern: douzhanshen with suffixes 1 to
    // 8, and xunxian below with 1 to 4.
    gameNamesById.put(10022,"douzhanshen");
    drawableIdsByName.put("douzhanshen1",R.drawable.douzhanshen1);
    drawableIdsByName.put("douzhanshen2",R.drawable.douzhanshen2);
    drawableIdsByName.put("douzhanshen3",R.drawable.douzhanshen3);
    drawableIdsByName.put("douzhanshen4",R.drawable.douzhanshen4);
    drawableIdsByName.put("douzhanshen5",R.drawable.douzhanshen5);
    drawableIdsByName.put("douzhanshen6",R.drawable.douzhanshen6);
    drawableIdsByName.put("douzhanshen7",R.drawable.douzhanshen7);
    drawableIdsByName.put("douzhanshen8",R.drawable.douzhanshen8);

    gameNamesById.put(10025,"xunxian");
    drawableIdsByName.put("xunxian1",R.drawable.xunxian1);
    drawableIdsByName.put("xunxian2",R.drawable.xunxian2);
    drawableIdsByName.put("xunxian3",R.drawable.xunxian3);
    drawableIdsByName.put("xunxian4",R.drawable.xunxian4);

    // xinliuxing reuses the xuanwu icons
    gameNamesById.put(10030,"xinliuxing");
    // Because both names resolve to the very same resource ids, replacing R.drawable.xuanwu1 or
    // xuanwu0 changes the icons shown for both games.
    drawableIdsByName.put("xinliuxing1",R.drawable.xuanwu1);
    drawableIdsByName.put("xinliuxing0",R.drawable.xuanwu0);

      // No game id is registered for these keys. The last number ranges from 3 to 5, and the first
      // runs from 0 up to that last number, giving 4 + 5 + 6 = 15 entries. For example,
      // smoba_star_2_4 exists but smoba_star_5_4 does not.
      drawableIdsByName.put("smoba_star_0_3", R.drawable.smoba_star_0_3);
      drawableIdsByName.put("smoba_star_1_3", R.drawable.smoba_star_1_3);
      drawableIdsByName.put("smoba_star_2_3", R.drawable.smoba_star_2_3);
      drawableIdsByName.put("smoba_star_3_3", R.drawable.smoba_star_3_3);
      drawableIdsByName.put("smoba_star_0_4", R.drawable.smoba_star_0_4);
      drawableIdsByName.put("smoba_star_1_4", R.drawable.smoba_star_1_4);
      drawableIdsByName.put("smoba_star_2_4", R.drawable.smoba_star_2_4);
      drawableIdsByName.put("smoba_star_3_4", R.drawable.smoba_star_3_4);
      drawableIdsByName.put("smoba_star_4_4", R.drawable.smoba_star_4_4);
      drawableIdsByName.put("smoba_star_0_5", R.drawable.smoba_star_0_5);
      drawableIdsByName.put("smoba_star_1_5", R.drawable.smoba_star_1_5);
      drawableIdsByName.put("smoba_star_2_5", R.drawable.smoba_star_2_5);
      drawableIdsByName.put("smoba_star_3_5", R.drawable.smoba_star_3_5);
      drawableIdsByName.put("smoba_star_4_5", R.drawable.smoba_star_4_5);
      drawableIdsByName.put("smoba_star_5_5", R.drawable.smoba_star_5_5);
  }
}
