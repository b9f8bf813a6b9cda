package com.st.microxplorer.util;

// Stand-in for the host program (the MCU configuration tool): the project's user constants per
// context, and the evaluation of a constant expression (integer and decimal + - * / << >> and
// parentheses over numbers and the constants already defined).

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserConstant {
	private final Map<String, LinkedHashMap<String, String>> constants = new LinkedHashMap<String, LinkedHashMap<String, String>>();

	public UserConstant(Mcu mcu) {
	}

	public void addConstant(String name, String value, String context) {
		LinkedHashMap<String, String> map = constants.get(context);
		if (map == null) {
			map = new LinkedHashMap<String, String>();
			constants.put(context, map);
		}
		map.put(name, value);
	}

	/** A copy of the constants of one context, in the order they were added. */
	public LinkedHashMap<String, String> getConstantsCopy(String context) {
		LinkedHashMap<String, String> map = constants.get(context);
		return map == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(map);
	}

	public void clearConstants() {
		constants.clear();
	}

	/**
	 * Evaluates the text; names are the project's constants of that context (any context when it
	 * is empty). Throws IllegalArgumentException when the text is not an expression it can compute.
	 */
	public String calculateExpression(String text, String context) {
		Number n = new Evaluator(text, context, 0).parse();
		return n.toString();
	}

	/** Recursive descent over the C precedence: shifts, then + -, then * /. */
	private static class Evaluator {
		private final String text;
		private final String context;
		private final int depth;
		private int pos;

		Evaluator(String text, String context, int depth) {
			if (depth > 20) {
				throw new IllegalArgumentException("constant defined by itself: " + text);
			}
			this.text = text;
			this.context = context;
			this.depth = depth;
		}

		Number parse() {
			Number n = shift();
			skipBlanks();
			if (pos != text.length()) {
				throw new IllegalArgumentException("unexpected '" + text.substring(pos) + "' in " + text);
			}
			return n;
		}

		private Number shift() {
			Number n = additive();
			while (true) {
				if (eat("<<")) {
					n = Long.valueOf(asLong(n) << asLong(additive()));
				} else if (eat(">>")) {
					n = Long.valueOf(asLong(n) >> asLong(additive()));
				} else {
					return n;
				}
			}
		}

		private Number additive() {
			Number n = multiplicative();
			while (true) {
				if (eat("+")) {
					n = apply(n, multiplicative(), '+');
				} else if (eat("-")) {
					n = apply(n, multiplicative(), '-');
				} else {
					return n;
				}
			}
		}

		private Number multiplicative() {
			Number n = unary();
			while (true) {
				if (eat("*")) {
					n = apply(n, unary(), '*');
				} else if (eat("/")) {
					n = apply(n, unary(), '/');
				} else {
					return n;
				}
			}
		}

		private Number unary() {
			if (eat("-")) {
				return apply(Long.valueOf(0), unary(), '-');
			}
			if (eat("+")) {
				return unary();
			}
			if (eat("(")) {
				Number n = shift();
				if (!eat(")")) {
					throw new IllegalArgumentException("missing ')' in " + text);
				}
				return n;
			}
			skipBlanks();
			int start = pos;
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '.')) {
				pos++;
			}
			String token = text.substring(start, pos);
			if (token.isEmpty()) {
				throw new IllegalArgumentException("value expected in " + text);
			}
			if (Character.isDigit(token.charAt(0)) || token.charAt(0) == '.') {
				return number(token);
			}
			String value = lookUp(token);
			if (value == null) {
				throw new IllegalArgumentException("unknown constant " + token);
			}
			return new Evaluator(value, context, depth + 1).parse();
		}

		private Number number(String token) {
			String t = token.replaceFirst("(?i)[ul]+$", "");
			if (t.toLowerCase().startsWith("0x")) {
				return Long.valueOf(Long.parseLong(t.substring(2), 16));
			}
			if (t.contains(".") || t.toLowerCase().contains("e")) {
				return Double.valueOf(Double.parseDouble(t));
			}
			return Long.valueOf(Long.parseLong(t));
		}

		private String lookUp(String name) {
			UserConstant store = MxSystem.getMxSystem().getUserConstant();
			if (store == null) {
				return null;
			}
			for (Map.Entry<String, LinkedHashMap<String, String>> e : store.constants.entrySet()) {
				if ((context == null || context.isEmpty() || e.getKey().equals(context)) && e.getValue().containsKey(name)) {
					return e.getValue().get(name);
				}
			}
			return null;
		}

		private static Number apply(Number a, Number b, char op) {
			if (a instanceof Long && b instanceof Long) {
				long x = a.longValue(), y = b.longValue();
				switch (op) {
					case '+': return Long.valueOf(x + y);
					case '-': return Long.valueOf(x - y);
					case '*': return Long.valueOf(x * y);
					default:
						if (y == 0) throw new IllegalArgumentException("division by zero");
						return Long.valueOf(x / y);
				}
			}
			double x = a.doubleValue(), y = b.doubleValue();
			switch (op) {
				case '+': return Double.valueOf(x + y);
				case '-': return Double.valueOf(x - y);
				case '*': return Double.valueOf(x * y);
				default:
					if (y == 0) throw new IllegalArgumentException("division by zero");
					return Double.valueOf(x / y);
			}
		}

		private static long asLong(Number n) {
			if (!(n instanceof Long)) {
				throw new IllegalArgumentException("shift of a decimal value");
			}
			return n.longValue();
		}

		private boolean eat(String op) {
			skipBlanks();
			if (text.startsWith(op, pos)) {
				pos += op.length();
				return true;
			}
			return false;
		}

		private void skipBlanks() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}
	}
}
