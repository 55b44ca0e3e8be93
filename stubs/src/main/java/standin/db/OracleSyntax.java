/*
 * Works on a masked copy of the text: quoted parts become numbered LIT placeholders, SELECT UNIQUE
 * and WITH literals are handled, and if (+) occurs the innermost parenthesised groups are masked
 * one by one, so that each query level is split at set operators and its FROM ... WHERE is rebuilt
 * as CROSS and LEFT JOINs before groups and literals are put back. Any IllegalArgumentException
 * from these steps makes rewrite return the input unchanged.
 */
package standin.db;

// Stand-in for the part of the Oracle SQL parser that H2 lacks: rewrites the Oracle outer join
// marker (+) into ANSI LEFT JOINs and SELECT UNIQUE into SELECT DISTINCT, and names the bare
// literal items of a WITH subquery's select list (Oracle lets them share a name, H2 refuses
// duplicate column names). All other text is passed on unchanged.

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OracleSyntax {

	/** Masks: a string literal or quoted identifier, a parenthesised group, the (+) marker. */
	private static final char LIT = '\uE001';
	private static final char GRP = '\uE002';
	private static final char END = '\uE003';
	private static final String MARK = "\uE004";

	private static final Pattern OUTER_MARK = Pattern.compile("\\(\\s*\\+\\s*\\)");
	private static final Pattern SELECT_UNIQUE = Pattern.compile("(?i)\\bSELECT(\\s+)UNIQUE\\b");
	/**
	 * Only a WITH at the very start of the text is found, so a WITH clause inside a subquery gets
	 * no literal names, though Oracle accepts one there.
	 */
	private static final Pattern WITH = Pattern.compile("(?i)^\\s*WITH\\s");
	private static final Pattern WITH_ITEM = Pattern.compile("(?i)(\\)\\s*,)?\\s*\\w+\\s+AS\\s*\\(");
	private static final Pattern SELECT_HEAD = Pattern.compile("(?i)\\s*SELECT\\s+(DISTINCT\\s+|ALL\\s+)?");
	private static final Pattern BARE_LITERAL = Pattern.compile("\\s*(" + LIT + "\\d+" + END + "|-?\\d+(\\.\\d+)?)\\s*");
	private static final Pattern INNER_GROUP = Pattern.compile("\\(([^()]*)\\)");
	private static final Pattern SET_OPERATOR = Pattern.compile("(?i)\\b(UNION\\s+ALL|UNION|MINUS|INTERSECT)\\b");
	private static final Pattern FROM = Pattern.compile("(?i)\\bFROM\\b");
	private static final Pattern WHERE = Pattern.compile("(?i)\\bWHERE\\b");
	private static final Pattern WHERE_END = Pattern.compile(
			"(?i)\\b(GROUP\\s+BY|ORDER\\s+BY|HAVING|CONNECT\\s+BY|START\\s+WITH|FOR\\s+UPDATE)\\b");
	private static final Pattern AND = Pattern.compile("(?i)\\bAND\\b");
	private static final Pattern OR = Pattern.compile("(?i)\\bOR\\b");
	private static final Pattern JOIN = Pattern.compile("(?i)\\bJOIN\\b");
	private static final Pattern OUTER_COLUMN = Pattern.compile("(\\w+)\\s*\\.\\s*\\w+\\s*" + MARK);
	private static final Pattern QUALIFIER = Pattern.compile("(\\w+)\\s*\\.\\s*\\w+");

	private OracleSyntax() {
	}

	/**
	 * Returns sql with (+) joins, SELECT UNIQUE and the literals of WITH subqueries in H2's syntax;
	 * text that can't be rewritten is returned as it is, for H2 to report.
	 */
	public static String rewrite(String sql) {
		if (sql == null || (sql.indexOf('+') < 0 && !SELECT_UNIQUE.matcher(sql).find() && !WITH.matcher(sql).find())) {
			return sql;
		}
		try {
			return rewriteOracle(sql);
		} catch (IllegalArgumentException e) {
			return sql;
		}
	}

	private static String rewriteOracle(String sql) {
		List<String> literals = new ArrayList<>();
		String masked = maskLiterals(sql, literals);
		masked = SELECT_UNIQUE.matcher(masked).replaceAll("SELECT$1DISTINCT");
		masked = nameWithLiterals(masked);
		if (OUTER_MARK.matcher(masked).find()) {
			masked = OUTER_MARK.matcher(masked).replaceAll(" " + MARK + " ");
			List<String> groups = new ArrayList<>();
			Matcher m;
			while ((m = INNER_GROUP.matcher(masked)).find()) {
				groups.add(m.group(1));
				masked = masked.substring(0, m.start()) + GRP + (groups.size() - 1) + END + masked.substring(m.end());
			}
			for (int i = 0; i < groups.size(); i++) {
				groups.set(i, rewriteLevel(groups.get(i)));
			}
			masked = rewriteLevel(masked);
			masked = unmask(masked, GRP, groups, "(", ")");
		}
		return unmask(masked, LIT, literals, "", "");
	}

	/** Gives each bare literal item in the first select list of each WITH subquery a name. */
	private static String nameWithLiterals(String sql) {
		Matcher with = WITH.matcher(sql);
		if (!with.find()) {
			return sql;
		}
		StringBuilder out = new StringBuilder(sql.substring(0, with.end()));
		int pos = with.end();
		Matcher item = WITH_ITEM.matcher(sql);
		while (item.region(pos, sql.length()).lookingAt()) {
			int close = closingParenthesis(sql, item.end() - 1);
			out.append(sql, pos, item.end()).append(nameLiterals(sql.substring(item.end(), close)));
			pos = close;
		}
		return out.append(sql.substring(pos)).toString();
	}

	/** Names the bare literals of query's select list, the items up to the first FROM outside parentheses. */
	private static String nameLiterals(String query) {
		Matcher head = SELECT_HEAD.matcher(query);
		if (!head.lookingAt()) {
			return query;
		}
		StringBuilder out = new StringBuilder(query.substring(0, head.end()));
		int depth = 0;
		int itemStart = head.end();
		int position = 1;
		for (int i = head.end(); i <= query.length(); i++) {
			boolean from = i == query.length() || depth == 0 && FROM.matcher(query).region(i, query.length()).lookingAt()
					&& Character.isWhitespace(query.charAt(i - 1));
			char c = from ? ',' : query.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == ',' && depth == 0) {
				String listItem = query.substring(itemStart, i);
				if (BARE_LITERAL.matcher(listItem).matches()) {
					int end = listItem.length();
					while (Character.isWhitespace(listItem.charAt(end - 1))) {
						end--;
					}
					// The generated name is LITERAL_ plus the item's place in the select list, so
					// SELECT 'a', x, 5 FROM gives LITERAL_1 and LITERAL_3; Oracle makes no such
					// names, so an outer query that refers to these items by the name Oracle would
					// give finds none.
					listItem = listItem.substring(0, end) + " AS \"LITERAL_" + position + "\"" + listItem.substring(end);
				}
				out.append(listItem);
				if (from) {
					return out.append(query.substring(i)).toString();
				}
				out.append(c);
				itemStart = i + 1;
				position++;
			}
		}
		return query;
	}

	private static int closingParenthesis(String sql, int open) {
		int depth = 0;
		for (int i = open; i < sql.length(); i++) {
			if (sql.charAt(i) == '(') {
				depth++;
			} else if (sql.charAt(i) == ')' && --depth == 0) {
				return i;
			}
		}
		throw new IllegalArgumentException("unbalanced parentheses: " + sql);
	}

	/** Replaces '...' literals and "..." identifiers by LIT n END, so no SQL inside them is seen. */
	private static String maskLiterals(String sql, List<String> literals) {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"') {
				int j = i + 1;
				while (j < sql.length()) {
					if (sql.charAt(j) == c) {
						if (j + 1 < sql.length() && sql.charAt(j + 1) == c) {
							j += 2;
							continue;
						}
						break;
					}
					j++;
				}
				j = Math.min(j + 1, sql.length());
				literals.add(sql.substring(i, j));
				out.append(LIT).append(literals.size() - 1).append(END);
				i = j;
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}

	private static String unmask(String s, char kind, List<String> parts, String open, String close) {
		Pattern p = Pattern.compile(kind + "(\\d+)" + END);
		String result = s;
		Matcher m;
		while ((m = p.matcher(result)).find()) {
			String part = parts.get(Integer.parseInt(m.group(1)));
			result = result.substring(0, m.start()) + open + part + close + result.substring(m.end());
		}
		return result;
	}

	/** Rewrites one query level (groups masked) whose WHERE clause holds (+) conditions. */
	private static String rewriteLevel(String level) {
		if (!level.contains(MARK)) {
			return level;
		}
		StringBuilder out = new StringBuilder();
		Matcher set = SET_OPERATOR.matcher(level);
		int start = 0;
		while (set.find()) {
			out.append(rewriteSelect(level.substring(start, set.start()))).append(set.group());
			start = set.end();
		}
		out.append(rewriteSelect(level.substring(start)));
		return out.toString();
	}

	private static String rewriteSelect(String select) {
		if (!select.contains(MARK)) {
			return select;
		}
		Matcher from = FROM.matcher(select);
		Matcher where = WHERE.matcher(select);
		if (!from.find() || !where.find(from.end())) {
			throw new IllegalArgumentException("(+) outside a FROM ... WHERE query: " + select);
		}
		Matcher whereEnd = WHERE_END.matcher(select);
		int end = whereEnd.find(where.end()) ? whereEnd.start() : select.length();
		String fromList = select.substring(from.end(), where.start());
		String condition = select.substring(where.end(), end);
		if (OR.matcher(condition).find() || JOIN.matcher(fromList).find()) {
			throw new IllegalArgumentException("(+) with top-level OR or ANSI joins: " + select);
		}

		// FROM items by alias, in their order
		Map<String, String> items = new LinkedHashMap<>();
		for (String item : fromList.split(",")) {
			String[] words = item.trim().split("\\s+");
			items.put(words[words.length - 1].toUpperCase(), item.trim());
		}
		// join conditions per outer-joined alias; the rest stays in WHERE
		Map<String, List<String>> onConditions = new LinkedHashMap<>();
		List<String> whereConditions = new ArrayList<>();
		for (String conjunct : AND.split(condition)) {
			// Only a (+) on a column written as alias.column moves its conjunct into an ON clause;
			// Oracle also takes (+) on an unqualified column, which here stays in WHERE.
			Matcher outer = OUTER_COLUMN.matcher(conjunct);
			if (outer.find()) {
				onConditions.computeIfAbsent(outer.group(1).toUpperCase(), k -> new ArrayList<>())
						.add(conjunct.replace(MARK, "").trim());
			} else if (!conjunct.trim().isEmpty()) {
				whereConditions.add(conjunct.trim());
			}
		}

		StringBuilder joined = new StringBuilder();
		List<String> placed = new ArrayList<>();
		for (Map.Entry<String, String> item : items.entrySet()) {
			if (!onConditions.containsKey(item.getKey())) {
				joined.append(placed.isEmpty() ? "" : " CROSS JOIN ").append(item.getValue());
				placed.add(item.getKey());
			}
		}
		// each outer-joined item after all the items its join conditions name
		List<String> pending = new ArrayList<>(onConditions.keySet());
		while (!pending.isEmpty()) {
			String next = null;
			for (String alias : pending) {
				if (placed.containsAll(referencedAliases(onConditions.get(alias), alias, items))) {
					next = alias;
					break;
				}
			}
			if (next == null || !items.containsKey(next)) {
				throw new IllegalArgumentException("cannot order the outer joins of: " + select);
			}
			joined.append(" LEFT JOIN ").append(items.get(next)).append(" ON ")
					.append(String.join(" AND ", onConditions.get(next)));
			placed.add(next);
			pending.remove(next);
		}

		StringBuilder out = new StringBuilder(select.substring(0, from.end()));
		out.append(' ').append(joined).append(' ');
		if (!whereConditions.isEmpty()) {
			out.append(select, where.start(), where.end()).append(' ').append(String.join(" AND ", whereConditions))
					.append(' ');
		}
		out.append(select.substring(end));
		return out.toString();
	}

	private static List<String> referencedAliases(List<String> conditions, String self, Map<String, String> items) {
		List<String> aliases = new ArrayList<>();
		for (String condition : conditions) {
			Matcher q = QUALIFIER.matcher(condition);
			while (q.find()) {
				String alias = q.group(1).toUpperCase();
				if (!alias.equals(self) && items.containsKey(alias)) {
					aliases.add(alias);
				}
			}
		}
		return aliases;
	}
}
