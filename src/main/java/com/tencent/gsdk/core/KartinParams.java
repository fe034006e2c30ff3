/*
 * Carries sixteen int and nine long letter-named values plus five auxiliary fields, all public
 * with no setters. toValueMap turns the letter values into a map keyed by single capital letters,
 * the form ExpressionEvaluator looks variables up in, and toString prints a selection of the int
 * values.
 */
package com.tencent.gsdk.core;

import java.util.HashMap;

public class KartinParams {

    public int valueA;

    public int valueB;

    public int valueC;

    public int valueD;

    public int valueE;

    public int valueF;

    public int valueG;

    public int valueH;

    public int valueI;

    public int valueJ;

    public int valueK;

    public int valueL;

    public int valueM;

    public int valueN;

    public int valueO;

    public int valueP;

    public long valueR;

    public long valueS;

    public long valueT;

    public long valueU;

    public long valueV;

    public long valueW;

    public long valueX;

    public long valueY;

    public long valueZ;

    public int auxB;

    public int auxC;

    public int auxD = 0;

    public long auxS;

    public long auxT;

    /**
     * Builds a new map on each call, widening the ints to long, with keys "A" to "P" and "R" to
     * "Z"; the aux fields are left out. When this map is given to ExpressionEvaluator, any other
     * name resolves to 0 in resolveOperand. Changes made to the fields after the call do not reach
     * a map already built.
     */
    public HashMap<String, Long> toValueMap() {

        HashMap<String, Long> varis = new HashMap<String, Long>();

        varis.put("A", (long) valueA);
        varis.put("B", (long) valueB);
        varis.put("C", (long) valueC);
        varis.put("D", (long) valueD);
        varis.put("E", (long) valueE);
        varis.put("F", (long) valueF);
        varis.put("G", (long) valueG);
        varis.put("H", (long) valueH);
        varis.put("I", (long) valueI);
        varis.put("J", (long) valueJ);
        varis.put("K", (long) valueK);
        varis.put("L", (long) valueL);
        varis.put("M", (long) valueM);
        varis.put("N", (long) valueN);
        varis.put("O", (long) valueO);
        varis.put("P", (long) valueP);

        varis.put("R", valueR);
        varis.put("S", valueS);
        varis.put("T", valueT);
        varis.put("U", valueU);
        varis.put("V", valueV);
        varis.put("W", valueW);
        varis.put("X", valueX);
        varis.put("Y", valueY);
        varis.put("Z", valueZ);

        return varis;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("KartinParams(");
        sb.append(valueB);
        sb.append(",");
        sb.append(valueC);
        sb.append(",");
        sb.append(valueD);
        sb.append(",");
        sb.append(valueF);
        sb.append(",");
        sb.append(valueG);
        sb.append(",");
        sb.append(valueH);
        sb.append(",");
        sb.append(valueI);
        sb.append(",");
        sb.append(valueJ);
        sb.append(",");
        sb.append(valueK);
        sb.append(",");
        sb.append(valueL);
        sb.append(",");
        sb.append(valueM);
        sb.append(",");
        sb.append(valueD);
        sb.append(")");
        return sb.toString();
    }
}
