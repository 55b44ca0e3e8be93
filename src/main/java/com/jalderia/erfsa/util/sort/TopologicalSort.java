package com.jalderia.erfsa.util.sort;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Topological sort of a directed graph.
 */
public final class TopologicalSort {

	private TopologicalSort() {
	}

	/**
	 * Orders the nodes so that for every edge from a to b, a comes before b. Among nodes that are
	 * free at the same time the order in which they were added to the graph is kept.
	 *
	 * @throws IllegalArgumentException if the graph has a cycle
	 */
	public static <T> List<T> sort(DirectedGraph<T> graph) {
		Map<T, Integer> inDegree = new HashMap<>();
		for (T node : graph.getNodes()) {
			// putIfAbsent keeps a count that an earlier node's edge already started.
			inDegree.putIfAbsent(node, 0);
			for (T target : graph.getEdgesFrom(node)) {
				inDegree.merge(target, 1, Integer::sum);
			}
		}

		// FIFO queue: nodes are taken in the order they became free, the first ones in insertion
		// order.
		Deque<T> free = new ArrayDeque<>();
		for (T node : graph.getNodes()) {
			if (inDegree.get(node) == 0) {
				free.add(node);
			}
		}

		List<T> result = new ArrayList<>(inDegree.size());
		while (!free.isEmpty()) {
			T node = free.poll();
			result.add(node);
			for (T target : graph.getEdgesFrom(node)) {
				if (inDegree.merge(target, -1, Integer::sum) == 0) {
					free.add(target);
				}
			}
		}

		// Nodes on a cycle, and those after it, never reach 0 and never come out, e.g. a->b->a
		// yields 0 of 2.
		if (result.size() != inDegree.size()) {
			throw new IllegalArgumentException("Graph has a cycle, cannot sort it: " + graph.getNodes());
		}
		return result;
	}
}
