package fr.rallarex.timesquare.ccsl.eccogen;

import fr.rallarex.timesquare.ccsl.ISimpleSpecification;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TreeSet;

/**
 * This builds, one clock at a time along a dependency path, the tick instants of each clock on the
 * base clock. Only callbacks that define the clock at the head of the path have an effect here.
 */
public class ClockAnalysisSpecification implements ISimpleSpecification {

	/**
	 * Clocks still to compute, in dependency order, with the head being the next one. The list is
	 * consumed as clocks are built.
	 */
	ArrayList<String> path;
	/**
	 * Each computed clock is a prefix of tick instants ("beginning"), then a period of instants
	 * repeated by adding the hyperperiod. A hyperperiod of 0 means the clock is finite.
	 */
	Hashtable<String, ClockData> data;

	// Une structure de donnée est une triplet
	// de nat / nat list / nat list
	// Le premier p est une "découpe prudente" de l'historique
	// (c'est l'instant p+1 qui commence l'hyperperiode). Il peut y
	// avoir un offset aux débuts de l'hyperperiode, qui peut etre :
	// explicite, auquel cas c'est un offset après le p (voir l'espionnage de l'offset)
	// implicite, auquel cas c'est un offset avant le _premier_ élément de la période
	//
	// la période peut etre vide (signifiant que l'historique ne reviendra jamais)

	DataSimpleInstruction cible;
	int res;

	/**
	 * The first path entry is the base clock, seeded as ticking at every instant: period [0],
	 * hyperperiod 1, empty prefix. It is removed from the caller's list, so path.get(0) is always
	 * the next clock to build.
	 */
	ClockAnalysisSpecification(ArrayList<String> path, DataSimpleInstruction cible) {
		data = new Hashtable<String, ClockData>();
		this.path = path; // On suit une branche de l'arbre de dépendance
		this.cible = cible;
		ClockData base = new ClockData();
		base.hyperperiod = 1;
		base.base = this.path.get(0);
		base.period.add(0);
		data.put(base.base, base);
		this.path.remove(0);
	}

	@Override
	public void addClock(String clock) {
		// Une horloge indépendente (elle ne changera jamais

	}

	@Override
	public void causality(String cause, String effect) {
	}

	@Override
	public void causality(String cause, String effect, int first, int second) {

	}

	@Override
	public void delayFor(String clock, String reference, int delay, int upto, String countingClock) {

	}

	@Override
	public void exclusion(String first, String second) {

	}

	/**
	 * The call is ignored unless l is the next clock on the path, is not yet computed, and all
	 * operands are known. This keeps the evaluation in path order. intersection, minus, sup and
	 * union follow the same rule.
	 */
	@Override
	public void inf(String l, String... r) {
		boolean aux = true;
		if (!path.isEmpty() && l.equals(path.get(0)) && !data.containsKey(l)) {
			for (int i = 0; i < r.length; i++)
				aux = aux && data.containsKey(r[i]);
			if (aux) {
				computeInf(l, r);
				path.remove(0);
			}
		}
	}

	private void computeInf(String l, String... r) {
		ClockData[] previous = new ClockData[r.length];
		ClockData result = new ClockData();
		for (int i = 0; i < r.length; i++)
			previous[i] = data.get(r[i]);
		result.base = previous[0].base;
		// At least two operands are required, since previous[1] is read. Further operands are
		// folded in pairwise.
		result = compute2Inf(previous[0], previous[1]);
		for (int i = 2; i < previous.length; i++) {
			result = compute2Inf(result, previous[i]);
		}
		data.put(l, result);
	}

	private ClockData compute2Inf(ClockData x, ClockData y) {
		ClockData result = new ClockData();
		result.base = x.base;
		// préparer les structures des entrées
		int maxBegin = -1;
		if (!x.beginning.isEmpty()) {
			maxBegin = x.beginning.size();
		} else if (x.hyperperiod > 0) {
			maxBegin = x.period.get(0) - 1;
		}
		if (!y.beginning.isEmpty()) {
			maxBegin = max(maxBegin, y.beginning.size());
		} else if (y.hyperperiod > 0) {
			maxBegin = max(maxBegin, y.period.get(0) - 1);
		}
		// première étape, compléter les CDVs pour qu'ils soient de même taille
		// pas de problème puisque c'est une inf. On prendra, pour le I+1, le minimum
		int minStop = maxBegin;
		boolean stop = false;
		if (x.hyperperiod == 0) {
			minStop = min(minStop, x.beginning.size());
			stop = true;
		}
		if (y.hyperperiod == 0) {
			minStop = min(minStop, y.beginning.size());
			stop = true;
		}
		ArrayList<Integer> auxBegin1 = new ArrayList<Integer>(x.beginning);
		ArrayList<Integer> auxBegin2 = new ArrayList<Integer>(y.beginning);
		ArrayList<Integer> period1 = new ArrayList<Integer>(x.period);
		ArrayList<Integer> period2 = new ArrayList<Integer>(y.period);

		// This unrolls one period entry into the prefix and pushes it back shifted by one
		// hyperperiod, so period1 still describes the remaining ticks. For example, period [2,5]
		// with hyperperiod 6 moves 2 to the prefix and leaves [5,8].
		while (auxBegin1.size() < minStop) {
			auxBegin1.add(period1.get(0));
			period1.add(period1.remove(0) + x.hyperperiod);
		}
		while (auxBegin2.size() < minStop) {
			auxBegin2.add(period2.get(0));
			period2.add(period2.remove(0) + y.hyperperiod);

		}
		// Le CDV est maintenant réduit à une forme de longueur minimum
		// Je catche deux cas.
		// 1) historique n'est pas une hyperperiode,
		// l'hyperperiode de la conséquence est l'hyperperiode du résultat.
		// 2) sinon, c'est un peu dur, il faut aligner les deux hyperperiodes

		// I + 1
		for (int i = 0; i < minStop; i++) {
			// The i-th tick of the inf is the earlier of the two i-th ticks.
			int min = auxBegin1.get(i);
			min = min(min, auxBegin2.get(i));
			result.beginning.add(min);
		}
		if (stop) {
			// Verifier si on peut arreter les deux et sinon, enrouler
			// celui qui continue
			if (x.hyperperiod == 0 && y.hyperperiod == 0) {
				// When both clocks are finite, the shorter has no ticks left. The longer one's
				// remaining prefix ticks are then its own, unchanged.
				if (x.beginning.size() > y.beginning.size()) {
					// x est plus gros
					for (int i = minStop; i < maxBegin; i++) {
						result.beginning.add(x.beginning.get(i));
					}

				} else if (y.beginning.size() > x.beginning.size()) {
					// y est plus gros
					for (int i = minStop; i < maxBegin; i++) {
						result.beginning.add(y.beginning.get(i));
					}
				}
				result.hyperperiod = 0;
			} else if (x.hyperperiod == 0) { // y continue
				for (int i = minStop; i < y.beginning.size(); i++) {
					result.beginning.add(y.beginning.get(i));
				}
				// on lui concatène l'autre
				result.period = new ArrayList<Integer>(period2);
				result.hyperperiod = y.hyperperiod;
			} else { // x continue
				for (int i = minStop; i < x.beginning.size(); i++) {
					result.beginning.add(x.beginning.get(i));
				}
				// on lui concatène l'autre
				result.period = new ArrayList<Integer>(period1);
				result.hyperperiod = x.hyperperiod;
			}
		} else {// On peut aligner
			// The result can repeat only after a common multiple of both hyperperiods, so the
			// least common multiple is taken. For example, hyperperiods 2 and 4 give 4.
			int transitionPeriod = ppcm(y.hyperperiod, x.hyperperiod);
			// This tests whether both clocks tick at the same rate, comparing
			// period.size()/hyperperiod by cross-multiplying. For example, 1 tick per 2 instants
			// against 2 ticks per 4 instants passes. With equal rates the tick-by-tick minimum is
			// periodic over the common multiple from the first unrolled tick on.
			if (x.period.size() * y.hyperperiod == y.period.size() * x.hyperperiod) { // les
																						// trajectoires
																						// se
																						// croisent
																						// et
																						// on
																						// concatene
				result.hyperperiod = transitionPeriod;
				for (int i = 0; i < (transitionPeriod / x.hyperperiod) * period1.size(); i++) {
					// The i-th tick of the unrolled x is its period entry shifted by one
					// hyperperiod per full pass over the period. For example, period [5,8] with
					// hyperperiod 6 gives 5, 8, 11, 14 for i = 0..3.
					int value1 = period1.get(i % period1.size()) + (x.hyperperiod * (i / x.period.size()));
					int value2 = period2.get(i % period2.size()) + (y.hyperperiod * (i / y.period.size()));
					result.period.add(min(value1, value2));
				}

			} else {
				// Abandonner le sLicding et recaler toutes les trajectoires
				// (ie ce à quoi on décide de ramener taille de hyperperiode
				// est a +infini)
				int rate1 = x.period.size() * transitionPeriod / x.hyperperiod;
				int rate2 = y.period.size() * transitionPeriod / y.hyperperiod;
				int diffRate = rate1 - rate2;
				// diff est le différentiel de ratio maintenu
				int diff = 0;
				if (minStop > 0)
					diff = auxBegin1.get(minStop - 1) - auxBegin2.get(minStop - 1);
				// pour avoir quand x<y l'un doit au moins compenser
				// pour que, ramené à pt fixe, il y ai de l'entrelacé
				int magicNumber = 0;
				// magicNumber counts the windows during which the two trajectories can still
				// cross. It is nonzero only when the gap at the end of the prefix has the same
				// sign as diffRate, zero gap included. For example, diff 5 and diffRate 2 give
				// floor(2.5)+1 = 3. Otherwise it stays 0 and the result follows the faster clock
				// at once.
				if (((diff >= 0) && (diffRate > 0)) || ((diff <= 0) && (diffRate < 0))) // on
																						// peut
																						// entrelacer
					// Butée en fonction du CDV
					magicNumber = (int) Math.floor((float) diff / diffRate) + 1;

				// on enroule, on y va poum poum
				if (diffRate > 0) {
					for (int i = 0; i < magicNumber * transitionPeriod; i++) {
						int value1 = period1.get(i % period1.size()) + (x.hyperperiod * (i / x.period.size()));
						int value2 = period2.get(i % period2.size()) + (y.hyperperiod * (i / y.period.size()));
						result.beginning.add(min(value1, value2));
					}
					result.hyperperiod = x.hyperperiod;
					for (int i = magicNumber * transitionPeriod; i < magicNumber * transitionPeriod
							+ period1.size(); i++) {
						result.period.add(period1.get(i % period1.size()) + (x.hyperperiod * (i / x.period.size())));
					}

				} else {
					for (int i = 0; i < magicNumber * transitionPeriod; i++) {
						int value1 = period1.get(i % period1.size()) + (x.hyperperiod * (i / x.period.size()));
						int value2 = period2.get(i % period2.size()) + (y.hyperperiod * (i / y.period.size()));
						result.beginning.add(min(value1, value2));
					}
					result.hyperperiod = y.hyperperiod;
					for (int i = magicNumber * transitionPeriod; i < magicNumber * transitionPeriod
							+ period2.size(); i++) {
						result.period.add(period2.get(i % period2.size()) + (y.hyperperiod * (i / y.period.size())));
					}
				}
			}
		}
		result.improvePeriod();
		result.improveBegin();
		return result;
	}

	@Override
	public void intersection(String l, String... r) {
		boolean aux = true;
		if (!path.isEmpty() && l.equals(path.get(0)) && !data.containsKey(l)) {
			for (int i = 0; i < r.length; i++)
				aux = aux && data.containsKey(r[i]);
			if (aux) {
				computeIntersection(l, r);
				path.remove(0);
			}
		}
	}

	private void computeIntersection(String l, String... r) {
		ClockData[] previous = new ClockData[r.length];
		ClockData result = new ClockData();
		for (int i = 0; i < r.length; i++)
			previous[i] = data.get(r[i]);
		result.base = previous[0].base;
		// Ramener toutes les trajectoires au même début

		int maxBegin = -1;

		for (int i = 0; i < previous.length; i++) {
			if (!previous[i].beginning.isEmpty()) {
				maxBegin = max(maxBegin, previous[i].beginning.get(previous[i].beginning.size() - 1));

			} else if (previous[i].hyperperiod > 0) {
				maxBegin = max(maxBegin, previous[i].period.get(0) - 1);
			}
		}

		// Calculer l'intersection des CDs en enlevant ceux des trajectoires
		// dont
		// l'hyperperiode est non nulle
		// Cette méthode plutôt que de calculer I+1 et I+2 à chaque fois.

		ArrayList<TreeSet<Integer>> auxBegin = new ArrayList<TreeSet<Integer>>();
		for (int i = 0; i < previous.length; i++) {
			auxBegin.add(new TreeSet<Integer>(previous[i].beginning));
		}

		// recopie des périodes dans le TreeSet
		ArrayList<ArrayList<Integer>> periods = new ArrayList<ArrayList<Integer>>();
		for (int i = 0; i < previous.length; i++) {
			periods.add(new ArrayList<Integer>(previous[i].period));
			if (previous[i].hyperperiod > 0) {
				// encore un screening pour ne pas prendre toute la période
				while (periods.get(i).get(0) <= maxBegin) {
					auxBegin.get(i).add(periods.get(i).get(0));
					periods.get(i).add(periods.get(i).remove(0) + previous[i].hyperperiod);
				}
			}
		}

		for (int i = 1; i < previous.length; i++) {
			// Only instants present in every operand's prefix remain.
			auxBegin.get(0).retainAll(auxBegin.get(i));
			// Intersection des prefixes de periodes qui nous intéresse
		}
		result.beginning.addAll(auxBegin.get(0));
		// La composante des CDVs est OK

		// Plus petit commun multiple des hyperperiodes
		int hyperperiod = 1;
		for (int i = 0; i < previous.length; i++)
			hyperperiod = ppcm(hyperperiod, previous[i].hyperperiod);
		result.hyperperiod = hyperperiod;
		if (hyperperiod > 0) {
			// Generer les toutes les horloges de poiçon qu'il faut
			// N'oubliez pas d'enlever les hyperperiodes comme faut
			// rien interdit d'utiliser mon auxBegin
			ArrayList<TreeSet<Integer>> auxPeriod = new ArrayList<TreeSet<Integer>>();
			// This collects each operand's periodic instants in (maxBegin, maxBegin +
			// hyperperiod], exactly one window of the common hyperperiod, before intersecting. An
			// empty period yields an empty set, which empties the result's period.
			for (int i = 0; i < periods.size(); i++) {
				auxPeriod.add(new TreeSet<Integer>());
				if (periods.get(i).size() > 0) {
					int offset = periods.get(i).remove(0);
					while (offset <= maxBegin + hyperperiod) {
						auxPeriod.get(i).add(offset);
						periods.get(i).add(offset + previous[i].hyperperiod);
						offset = periods.get(i).remove(0);
					}
				}
			}
			for (int i = 1; i < previous.length; i++) {
				auxPeriod.get(0).retainAll(auxPeriod.get(i));
			}
			result.period.addAll(auxPeriod.get(0));
		}
		result.improvePeriod();
		result.improveBegin();
		data.put(l, result);
	}

	@Override
	public void minus(String l, String... r) {
		boolean aux = true;
		if (!path.isEmpty() && l.equals(path.get(0)) && !data.containsKey(l)) {
			for (int i = 0; i < r.length; i++)
				aux = aux && data.containsKey(r[i]);
			if (aux) {
				computeMinus(l, r);
				path.remove(0);
			}
		}

	}

	private void computeMinus(String l, String... r) {
		ClockData[] previous = new ClockData[r.length];
		ClockData result = new ClockData();
		for (int i = 0; i < r.length; i++)
			previous[i] = data.get(r[i]);
		result.base = previous[0].base;
		// Ramener toutes les trajectoires au même début

		int maxBegin = -1;

		for (int i = 0; i < previous.length; i++) {
			if (!previous[i].beginning.isEmpty()) {
				maxBegin = max(maxBegin, previous[i].beginning.get(previous[i].beginning.size() - 1));

			} else if (previous[i].hyperperiod > 0) {
				maxBegin = max(maxBegin, previous[i].period.get(0) - 1);
			}
		}

		// Calculer l'union des beginning et l'intersection des hyperpediodes
		// et ensuite on lance le même algo sur les horloges pour avoir
		// nos hyperperiodes.

		TreeSet<Integer> firstBegin = new TreeSet<Integer>(previous[0].beginning);
		// At least two operands are required. The first is the clock being reduced, and the others
		// are merged into a single set that is removed from it.
		TreeSet<Integer> otherBegin = new TreeSet<Integer>(previous[1].beginning);
		for (int i = 2; i < previous.length; i++) {
			otherBegin.addAll(previous[i].beginning);
		}
		ArrayList<ArrayList<Integer>> periods = new ArrayList<ArrayList<Integer>>();
		periods.add(new ArrayList<Integer>(previous[0].period));
		if (previous[0].hyperperiod > 0) {
			while (periods.get(0).get(0) <= maxBegin) {
				firstBegin.add(periods.get(0).get(0));
				periods.get(0).add(periods.get(0).remove(0) + previous[0].hyperperiod);
			}
		}
		for (int i = 1; i < previous.length; i++) {
			periods.add(new ArrayList<Integer>(previous[i].period));
			if (previous[i].hyperperiod > 0) {
				while (periods.get(i).get(0) <= maxBegin) {
					otherBegin.add(periods.get(i).get(0));
					periods.get(i).add(periods.get(i).remove(0) + previous[i].hyperperiod);
				}
			}
		}

		// Juste une boucle de fusion
		while (firstBegin.size() > 0) { // Comparer les ensemble et se dire
										// qu'y a tjs un peu que les extremums
										// qui
										// bougent
			int aux0 = firstBegin.first();
			if (otherBegin.size() > 0) {
				int aux1 = otherBegin.first();
				if (aux0 > aux1) {
					otherBegin.remove(aux1);
				} else if (aux0 == aux1) {
					otherBegin.remove(aux1);
					firstBegin.remove(aux0);

				} else {
					// pas de problème, on l'ajoute
					result.beginning.add(aux0);
					firstBegin.remove(aux0);
				}
			} else {
				result.beginning.add(aux0);
				firstBegin.remove(aux0);
			}
		}

		// Plus petit commun multiple des hyperperiodes
		// A finite clock that is removed is left out, so only a finite first clock makes the
		// result finite.
		int hyperperiod = previous[0].hyperperiod;
		for (int i = 1; i < previous.length; i++)
			if (previous[i].hyperperiod > 0)
				hyperperiod = ppcm(hyperperiod, previous[i].hyperperiod);
		result.hyperperiod = hyperperiod;
		if (hyperperiod > 0) {
			// La liste des périodes de l'horloge que l'on enleve
			TreeSet<Integer> firstPeriod = new TreeSet<Integer>();
			TreeSet<Integer> otherPeriod = new TreeSet<Integer>();
			// extraction de la partie du comportement stationnaire de
			// l'horloge que l'on retranche.
			if (periods.get(0).size() > 0) {
				int offset = periods.get(0).remove(0);
				while (offset <= maxBegin + hyperperiod) {
					firstPeriod.add(offset);
					periods.get(0).add(offset + previous[0].hyperperiod);
					offset = periods.get(0).remove(0);
				}
			}

			// union de la partie stationnaire des pertubateurs exterieurs
			for (int i = 1; i < periods.size(); i++) {
				if (periods.get(i).size() > 0) {
					int offset = periods.get(i).remove(0);
					while (offset <= maxBegin + hyperperiod) {
						otherPeriod.add(offset);
						periods.get(i).add(offset + previous[i].hyperperiod);
						offset = periods.get(i).remove(0);
					}
				}
			}
			// Comparaison et filtrage comme plus haut
			while (firstPeriod.size() > 0) { // Comparer les ensemble et se dire
												// qu'y a tjs un peu que les
												// extremums qui
				// bougent
				int aux0 = firstPeriod.first();
				if (otherPeriod.size() > 0) {
					int aux1 = otherPeriod.first();
					if (aux0 > aux1) {
						otherPeriod.remove(aux1);
					} else if (aux0 == aux1) {
						otherPeriod.remove(aux1);
						firstPeriod.remove(aux0);

					} else {
						// pas de problème, on l'ajoute
						result.period.add(aux0);
						firstPeriod.remove(aux0);
					}
				} else {
					result.period.add(aux0);
					firstPeriod.remove(aux0);
				}
			}

		}
		result.improvePeriod();
		result.improveBegin();
		data.put(l, result);
	}

	@Override
	public void periodic(String l, String r, int period, int offset, int upto) {
		// Unlike the other operators, only r needs to be known. A clock that is already computed
		// but still at the head of path is computed again.
		if (!path.isEmpty() && l.equals(path.get(0)) && data.containsKey(r)) {
			computePeriodic(l, r, period, offset, upto);
			path.remove(0);
		}
	}

	private void computePeriodic(String l, String r, int period, int offset, int upto) {
		ClockData previous = data.get(r);
		ClockData result = new ClockData();
		result.base = previous.base;
		int limitBegin = -1;
		// A bound upto > -1 makes the result finite, holding the selected ticks among r's tick
		// indices 0..upto. Past r's prefix, ticks are produced only if r repeats.
		if (upto > -1) {
			result.hyperperiod = 0;
			// Pour catcher le cas borné, je limite l'itération
			limitBegin = upto;
		} else {
			// After period·hyperperiod(r) instants, r has ticked period·|r.period| times,
			// |r.period| of which are selected. So the pattern repeats with this hyperperiod.
			result.hyperperiod = period * previous.hyperperiod;
			limitBegin = previous.beginning.size() - 1;
		}
		ArrayList<Integer> periods = new ArrayList<Integer>(previous.period);
		int i = 0;
		for (i = 0; i <= limitBegin; i++) {
			if (i < previous.beginning.size()) {
				// This keeps every period-th tick index of r, starting at index offset. For
				// example, period 3 and offset 1 keep indices 1, 4, 7.
				if (i % period == offset % period && i >= offset) {
					result.beginning.add(previous.beginning.get(i));
				}
			} else if (previous.hyperperiod > 0) {
				int aux = periods.remove(0);
				periods.add(aux + previous.hyperperiod);
				if (i % period == offset % period && i >= offset) {
					result.beginning.add(aux);
				}
			}
		}
		if (upto == -1 && previous.hyperperiod > 0) {
			// The periodic part gathers selected ticks until tick index max(offset, |r.beginning|) +
			// |r.period|·period. A finite r has none, and neither has the result.
			while (i < max(offset, previous.beginning.size()) + previous.period.size() * period) {
				int aux = periods.remove(0);
				periods.add(aux + previous.hyperperiod);
				if (i % period == offset % period && i >= offset) {
					result.period.add(aux);
				}
				i++;
			}
		}
		result.improveBegin();
		data.put(l, result);
	}

	private void computeOld2Periodic(String l, String r, int period, int offset, int upto) {
		ClockData previous = data.get(r);
		ClockData result = new ClockData();
		result.base = previous.base;
		if (upto == -1) {
			// Ramener le CDV à une position correcte
			// Dans le CDV, on triche un peu, il peut y avoir des résidus là où
			// il ne faut pas.
			result.hyperperiod = period * previous.hyperperiod;

			// ON RESTE COHERENT L'UNIFICATION DES CDVs DE PREVIOUS DOIT ETRE
			// FAITE EN HOMOGENEISANT LA LONGUEUR DES HYPERPERIODES
			int i = 0;
			while (i < previous.beginning.size()) {
				result.beginning.add(previous.beginning.get(i));
				if (i + period < previous.beginning.size()) {
					i = i + period;
				} else
					i = previous.beginning.size();
			}
			ArrayList<Integer> periods = new ArrayList<Integer>(previous.period);
			for (i = previous.beginning.size(); i < offset; i++) {
				periods.add(periods.remove(0) + previous.hyperperiod);
			}
			// Anciennement Complétion pour libérer l'hyperperiode originale
			int m = max(offset, previous.beginning.size());
			for (i = m; i < m + periods.size() * period; i++) {
				int aux = periods.remove(0);
				if (i % period == offset % period) {
					result.period.add(aux);
				}
				periods.add(aux + previous.hyperperiod);
			}
		} else {
			// En cas de repetition, on va suivre l'horloge originale pour
			// contourner son hyperperiode et la remplir
			result.hyperperiod = 0;

			ArrayList<Integer> periods = new ArrayList<Integer>(previous.period);
			for (int i = min(offset, previous.beginning.size()); i <= upto; i++) {
				if (i < previous.beginning.size()) {
					if (i % period == offset % period) {
						System.err.print(i + "\n");
						result.beginning.add(previous.beginning.get(i));
					}
				} else {
					int aux = periods.remove(0);
					periods.add(aux + previous.hyperperiod); // Fonction de
																// TimeWarping à
																// développer
					if (i >= offset && i % period == offset % period) {
						result.beginning.add(aux);
					}
				}
			}
		}

		result.improveBegin();
		data.put(l, result);
	}

	private void computeOldPeriodic(String l, String r, int period, int offset, int upto) {
		// A faire (mais pas urgent)
		ClockData previous = data.get(r);
		ClockData result = new ClockData();
		result.base = previous.base;
		result.hyperperiod = period * previous.hyperperiod;
		// extraire les CDs et les collasionner
		int i = 0;
		for (i = 0; i < previous.beginning.size(); i++) {
			if (i % period == offset % period) {
				result.beginning.add(previous.beginning.get(i));
			}
		}
		for (int loopNumber = 0; loopNumber < period; loopNumber++) {
			for (int currentOffsetInPrevious = 0; currentOffsetInPrevious < previous.period.size(); currentOffsetInPrevious++) {
				if (i % period == offset % period) {
					result.period.add(previous.period.get(currentOffsetInPrevious) + loopNumber * previous.hyperperiod);
				}
				i = i + 1;
			}
		}

		if (upto > -1) {
			// Si on a borné, cool, ca raccourcit le CDV
			if (result.beginning.size() * period > upto) {
				while (result.beginning.size() * period - period + 1 > upto)
					result.beginning.remove(result.beginning.size() - 1);
			} else { // Sinon, on remplit le Circle
				while (result.beginning.size() * period <= upto && result.hyperperiod > 0) {
					result.beginning.add(result.period.get(0));
					result.period.add(result.period.remove(0) + result.hyperperiod);
				}
			}
			// Et on recuire en horloge infinie
			result.hyperperiod = 0;
			result.period.clear();
		}
		for (int aux = 0; aux < offset; aux = aux + period) {
			if (!result.beginning.isEmpty()) {
				result.beginning.remove(0);
			} else
				result.period.add(result.period.remove(0) + result.hyperperiod);
		}

		result.improveBegin();
		data.put(l, result);

	}

	@Override
	public void precedence(String fast, String slow) {
		if (data.containsKey(fast) && data.containsKey(slow)) {
			computePrecedence(fast, slow);
			// De façon interressante, on peut voir une précedence comme un .. un
			// inter ...
		}

	}

	private void computePrecedence(String l, String r) {
		ClockData x = data.get(l);
		ClockData y = data.get(r);
	}

	@Override
	public void precedence(String first, String second, int i, int j) {

	}

	@Override
	public void subclock(String l, String r) {
	}

	@Override
	public void sup(String l, String... r) {
		boolean aux = true;
		if (!path.isEmpty() && l.equals(path.get(0)) && !data.containsKey(l)) {
			for (int i = 0; i < r.length; i++)
				aux = aux && data.containsKey(r[i]);
			if (aux) {
				computeSup(l, r);
				path.remove(0);
			}
		}
	}

	private void computeSup(String l, String... r) {
		ClockData[] previous = new ClockData[r.length];
		ClockData result = new ClockData();
		for (int i = 0; i < r.length; i++)
			previous[i] = data.get(r[i]);
		result.base = previous[0].base;
		result = compute2Sup(previous[0], previous[1]);
		for (int i = 2; i < previous.length; i++) {
			result = compute2Sup(result, previous[i]);
		}
		data.put(l, result);
	}

	private ClockData compute2Sup(ClockData x, ClockData y) {
		ClockData result = new ClockData();
		result.base = x.base;
		// préparer les structures des entrées
		int maxBegin = -1;
		if (!x.beginning.isEmpty()) {
			maxBegin = x.beginning.size();
		} else if (x.hyperperiod > 0) {
			maxBegin = x.period.get(0) - 1;
		}
		if (!y.beginning.isEmpty()) {
			maxBegin = max(maxBegin, y.beginning.size());
		} else if (y.hyperperiod > 0) {
			maxBegin = max(maxBegin, y.period.get(0) - 1);
		}
		// première étape, compléter les CDVs pour qu'ils soient de même taille
		// pas de problème puisque c'est une sup. On prendra, pour le I+1, le maximum
		int minStop = maxBegin;
		boolean stop = false;
		if (x.hyperperiod == 0) {
			minStop = min(minStop, x.beginning.size());
			stop = true;
		}
		if (y.hyperperiod == 0) {
			minStop = min(minStop, y.beginning.size());
			stop = true;
		}
		ArrayList<Integer> auxBegin1 = new ArrayList<Integer>(x.beginning);
		ArrayList<Integer> auxBegin2 = new ArrayList<Integer>(y.beginning);
		ArrayList<Integer> period1 = new ArrayList<Integer>(x.period);
		ArrayList<Integer> period2 = new ArrayList<Integer>(y.period);

		while (auxBegin1.size() < minStop) {
			auxBegin1.add(period1.get(0));
			period1.add(period1.remove(0) + x.hyperperiod);
		}
		while (auxBegin2.size() < minStop) {
			auxBegin2.add(period2.get(0));
			period2.add(period2.remove(0) + y.hyperperiod);

		}
		// Le CDV est maintenant réduit à une forme de longueur minimum
		// Je catche deux cas.
		// 1) historique n'est pas une hyperperiode,
		// l'hyperperiode de la conséquence est l'hyperperiode du résultat.
		// 2) sinon, c'est un peu dur, il faut aligner les deux hyperperiodes

		// I + 1
		for (int i = 0; i < minStop; i++) {
			int min = auxBegin1.get(i);
			min = max(min, auxBegin2.get(i));
			result.beginning.add(min);
		}
		// The k-th tick of a sup needs the k-th tick of both operands. So once either operand is
		// finite, the result stops after the minStop compared ticks.
		if (stop) {
			result.hyperperiod = 0;
			// Pas de raisonnement au delà de là,
			// le tro c'est l'horloge sur un historique bouclé
		} else {// On peut aligner
			int transitionPeriod = ppcm(y.hyperperiod, x.hyperperiod);
			if (x.period.size() * y.hyperperiod == y.period.size() * x.hyperperiod) { // les
																						// trajectoires
																						// se
																						// croisent
																						// et
																						// on
																						// concatene
				result.hyperperiod = transitionPeriod;
				for (int i = 0; i < (transitionPeriod / x.hyperperiod) * period1.size(); i++) {
					int value1 = period1.get(i % period1.size()) + (x.hyperperiod * (i / x.period.size()));
					int value2 = period2.get(i % period2.size()) + (y.hyperperiod * (i / y.period.size()));
					result.period.add(max(value1, value2));
				}

			} else {
				// Abandonner le sLicding et recaler toutes les trajectoires
				// (ie ce à quoi on décide de ramener taille de hyperperiode
				// est a +infini)
				int rate1 = x.period.size() * transitionPeriod / x.hyperperiod;
				int rate2 = y.period.size() * transitionPeriod / y.hyperperiod;
				int diffRate = rate1 - rate2;
				// diff est le différentiel de ratio maintenu
				int diff = 0;
				if (minStop > 0)
					diff = auxBegin1.get(minStop - 1) - auxBegin2.get(minStop - 1);
				// pour avoir quand x<y l'un doit au moins compenser
				// pour que, ramené à pt fixe, il y ai de l'entrelacé
				int magicNumber = 0;
				// Unlike inf, this needs a strict sign match and has no +1. For example, diff 5
				// and diffRate 2 give 2. When diffRate > 0, the slower y ends up giving every
				// maximum, so y's period and hyperperiod are kept.
				if (((diff > 0) && (diffRate > 0)) || ((diff < 0) && (diffRate < 0))) // on
																						// peut
																						// entrelacer
					// Butée en fonction du CDV
					magicNumber = (int) Math.floor((float) diff / diffRate);

				// on enroule, on y va poum poum
				if (diffRate > 0) {
					for (int i = 0; i < magicNumber * transitionPeriod; i++) {
						int value1 = period1.get(i % period1.size()) + (x.hyperperiod * (i / x.period.size()));
						int value2 = period2.get(i % period2.size()) + (y.hyperperiod * (i / y.period.size()));
						result.beginning.add(max(value1, value2));
					}
					result.hyperperiod = y.hyperperiod;
					for (int i = magicNumber * transitionPeriod; i < magicNumber * transitionPeriod
							+ period2.size(); i++)
						result.period.add(period2.get(i % period2.size()) + (y.hyperperiod * (i / y.period.size())));

				} else {
					for (int i = 0; i < magicNumber * transitionPeriod; i++) {
						int value1 = period1.get(i % period1.size()) + (x.hyperperiod * (i / x.period.size()));
						int value2 = period2.get(i % period2.size()) + (y.hyperperiod * (i / y.period.size()));
						result.beginning.add(max(value1, value2));
					}
					result.hyperperiod = x.hyperperiod;
					for (int i = magicNumber * transitionPeriod; i < magicNumber * transitionPeriod
							+ period1.size(); i++) {
						result.period.add(period1.get(i % period1.size()) + (x.hyperperiod * (i / x.period.size())));
					}
				}
			}
		}
		result.improvePeriod();
		result.improveBegin();
		return result;
	}

	@Override
	public void union(String l, String... r) {
		boolean aux = true;
		if (!path.isEmpty() && l.equals(path.get(0)) && !data.containsKey(l)) {
			for (int i = 0; i < r.length; i++)
				aux = aux && data.containsKey(r[i]);
			if (aux) {
				computeUnion(l, r);
				path.remove(0);
			}
		}
	}

	private void computeUnion(String l, String... r) {
		ClockData[] previous = new ClockData[r.length];
		ClockData result = new ClockData();
		for (int i = 0; i < r.length; i++)
			previous[i] = data.get(r[i]);
		result.base = previous[0].base;
		// Ramener toutes les trajectoires au même début

		int maxBegin = -1;
		for (int i = 0; i < previous.length; i++) {
			if (!previous[i].beginning.isEmpty()) {
				maxBegin = max(maxBegin, previous[i].beginning.get(previous[i].beginning.size() - 1));
			} else if (previous[i].hyperperiod > 0) {
				maxBegin = max(maxBegin, previous[i].period.get(0) - 1);
			}
		}

		// Calculer i"union des CDs

		TreeSet<Integer> begin = new TreeSet<Integer>();
		for (int i = 0; i < previous.length; i++) {
			begin.addAll(previous[i].beginning);
		}

		// recopie des périodes dans le TreeSet
		ArrayList<ArrayList<Integer>> periods = new ArrayList<ArrayList<Integer>>();
		for (int i = 0; i < previous.length; i++) {
			periods.add(new ArrayList<Integer>(previous[i].period));
			if (previous[i].hyperperiod > 0) {
				// encore un screening pour ne pas prendre toute la période
				while (periods.get(i).get(0) <= maxBegin) {
					begin.add(periods.get(i).get(0));
					periods.get(i).add(periods.get(i).remove(0) + previous[i].hyperperiod);
				}
			}
		}
		result.beginning.addAll(begin);

		// Plus petit commun multiple des hyperperiodes non nulles
		// FIXME Je considère qu'une hyperdes hyperperiode
		// null fait de froid aux espoirs
		int hyperperiod = 1;
		// Finite operands are left out of the lcm, because a union stays periodic as long as one
		// operand repeats. The result is finite only when every operand is finite.
		int nullNumber = 0;
		for (int i = 0; i < previous.length; i++)
			if (previous[i].hyperperiod > 0) {
				hyperperiod = ppcm(hyperperiod, previous[i].hyperperiod);
			} else
				nullNumber++;
		if (nullNumber == previous.length)
			hyperperiod = 0;
		result.hyperperiod = hyperperiod;

		// Ca rigoule pour generer toutes les horloges
		TreeSet<Integer> period = new TreeSet<Integer>();
		for (int i = 0; i < periods.size(); i++) {
			if (periods.get(i).size() > 0) {
				int offset = periods.get(i).remove(0);
				// For an operand with hyperperiod 0, the period must be empty here, otherwise
				// offset never grows and this loop does not end. When every operand is finite, the
				// window (maxBegin, maxBegin] is empty.
				while (offset <= maxBegin + hyperperiod) {
					period.add(offset);
					periods.get(i).add(offset + previous[i].hyperperiod);
					offset = periods.get(i).remove(0);
				}
			}
		}
		result.period.addAll(period);
		result.improvePeriod();
		result.improveBegin();
		data.put(l, result);
	}

	/**
	 * Least common multiple, from the product divided by a subtraction-based gcd. For example,
	 * (4,6) gives 24, the gcd loop goes 4,6 → 4,2 → 2,2, and 24/2 = 12. Any zero argument gives 0,
	 * which marks a finite clock. The product a*b is formed first and can overflow int.
	 */
	private int ppcm(int a, int b) {
		if (a == 0 || b == 0) {
			return 0;
		} else {
			int res = a * b;
			// Algo avec soustraction qui renvoie le pgcd
			while (a != b) {
				if (a < b)
					b -= a;
				else
					a -= b;
			}
			return res / a;
		}
	}

	private int max(int a, int b) {
		if (a > b)
			return a;
		else
			return b;
	}

	private int min(int a, int b) {
		if (a > b)
			return b;
		else
			return a;
	}

}
