/*
 * Receives clock nodes and edges between two clocks, each carrying extra info values.
 */
package fr.rallarex.timesquare.ccsl.graph;

public interface IGraph {
	void addNode(String clock);

	void addEdge(String clock, String clock2, Object... info);
}
