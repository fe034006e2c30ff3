/*
 * Evaluates integer expressions whose tokens are separated by "$". Named variables are looked up
 * in a supplied map, and literals are written with a leading "#". evaluate splits the text,
 * toPostfix reorders the tokens by the priority table into reverse Polish order, and evaluateRpn
 * runs them on a stack through applyOperator. Comparisons and logical operators yield 1 or 0.
 * operandStack and postfixTokens are fields replaced on each call, so concurrent calls on one
 * instance share them.
 */
package com.tencent.gsdk.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

public class ExpressionEvaluator {
    private HashMap<String, Long> variables = null;
    private HashMap<String, Integer> operatorPriority = null;
    private Stack<Long> operandStack = null;
    private Vector<String> postfixTokens = null;

    /**
     * Keeps the caller's map itself, so later changes to it affect later evaluations. A smaller
     * number binds tighter: * and / at 1, then + and -, comparisons, equality, && and finally ||
     * at 6.
     */
    public ExpressionEvaluator(HashMap<String, Long> varis) {
        variables = varis;
        operatorPriority = new HashMap<String, Integer>();
        operatorPriority.put("*", 1);
        operatorPriority.put("/", 1);
        operatorPriority.put("+", 2);
        operatorPriority.put("-", 2);
        operatorPriority.put("<", 3);
        operatorPriority.put("<=", 3);
        operatorPriority.put(">", 3);
        operatorPriority.put(">=", 3);
        operatorPriority.put("==", 4);
        operatorPriority.put("!=", 4);
        operatorPriority.put("&&", 5);
        operatorPriority.put("||", 6);
    }

    /**
     * Map entries win over literals. Otherwise a token starting with "#" has every "#" removed and
     * is parsed as a long, so "#15" gives 15 and a non-numeric remainder throws
     * NumberFormatException; any other unknown name gives 0.
     */
    public Long resolveOperand(String operand) {
        Long value = variables.get(operand);

        if (null == value) {
            if (operand.startsWith("#")) {
                operand = operand.replace("#", "");
                value = Long.parseLong(operand);
            } else {
                value = 0l;
            }
        }
        return value;
    }

    /**
     * Pops the right operand first, then the left, so "#8 #3 -" computes 8 - 3. Any exception,
     * such as too few operands, no tokens at all, division by zero or a bad literal, returns -2,
     * which a valid expression like "#3$-$#5" can also produce. Leftover operands are ignored:
     * "#1$#2" gives 2.
     */
    public long evaluateRpn(Vector<String> tokens) {
        long result = -2l;
        try {
            Iterator<String> iter = tokens.iterator();

            operandStack = new Stack<Long>();

            while (iter.hasNext()) {
                String temp = iter.next();

                if (false == isOperator(temp)) {
                    if (null != resolveOperand(temp)) {
                        operandStack.push(resolveOperand(temp));
                    } else {
                        operandStack.clear();
                        return 0;
                    }
                } else {
                    long b = operandStack.pop();
                    long a = operandStack.pop();

                    operandStack.push(applyOperator(temp, a, b));
                }
            }

            result = operandStack.pop();

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Parentheses count as operators so toPostfix can act on them; any other token not in the
     * priority table is an operand.
     */
    public boolean isOperator(String token) {
        if (token.equals("(") || token.equals(")")) {
            return true;
        }

        if (null != operatorPriority.get(token)) {
            return true;
        }

        return false;
    }

    /**
     * Relational, equality and logical results are 1 or 0; && and || treat any nonzero operand as
     * true, so 5 && -3 gives 1. / is Java long division, truncating toward zero, and throws
     * ArithmeticException on a zero divisor. Only a parenthesis can reach the last branch, and it
     * gives 0.
     */
    private long applyOperator(String operator, long a, long b) {
        long result = 1l;

        boolean x = (0 == a) ? false : true;
        boolean y = (0 == b) ? false : true;

        if (operator.equals("*")) {
            result = a * b;
        } else if (operator.equals("/")) {

            result = a / b;
        } else if (operator.equals("+")) {
            result = a + b;
        } else if (operator.equals("-")) {
            result = a - b;
        } else if (operator.equals("<")) {
            result = a < b ? 1 : 0;
        } else if (operator.equals("<=")) {
            result = a > b ? 0 : 1;
        } else if (operator.equals(">")) {
            result = a <= b ? 0 : 1;
        } else if (operator.equals(">=")) {
            result = a < b ? 0 : 1;
        } else if (operator.equals("==")) {
            result = a != b ? 0 : 1;
        } else if (operator.equals("!=")) {
            result = a == b ? 0 : 1;
        } else if (operator.equals("&&")) {
            result = (false == x || false == y) ? 0 : 1;
        } else if (operator.equals("||")) {
            result = (false == x && false == y) ? 0 : 1;
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * True only when both tokens are in the table and op1's number is strictly larger, meaning op1
     * binds more loosely; parentheses or unknown tokens give false.
     */
    public boolean hasHigherPriority(String op1, String op2) {
        Integer a = operatorPriority.get(op1);
        Integer b = operatorPriority.get(op2);

        if (null != a && null != b) {
            return a > b;
        } else {
            return false;
        }
    }

    /**
     * Shunting-yard conversion. The stack is popped only while the incoming operator's number is
     * greater or equal, so for "2$+$3$*$4" it yields "2 3 4 * +".
     */
    public Vector<String> toPostfix(Vector<String> list) {

        postfixTokens = new Vector<String>();

        Stack<String> operatorStack = new Stack<String>();

        Iterator<String> iter = list.iterator();

        while (iter.hasNext()) {
            String temp = iter.next();
            if (false == isOperator(temp)) {
                postfixTokens.add(temp);
            } else {
                if (temp.equals("(") || operatorStack.size() == 0) {
                    operatorStack.push(temp);
                } else {
                    if (temp.equals(")")) {
                        // If no "(" is on a non-empty stack, this loop empties it and peek throws
                        // EmptyStackException, which evaluate turns into -1.
                        while (false == operatorStack.peek().equals("(")) {
                            postfixTokens.add(operatorStack.pop());
                        }
                        operatorStack.pop();
                    } else {
                        // Pops while the top is not "(" and binds at least as tightly as the
                        // incoming operator, so equal levels group left to right: "#8$-$#3$-$#2"
                        // becomes 8 3 - 2 - and evaluates to 3.
                        while (!(operatorStack.size() == 0)
                            && !operatorStack.peek().equals("(")
                            && !hasHigherPriority(operatorStack.peek(), temp)) {
                            postfixTokens.add(operatorStack.pop());
                        }
                        operatorStack.push(temp);
                    }
                }
            }
        }

        // Operators still on the stack are appended in pop order, last pushed first.
        while (operatorStack.size() != 0) {
            postfixTokens.add(operatorStack.pop());
        }

        return postfixTokens;
    }

    /**
     * Returns -1 if splitting or conversion throws, and evaluateRpn's -2 if evaluation fails.
     * Example with A = 7 and B = 0: "A$>$#5$&&$B$==$#0" becomes A #5 > B #0 == && and gives 1 && 1
     * = 1. Empty pieces from doubled separators are dropped, so "A$$>$#5" gives the same tokens as
     * "A$>$#5".
     */
    public long evaluate(String expression) {
        long result = -1l;
        try {
            String[] splitExp = expression.split("\\$");
            Vector<String> tokens = new Vector<String>();

            for (String piece : splitExp) {
                if (null != piece && piece.length() > 0) {
                    tokens.add(piece);
                }
            }

            tokens = toPostfix(tokens);
            result = evaluateRpn(tokens);
        } catch (Exception ex) {
        }
        return result;
    }

}
