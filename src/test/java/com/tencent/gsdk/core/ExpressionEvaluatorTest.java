package com.tencent.gsdk.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;

/**
 * The evaluator the speed SDK runs the cloud's rule expressions with.
 */
public class ExpressionEvaluatorTest {

    @Test
    public void operatorsOfEqualPriorityGroupFromTheLeft() {
        ExpressionEvaluator evaluator = new ExpressionEvaluator(new HashMap<String, Long>());

        assertEquals(5, evaluator.evaluate("#10$-$#3$-$#2"));
    }
}
