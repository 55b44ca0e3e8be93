package com.jalderia.erfsa.util.sort;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A directed graph of nodes compared by equals/hashCode; nodes and edges keep the order in which
 * they were added.
 *
 * @param <T> node type
 */
public class DirectedGraph<T> {

	private final Map<T, Set<T>> edges = new LinkedHashMap<>();

	/**
	 * Adds a node; adding it again changes nothing.
	 */
	public void addNode(T node) {
		// A node added again keeps its position and its edges.
		if (!edges.containsKey(node)) {
			edges.put(node, new LinkedHashSet<T>());
		}
	}

	/**
	 * Adds an edge from one node to another, adding the nodes that are not in the graph yet.
	 */
	public void addEdge(T from, T to) {
		addNode(from);
		addNode(to);
		// A duplicate edge collapses in the set. An edge from a node to itself is kept and makes
		// TopologicalSort report a cycle.
		edges.get(from).add(to);
	}

	Set<T> getNodes() {
		return Collections.unmodifiableSet(edges.keySet());
	}

	Set<T> getEdgesFrom(T node) {
		// Read-only view of the live set. For a node not in the graph unmodifiableSet gets null
		// and throws NullPointerException.
		return Collections.unmodifiableSet(edges.get(node));
	}
}
