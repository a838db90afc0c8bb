/*
 * Wraps a formula string and evaluates it on demand with a fresh recursive-descent Parser that
 * computes the value while it scans, so no syntax tree is kept. Parsing never checks the text up
 * front; a malformed formula only fails with FormulaException when evaluate runs, and each call
 * scans it again. Variables are read from the caller's map by lowercased name.
 */
package com.fenvania.util;

import java.util.Locale;
import java.util.Map;

/**
 * A minimal, safe arithmetic expression evaluator for configurable formulas.
 *
 * <p>Supports numbers, the four operators ({@code + - * /}), {@code %} modulo, {@code ^} power,
 * parentheses and variables. Also provides {@code sqrt(x)}, {@code abs(x)}, {@code min(a,b)},
 * {@code max(a,b)}, {@code pow(a,b)}, {@code log(x)} (natural), {@code log10(x)}, {@code floor(x)},
 * {@code ceil(x)}, {@code round(x)}. Unknown variables and malformed input throw {@link FormulaException}.
 */
public final class Formula {

    /** Thrown for unparseable input, unknown variables or unknown functions. */
    public static class FormulaException extends RuntimeException {
        public FormulaException(String message) {
            super(message);
        }
    }

    private final String expression;

    private Formula(String expression) {
        this.expression = expression;
    }

    public static Formula parse(String expression) {
        // A null expression becomes "0", so evaluate then returns 0.0 for any variables.
        return new Formula(expression == null ? "0" : expression);
    }

    /** Evaluates the expression against {@code vars}; order of operations follows standard precedence. */
    public double evaluate(Map<String, Double> vars) {
        // Cursor state lives in the new Parser, so each call starts at the beginning of the text.
        return new Parser(expression, vars).parse();
    }

    public String raw() {
        return expression;
    }

    /** Recursive-descent parser/evaluator. */
    private static final class Parser {
        private final String input;
        private final Map<String, Double> vars;
        /**
         * Starting at -1 lets the first nextChar land on index 0; once past the end, ch holds -1,
         * which matches no character.
         */
        private int pos = -1;
        private int ch;

        Parser(String input, Map<String, Double> vars) {
            this.input = input;
            this.vars = vars;
        }

        double parse() {
            nextChar();
            double value = parseExpression();
            // Input left after the top expression is rejected, e.g. "2 3" stops after 2 with pos
            // at 2 and throws there.
            if (pos < input.length()) {
                throw new FormulaException("Unexpected character '" + (char) ch + "' at position " + pos);
            }
            return value;
        }

        private void nextChar() {
            ch = (++pos < input.length()) ? input.charAt(pos) : -1;
        }

        private boolean eat(int charToEat) {
            // Only plain spaces before a token are skipped; a space inside a number or name ends
            // it, and tabs are not skipped.
            while (ch == ' ') {
                nextChar();
            }
            if (ch == charToEat) {
                nextChar();
                return true;
            }
            return false;
        }

        /** expression := term (('+' | '-') term)* */
        private double parseExpression() {
            double value = parseTerm();
            while (true) {
                // The loop makes + and - left-associative: "8-3-2" gives (8-3)-2 = 3.
                if (eat('+')) {
                    value += parseTerm();
                } else if (eat('-')) {
                    value -= parseTerm();
                } else {
                    return value;
                }
            }
        }

        /** term := factor (('*' | '/' | '%') factor)* */
        private double parseTerm() {
            double value = parseFactor();
            while (true) {
                if (eat('*')) {
                    value *= parseFactor();
                } else if (eat('/')) {
                    double divisor = parseFactor();
                    // A zero divisor throws instead of yielding infinity or NaN.
                    if (divisor == 0) {
                        throw new FormulaException("Division by zero");
                    }
                    value /= divisor;
                } else if (eat('%')) {
                    double divisor = parseFactor();
                    if (divisor == 0) {
                        throw new FormulaException("Modulo by zero");
                    }
                    // Java's double remainder keeps the dividend's sign: -7 % 3 gives -1.
                    value %= divisor;
                } else {
                    return value;
                }
            }
        }

        /** factor := ('+' | '-') factor | power; power := atom ('^' factor)? */
        private double parseFactor() {
            // Unary signs apply to a whole factor including its power, so "-2^2" gives -(2^2) =
            // -4, and "2*-3" is accepted.
            if (eat('+')) {
                return parseFactor();
            }
            if (eat('-')) {
                return -parseFactor();
            }

            double value;
            // The eat calls above already skipped spaces, so startPos marks the first character of
            // the number or name.
            int startPos = pos;
            if (eat('(')) {
                value = parseExpression();
                if (!eat(')')) {
                    throw new FormulaException("Missing ')'");
                }
            } else if ((ch >= '0' && ch <= '9') || ch == '.') {
                while ((ch >= '0' && ch <= '9') || ch == '.') {
                    nextChar();
                }
                value = Double.parseDouble(input.substring(startPos, pos));
            } else if (Character.isLetter(ch) || ch == '_') {
                while (Character.isLetterOrDigit(ch) || ch == '_') {
                    nextChar();
                }
                // Names are lowercased, so variable keys in the map must be lowercase: "Level"
                // looks up "level".
                String name = input.substring(startPos, pos).toLowerCase(Locale.ROOT);
                if (eat('(')) {
                    // function call
                    double first = parseExpression();
                    // At most two arguments are read; a third comma leaves ',' where ')' is
                    // expected, which throws "Missing ')'".
                    Double second = null;
                    if (eat(',')) {
                        second = parseExpression();
                    }
                    if (!eat(')')) {
                        throw new FormulaException("Missing ')' after " + name);
                    }
                    value = applyFunction(name, first, second);
                } else {
                    // A key mapped to null counts as unknown, the same as an absent key.
                    Double var = vars.get(name);
                    if (var == null) {
                        throw new FormulaException("Unknown variable '" + name + "'");
                    }
                    value = var;
                }
            } else {
                throw new FormulaException("Unexpected character '" + (char) ch + "' at position " + pos);
            }

            if (eat('^')) {
                // The exponent is itself a factor, which makes ^ right-associative and lets it
                // carry a sign: "2^3^2" = 2^9 = 512, "2^-1" = 0.5.
                value = Math.pow(value, parseFactor());
            }
            return value;
        }

        private double applyFunction(String name, double first, Double second) {
            return switch (name) {
                case "sqrt" -> Math.sqrt(first);
                case "abs" -> Math.abs(first);
                case "floor" -> Math.floor(first);
                case "ceil" -> Math.ceil(first);
                // Math.round returns a long, which widens back to double here.
                case "round" -> Math.round(first);
                case "log" -> Math.log(first);
                case "log10" -> Math.log10(first);
                // A two-argument function given one argument returns it unchanged, e.g. min(5) =
                // 5, while one-argument functions ignore any second value: sqrt(9,4) = 3.
                case "min" -> second == null ? first : Math.min(first, second);
                case "max" -> second == null ? first : Math.max(first, second);
                case "pow" -> second == null ? first : Math.pow(first, second);
                default -> throw new FormulaException("Unknown function '" + name + "'");
            };
        }
    }
}
