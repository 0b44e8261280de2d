/*
 * Checks that each counter arc of a specification joins two clocks that are strongly connected in
 * its causality graph. The constructor first runs the builder over a counter-graph collector; only
 * when that yields arcs does it gather causality and delayed-causality arcs into one
 * DigraphBuilder, convert it to a MyGraph and compute its components. checkSafety and
 * findUnsafeCounters then test every counter arc against that state.
 */
package fr.rallarex.timesquare.ccsl.safety;

import fr.rallarex.common.graph.MyGraph;
import fr.rallarex.common.graph.StronglyConnectedComponents;
import fr.rallarex.timesquare.ccsl.graph.BuildCausalityGraph;
import fr.rallarex.timesquare.ccsl.graph.BuildCounterGraph;
import fr.rallarex.timesquare.ccsl.graph.BuildDelayedCausalityGraph;
import fr.rallarex.timesquare.ccsl.graph.DigraphBuilder;
import fr.rallarex.timesquare.ccsl.simple.ISpecificationBuilder;

import java.util.HashSet;
import java.util.Set;

public class AnalyzeSafety {

	private StronglyConnectedComponents scc;
	private MyGraph causalityGraph;
	private BuildCounterGraph bcog;

	public AnalyzeSafety(ISpecificationBuilder specBuilder) {
		bcog = new BuildCounterGraph();
		specBuilder.build(bcog);
		if (!hasCounters()) {
			return;
		}
		BuildCausalityGraph bcg = new BuildCausalityGraph(true);
		DigraphBuilder builder = bcg.getBuilder();
		specBuilder.build(bcg);
		// Given the same builder, so delayed arcs land in the one graph built below.
		BuildDelayedCausalityGraph bdcg = new BuildDelayedCausalityGraph(builder);
		specBuilder.build(bdcg);
		causalityGraph = new MyGraph(builder.getNodeNumber());
		builder.buildGraph(causalityGraph);
		scc = new StronglyConnectedComponents(causalityGraph);

	}

	public boolean checkSafety() {
		// Without counters, scc and causalityGraph are still null, so this early return must come
		// first.
		if (!hasCounters()) {
			return true;
		}
		for (DigraphBuilder.Arc e : bcog.getBuilder().edges()) {
			if (!scc.stronglyConnected(node(e.tail()), node(e.head()))) {
				return false;
			}
		}
		return true;
	}

	public boolean hasCounters() {
		return bcog.getBuilder().getEdgeNumber() > 0 ? true : false;
	}

	/**
	 * Unlike checkSafety, scans every arc and collects each failing arc's toString.
	 */
	public Set<String> findUnsafeCounters() {
		Set<String> unsafeCounters = new HashSet<String>();
		for (DigraphBuilder.Arc e : bcog.getBuilder().edges()) {
			if (!scc.stronglyConnected(node(e.tail()), node(e.head()))) {
				unsafeCounters.add(e.toString());
			}
		}
		return unsafeCounters;
	}

	private int node(String clock) {
		return causalityGraph.nameToIndex(clock);
	}

}
