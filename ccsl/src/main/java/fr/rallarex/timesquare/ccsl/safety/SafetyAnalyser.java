/*
 * Checks, for a Specification, that every counter arc connects clocks lying in one strongly
 * connected component of the causality graph. Three visits, each through a GenericToSimple
 * adapter, first fill a counter collector and then, only if counters exist, put causality and
 * delayed-causality arcs into a shared DigraphBuilder, from which a MyGraph and its components are
 * built. checkSafety stops at the first failing arc; findUnsafeCounters collects every one.
 */
package fr.rallarex.timesquare.ccsl.safety;

import fr.rallarex.common.graph.MyGraph;
import fr.rallarex.common.graph.StronglyConnectedComponents;
import fr.rallarex.timesquare.ccsl.adapters.GenericToSimple;
import fr.rallarex.timesquare.ccsl.graph.BuildCausalityGraph;
import fr.rallarex.timesquare.ccsl.graph.BuildCounterGraph;
import fr.rallarex.timesquare.ccsl.graph.BuildDelayedCausalityGraph;
import fr.rallarex.timesquare.ccsl.graph.DigraphBuilder;
import fr.rallarex.timesquare.ccsl.simple.Specification;

import java.util.HashSet;
import java.util.Set;

public class SafetyAnalyser {

	private StronglyConnectedComponents scc;
	private MyGraph causalityGraph;
	private BuildCounterGraph bcog;

	public SafetyAnalyser(Specification spec) {
		bcog = new BuildCounterGraph();
		spec.visit(new GenericToSimple(bcog));
		if (!hasCounters()) {
			// Leaving early keeps causalityGraph and scc null; checkSafety returns true before
			// touching them.
			return;
		}
		BuildCausalityGraph bcg = new BuildCausalityGraph(true);
		DigraphBuilder builder = bcg.getBuilder();
		spec.visit(new GenericToSimple(bcg));
		BuildDelayedCausalityGraph bdcg = new BuildDelayedCausalityGraph(builder);
		// Reuses builder, so delayed arcs join the causality arcs in one graph.
		spec.visit(new GenericToSimple(bdcg));
		causalityGraph = new MyGraph(builder.getNodeNumber());
		builder.buildGraph(causalityGraph);
		scc = new StronglyConnectedComponents(causalityGraph);

	}

	public boolean checkSafety() {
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
	 * Collects the toString of each counter arc whose tail and head are not strongly connected.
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
